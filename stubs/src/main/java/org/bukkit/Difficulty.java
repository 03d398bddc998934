// Stand-in for the Bukkit server: the difficulty of a world.
package org.bukkit;

public enum Difficulty {
	PEACEFUL,
	EASY,
	NORMAL,
	HARD;
}
