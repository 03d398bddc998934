// Stand-in for the Bukkit server: a thing in a world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity
{
	private World world;
	private String customName;

	public World getWorld() {
		return world;
	}

	/**
	 * This stub always returns true; Bukkit's teleport can return false when it fails.
	 */
	public boolean teleport(Location location) {
		if(world != null) world.entities.remove(this);
		world = location.getWorld();
		world.entities.add(this);
		return true;
	}

	public void remove() {
		world.entities.remove(this);
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}
}
