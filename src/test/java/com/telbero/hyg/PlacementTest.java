/*
 * Tests placement and lighting mostly without the frame loop. It fills hand-made chunks of a fresh
 * WorldClient layer by layer, runs a renderer's buildChunk through Game.build, and checks the
 * returned instance floats. Most tests set GrassConfig fields directly. Only the block-name test
 * starts the game and configures through Main.
 */
package com.telbero.hyg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.chunk.Chunk;

import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;

/** Where grass, cattails and vines are placed and how they are lit. */
class PlacementTest {
    private final WorldClient world = new WorldClient();

    private static boolean growsUnder(Material m, boolean opaque) {
        // Builds a throwaway block with the given material and opacity and asks whether grass
        // grows under it.
        return GrassRenderer.canGrowAbove(new Block("test:block", m, opaque).getDefaultState());
    }

    @Test
    void grassNeedsAirOrAnOpenNonSolidBlockAbove() {
        assertTrue(GrassRenderer.canGrowAbove(Blocks.field_150350_a.getDefaultState()));
        // A material with both flags false and a non-opaque block lets grass grow.
        assertTrue(growsUnder(new Material(false, false), false)); // a flower
        // Each of these materials stops grass even on a non-opaque block. Rock is refused as an
        // opaque block, and leaves are refused as well.
        assertFalse(growsUnder(Material.field_151586_h, false));
        assertFalse(growsUnder(Material.field_151597_y, false));
        assertFalse(growsUnder(Material.field_151596_z, false));
        assertFalse(growsUnder(Material.field_151593_r, false));
        assertFalse(growsUnder(Material.ROCK, true));
        assertFalse(growsUnder(Material.LEAVES, false));
    }

    @Test
    void grassBlockNamesAreTrimmedUnknownOnesIgnoredAndTheBiomeTints() {
        Game.start();
        // The list holds an unknown name and a leading space. Trimming lets minecraft:dirt match,
        // and nope:nothing is skipped.
        Game.configure("grass.grassBlocks=nope:nothing, minecraft:dirt");
        Main.frame(); // the renderer resolves the names
        Chunk chunk = Game.layer(world.addChunk(new Chunk(0, 0, Biome.SWAMP)), 64, Blocks.GRASS);
        // Only listed blocks count, so the grass layer gives nothing. The dirt at 5, 64, 5 has
        // stone above it, so only the dirt at 2, 64, 3 grows.
        chunk.setBlockState(2, 64, 3, Blocks.DIRT.getDefaultState());
        chunk.setBlockState(5, 64, 5, Blocks.DIRT.getDefaultState());
        chunk.setBlockState(5, 65, 5, Blocks.STONE.getDefaultState());
        float[] inst = Game.build(VegetationPipeline.GRASS, world, chunk);
        int tint = Biome.SWAMP.grassColor;
        // The instance sits one block above the ground, at y 65, followed by the swamp grass
        // colour split into red, green and blue over 0..1.
        assertArrayEquals(new float[] {2, 65, 3, (tint >> 16) / 255F, (tint >> 8 & 0xFF) / 255F, (tint & 0xFF) / 255F},
                Arrays.copyOf(inst, 6), 1e-6F);
        // One qualifying block gives one instance of 14 floats.
        assertEquals(14, inst.length);
    }

    @Test
    void lightCornersAverageTheOpenNeighboursAndSkipOpaqueOnes() {
        Game.layer(world.addChunk(new Chunk(0, 0, Biome.PLAINS)), 64, Blocks.GRASS);
        world.setBlockState(new BlockPos(9, 65, 8), Blocks.STONE.getDefaultState()); // +X of the column
        world.setBlockState(new BlockPos(7, 66, 7), Blocks.LEAVES.getDefaultState()); // shades -X-Z to sky 14
        FloatBuffer out = BufferUtils.createFloatBuffer(8);
        new LightSampler(world).sampleCorners(8, 65, 8, out);
        float[] corners = new float[8];
        out.flip();
        out.get(corners);
        // The first four floats are zero. Each of the other corners averages the four open
        // neighbours, skipping the opaque stone. The shaded corner gets (224 + 240 + 240 + 240) /
        // 4 = 236, and the rest get 240.
        assertArrayEquals(new float[] {0, 0, 0, 0, 236, 240, 240, 240}, corners);
    }

    @Test
    void cattailStandsWidenWithDensityAndNegativeDensityCountsAsNone() {
        int none = 0, negative = 0, some = 0, all = 0;
        for (int x = -64; x < 64; x++)
            for (int z = -64; z < 64; z++) {
                boolean s = CattailRenderer.inStand(x, z, 0.12F), a = CattailRenderer.inStand(x, z, 1);
                // A column in a stand at density 0.12 must also be in one at density 1.
                assertTrue(a || !s);
                none += CattailRenderer.inStand(x, z, 0) ? 1 : 0;
                // Density -1 gives the same count as 0.
                negative += CattailRenderer.inStand(x, z, -1) ? 1 : 0;
                some += s ? 1 : 0;
                all += a ? 1 : 0;
            }
        assertEquals(none, negative);
        // Counts over a 128 x 128 area grow strictly from density 0 to 0.12 to 1.
        assertTrue(none < some && some < all, none + " " + some + " " + all);
    }

    @Test
    void aCattailStandsWhereGroundHasWaterAboveAndAirAboveThat() {
        GrassConfig.cattail.cattailDensity = 1;
        Chunk swamp = world.addChunk(new Chunk(0, 0, Biome.SWAMP)), plains = world.addChunk(new Chunk(1, 0, Biome.PLAINS));
        List<int[]> stand = new ArrayList<>();
        // Both chunks get dirt at y 63 and water at 64, with air above.
        for (Chunk c : new Chunk[] {swamp, plains}) Game.layer(Game.layer(c, 63, Blocks.DIRT), 64, Blocks.WATER);
        for (int x = 0; x < 16; x++)
            for (int z = 0; z < 16; z++)
                if (CattailRenderer.inStand(x, z, 1)) stand.add(new int[] {x, z});
        // The first four stand columns each get one edit below. Together the four edits cost
        // exactly one plant.
        int[] deep = stand.get(0), mud = stand.get(1), leaves = stand.get(2), raised = stand.get(3);
        swamp.setBlockState(deep[0], 65, deep[1], Blocks.WATER.getDefaultState());
        swamp.setBlockState(mud[0], 63, mud[1], new Block("test:mud", Material.field_151578_c, false).getDefaultState());
        swamp.setBlockState(leaves[0], 63, leaves[1], Blocks.LEAVES.getDefaultState());
        // Stone at 70 with water at 71 adds a second ground, water, air run in that column.
        swamp.setBlockState(raised[0], 70, raised[1], Blocks.STONE.getDefaultState()); // a second ground-water-air run
        swamp.setBlockState(raised[0], 71, raised[1], Blocks.WATER.getDefaultState());
        assertEquals(stand.size() - 1, Game.build(VegetationPipeline.CATTAILS, world, swamp).length / 8);
        // The plains chunk has the same layers but gets no cattails.
        assertEquals(0, Game.build(VegetationPipeline.CATTAILS, world, plains).length);
    }

    @Test
    void vinesNeedMinLengthOfAirBelowAndHangAtMostMaxLength() {
        Chunk jungle = world.addChunk(new Chunk(0, 0, Biome.JUNGLE)), plains = world.addChunk(new Chunk(1, 0, Biome.PLAINS));
        // Grass at 64 and leaves at 70 leave five air blocks, 65 to 69, in every column.
        for (Chunk c : new Chunk[] {jungle, plains}) Game.layer(Game.layer(c, 64, Blocks.GRASS), 70, Blocks.LEAVES);
        float[] five = Game.build(VegetationPipeline.VINES, world, jungle);
        assertTrue(five.length > 0);
        assertEquals(0, Game.build(VegetationPipeline.VINES, world, plains).length);
        GrassConfig.vine.maxLength = 3;
        float[] three = Game.build(VegetationPipeline.VINES, world, jungle);
        // Lowering maxLength to 3 keeps every vine and shortens each one from 5 to 3.
        assertEquals(five.length, three.length);
        for (int i = 0; i < five.length; i += 9) {
            assertEquals(5, five[i + 3]);
            assertEquals(3, three[i + 3]);
        }
        GrassConfig.vine.maxLength = 15;
        GrassConfig.vine.minLength = 6;
        // With minLength 6, five blocks of air are too short, so no vine is built.
        assertEquals(0, Game.build(VegetationPipeline.VINES, world, jungle).length);
    }
}
