// Stand-in for the Bukkit server: a command that senders type.
package org.bukkit.command;

public class Command
{
}
