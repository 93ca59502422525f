/* Stand-in for Minecraft 1.12.2's ChunkPos (not the game). */
package net.minecraft.util.math;

public class ChunkPos {
    /** Chunk x in the low 32 bits, z in the high 32. */
    public static long func_77272_a(int cx, int cz) {
        return (cx & 0xFFFFFFFFL) | (cz & 0xFFFFFFFFL) << 32;
    }
}
