// Stand-in for the Bukkit server: a player or the console; messages to it are printed a line each.
package org.bukkit.command;

public interface CommandSender
{
	void sendMessage(String message);

	boolean hasPermission(String name);
}
