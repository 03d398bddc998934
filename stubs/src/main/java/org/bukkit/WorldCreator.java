// Stand-in for the Bukkit server: the settings of a world to load or make.
package org.bukkit;

import org.bukkit.generator.ChunkGenerator;

public class WorldCreator
{
	final String name;
	World.Environment environment = World.Environment.NORMAL;
	WorldType type = WorldType.NORMAL;
	ChunkGenerator generator;
	boolean structures = true;

	/**
	 * A null name is accepted here; Bukkit's WorldCreator throws IllegalArgumentException for it.
	 */
	public WorldCreator(String name) {
		this.name = name;
	}

	public WorldCreator environment(World.Environment environment) {
		this.environment = environment;
		return this;
	}

	public WorldCreator type(WorldType type) {
		this.type = type;
		return this;
	}

	public WorldCreator generator(ChunkGenerator generator) {
		this.generator = generator;
		return this;
	}

	public WorldCreator generateStructures(boolean structures) {
		this.structures = structures;
		return this;
	}

	public World createWorld() {
		return Bukkit.createWorld(this);
	}
}
