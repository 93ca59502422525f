/* Stand-in for Minecraft 1.12.2's BiomeColorHelper (not the game): the colour of the biome at a position. */
package net.minecraft.world.biome;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class BiomeColorHelper {
    public static int func_180286_a(World world, BlockPos pos) {
        return world.func_180494_b(pos).grassColor;
    }

    public static int func_180287_b(World world, BlockPos pos) {
        return world.func_180494_b(pos).foliageColor;
    }
}
