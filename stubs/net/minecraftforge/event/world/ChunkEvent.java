/* Stand-in for Forge 1.12.2's chunk events (not Forge). */
package net.minecraftforge.event.world;

import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;

/**
 * Forge also has ChunkEvent.Load; this stub has only Unload.
 */
public class ChunkEvent extends WorldEvent {
    private final Chunk chunk;

    public ChunkEvent(World world, Chunk chunk) {
        super(world);
        this.chunk = chunk;
    }

    public Chunk getChunk() {
        return chunk;
    }

    public static class Unload extends ChunkEvent {
        public Unload(World world, Chunk chunk) {
            super(world, chunk);
        }
    }
}
