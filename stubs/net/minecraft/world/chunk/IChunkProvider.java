/* Stand-in for Minecraft 1.12.2's chunk provider (not the game). */
package net.minecraft.world.chunk;

public interface IChunkProvider {
    /** The loaded chunk at these chunk coordinates, or null. */
    Chunk func_186026_b(int cx, int cz);
}
