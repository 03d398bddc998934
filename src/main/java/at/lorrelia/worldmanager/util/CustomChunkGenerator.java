package at.lorrelia.worldmanager.util;

import org.bukkit.generator.ChunkGenerator;

/**
 * Generates a void world: ChunkGenerator's defaults generate no vanilla terrain, so every chunk
 * stays without blocks.
 */
public class CustomChunkGenerator extends ChunkGenerator {
}
