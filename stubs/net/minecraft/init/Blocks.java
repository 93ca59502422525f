/* Stand-in for Minecraft 1.12.2's block registry holder (not the game): air and the blocks the start builds with. */
package net.minecraft.init;

import net.minecraft.block.Block;
import net.minecraft.block.BlockLeaves;
import net.minecraft.block.material.Material;

public class Blocks {
    public static final Block field_150350_a = new Block("minecraft:air", Material.field_151579_a, false);
    /** Host part. */
    public static final Block GRASS = new Block("minecraft:grass", Material.field_151577_b, true);
    public static final Block DIRT = new Block("minecraft:dirt", Material.field_151578_c, true);
    public static final Block STONE = new Block("minecraft:stone", Material.ROCK, true);
    public static final Block WATER = new Block("minecraft:water", Material.field_151586_h, false);
    public static final Block LEAVES = new BlockLeaves("minecraft:leaves");
}
