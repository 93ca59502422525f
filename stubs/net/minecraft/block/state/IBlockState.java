/* Stand-in for Minecraft 1.12.2's block state (not the game). */
package net.minecraft.block.state;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;

public interface IBlockState {
    Block func_177230_c();
    Material func_185904_a();
    /** Whether the state is an opaque full cube. */
    boolean func_185914_p();
}
