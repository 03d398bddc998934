// Stand-in for the Bukkit server: the player, holding the permission nodes it is given.
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.command.CommandSender;

public class Player extends Entity implements CommandSender
{
	private final Set<String> permissions;

	public Player(Set<String> permissions) {
		this.permissions = permissions;
	}

	public void sendMessage(String message) {
		System.out.println(message);
	}

	/**
	 * Only nodes given here count, unlike Bukkit, which also applies plugin.yml defaults and child
	 * nodes.
	 */
	public boolean hasPermission(String name) {
		return permissions.contains(name);
	}
}
