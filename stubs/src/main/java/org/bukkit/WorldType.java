// Stand-in for the Bukkit server: the terrain type of a world.
package org.bukkit;

public enum WorldType {
	NORMAL,
	FLAT;
}
