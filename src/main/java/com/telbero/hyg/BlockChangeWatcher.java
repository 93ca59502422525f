/*
 * Turns world block, light and region changes into per-chunk dirty marks in VegetationPipeline,
 * and clears the pipeline when the bound world unloads. onWorldLoad lazily creates one shared
 * listener and adds it to each loaded world whose field_72995_K flag is set, recording that world
 * as boundWorld. The listener drops block-state changes from any other world, but light and region
 * events are not filtered. onWorldUnload removes the listener from boundWorld, forgets the world
 * and clears the vegetation cache.
 */
package com.telbero.hyg;

import javax.annotation.Nullable;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IWorldEventListener;
import net.minecraft.world.World;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;

/**
 * Routes vanilla chunk/block changes into the vegetation pipeline's per-chunk
 * dirty flag so vegetation is rebuilt when a block is broken or placed.
 * Only the affected chunk (plus a neighbour when the change sits on a border)
 * is marked — never the whole world.
 */
@Mod.EventBusSubscriber(value = Side.CLIENT, modid = "hyg")
public class BlockChangeWatcher {

    /**
     * Created once and reused across loads, so onWorldUnload removes the same object that was
     * added.
     */
    private static IWorldEventListener listener;
    /**
     * World most recently bound; unload handling and block-state filtering compare against it.
     */
    private static World boundWorld;

    /**
     * Marks the chunk holding column x,z plus each neighbour whose border the block touches; e.g.
     * x = 31, z = 5 gives cx = 1, lx = 15, cz = 0, lz = 5, so chunks (1,0) and (2,0) are marked.
     * Shift and mask also work for negatives: x = -1 gives cx = -1, lx = 15.
     */
    private static void dirtyAround(int x, int z) {
        int cx = x >> 4, cz = z >> 4;
        VegetationPipeline.markChunkDirty(cx, cz);
        int lx = x & 15, lz = z & 15;
        if (lx == 0)  VegetationPipeline.markChunkDirty(cx - 1, cz);
        if (lx == 15) VegetationPipeline.markChunkDirty(cx + 1, cz);
        if (lz == 0)  VegetationPipeline.markChunkDirty(cx, cz - 1);
        if (lz == 15) VegetationPipeline.markChunkDirty(cx, cz + 1);
    }

    @SubscribeEvent
    public static void onWorldLoad(WorldEvent.Load event) {
        if (!event.getWorld().field_72995_K) return;
        World world = event.getWorld();
        boundWorld = world;
        if (listener == null) {
            listener = new IWorldEventListener() {
                public void func_184376_a(World w, BlockPos pos, IBlockState oldS, IBlockState newS, int flags) {
                    // The same state object before and after means no visible change, so no
                    // rebuild is queued.
                    if (w != boundWorld || oldS == newS) return;
                    dirtyAround(pos.func_177958_n(), pos.func_177952_p()); // break, place, water level, etc.
                }
                public void func_174959_b(BlockPos pos) { dirtyAround(pos.func_177958_n(), pos.func_177952_p()); }   // light update
                public void func_147585_a(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
                    // Inclusive chunk range over the block box; e.g. minX = 10, maxX = 20 marks cx
                    // 0 and 1.
                    for (int cx = minX >> 4; cx <= maxX >> 4; cx++)
                        for (int cz = minZ >> 4; cz <= maxZ >> 4; cz++)
                            VegetationPipeline.markChunkDirty(cx, cz);
                }
                // Unneeded events
                public void func_184375_a(@Nullable EntityPlayer p, SoundEvent s, SoundCategory c, double x, double y, double z, float v, float pi) {}
                public void func_184377_a(SoundEvent s, BlockPos pos) {}
                public void func_180442_a(int i, boolean b, double x, double y, double z, double a, double b2, double c, int... ints) {}
                public void func_190570_a(int i, boolean b, boolean b2, double x, double y, double z, double a, double b2b, double c, int... ints) {}
                public void func_72703_a(Entity e) {}
                public void func_72709_b(Entity e) {}
                public void func_180440_a(int i, BlockPos pos, int j) {}
                public void func_180439_a(EntityPlayer p, int i, BlockPos pos, int j) {}
                public void func_180441_b(int i, BlockPos pos, int j) {}
            };
        }
        // boundWorld is overwritten first, so an earlier world still holding the listener has its
        // block-state events ignored.
        world.func_72954_a(listener);
    }

    @SubscribeEvent
    public static void onWorldUnload(WorldEvent.Unload event) {
        if (!event.getWorld().field_72995_K) return;
        // Only react when our bound world was specifically unloaded.
        if (event.getWorld() != boundWorld) return;

        // Detach the listener
        if (listener != null) {
            boundWorld.func_72848_b(listener);
        }
        boundWorld = null;

        // Clears the vegetation cache
        VegetationPipeline.clear();
    }
}
