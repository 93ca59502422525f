/* Stand-in for Minecraft 1.12.2's 16x16x16 chunk section (not the game). */
package net.minecraft.world.chunk.storage;

import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;

public class ExtendedBlockStorage {
    private final IBlockState[] states = new IBlockState[4096];
    private int filled;

    public boolean func_76663_a() {
        return filled == 0;
    }

    public IBlockState func_177485_a(int x, int y, int z) {
        IBlockState s = states[y << 8 | z << 4 | x];
        return s == null ? Blocks.field_150350_a.getDefaultState() : s;
    }

    /** Host part: sets a block at section-local coordinates. */
    public void set(int x, int y, int z, IBlockState state) {
        int i = y << 8 | z << 4 | x;
        boolean wasFilled = states[i] != null, isFilled = state.func_177230_c() != Blocks.field_150350_a;
        states[i] = isFilled ? state : null;
        filled += (isFilled ? 1 : 0) - (wasFilled ? 1 : 0);
    }
}
