// Stand-in for the Bukkit server: a world's own terrain generator. The stand-in has no blocks; a
// world keeps the generator's class name in its state.
package org.bukkit.generator;

public abstract class ChunkGenerator
{
}
