// Stand-in for the Bukkit server: a plug-in.
package org.bukkit.plugin;

public interface Plugin
{
}
