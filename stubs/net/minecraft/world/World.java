/*
 * Stand-in for Minecraft 1.12.2's World (not the game): loaded chunks, a biome per column, sky
 * light from the blocks above (no block light sources), weather, time of day and the entity list.
 */
package net.minecraft.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;

public class World {
    public final boolean field_72995_K;
    public final WorldProvider field_73011_w = new WorldProvider();
    public final List<Entity> field_72996_f = new ArrayList<>();

    /** Host part: ticks of the day (0 sunrise, 6000 noon, 18000 midnight), rain and thunder 0..1. */
    public long time = 6000;
    public float rain, thunder;

    private final Map<Long, Chunk> chunks = new HashMap<>();
    private final List<IWorldEventListener> listeners = new ArrayList<>();

    public World(boolean remote) {
        field_72995_K = remote;
    }

    /** Host part: adds a loaded chunk. */
    public Chunk addChunk(Chunk chunk) {
        chunks.put(ChunkPos.func_77272_a(chunk.field_76635_g, chunk.field_76647_h), chunk);
        return chunk;
    }

    /** Host part: sets a block and tells every listener. */
    public void setBlockState(BlockPos pos, IBlockState state) {
        IBlockState old = func_180495_p(pos);
        Chunk chunk = chunkAt(pos);
        if (chunk == null) return;
        chunk.setBlockState(pos.func_177958_n() & 15, pos.getY(), pos.func_177952_p() & 15, state);
        for (IWorldEventListener l : new ArrayList<>(listeners)) l.func_184376_a(this, pos, old, state, 3);
    }

    private Chunk chunkAt(BlockPos pos) {
        return chunks.get(ChunkPos.func_77272_a(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4));
    }

    public IBlockState func_180495_p(BlockPos pos) {
        Chunk chunk = chunkAt(pos);
        if (chunk == null) return Blocks.field_150350_a.getDefaultState();
        return chunk.func_186032_a(pos.func_177958_n() & 15, pos.getY(), pos.func_177952_p() & 15);
    }

    /**
     * Packed light, sky << 20 | block << 4. Sky light is 15 under open sky, less by 1 for each
     * non-opaque block above (3 for a liquid), 0 in or under an opaque block.
     */
    public int func_175626_b(BlockPos pos, int minBlockLight) {
        int sky = 0;
        Chunk chunk = chunkAt(pos);
        if (field_73011_w.func_191066_m()) {
            sky = 15;
            int x = pos.func_177958_n() & 15, z = pos.func_177952_p() & 15;
            int top = chunk == null ? 0 : chunk.func_76625_h() + 16;
            for (int y = Math.max(pos.getY(), 0); y < top && sky > 0; y++) {
                IBlockState s = chunk.func_186032_a(x, y, z);
                if (s.func_185914_p()) sky = 0;
                else if (s.func_185904_a().func_76224_d()) sky -= 3;
                else if (s.func_177230_c() != Blocks.field_150350_a) sky -= 1;
            }
        }
        return Math.max(sky, 0) << 20 | minBlockLight << 4;
    }

    public Biome func_180494_b(BlockPos pos) {
        Chunk chunk = chunkAt(pos);
        return chunk == null ? Biome.PLAINS : chunk.getBiome(pos.func_177958_n() & 15, pos.func_177952_p() & 15);
    }

    public IChunkProvider func_72863_F() {
        return (cx, cz) -> chunks.get(ChunkPos.func_77272_a(cx, cz));
    }

    public void func_72954_a(IWorldEventListener listener) {
        listeners.add(listener);
    }

    public void func_72848_b(IWorldEventListener listener) {
        listeners.remove(listener);
    }

    /** Celestial angle 0..1: 0 with the sun straight up at noon, 0.5 at midnight. */
    public float func_72826_c(float pt) {
        float a = ((time % 24000) + pt) / 24000f - 0.25f;
        return a < 0 ? a + 1 : a;
    }

    public float func_72867_j(float pt) {
        return rain;
    }

    public float func_72819_i(float pt) {
        return thunder;
    }

    /** Moon brightness by phase: 1 at full moon (day 0), 0 at new moon (day 4). */
    public float func_130001_d() {
        return Math.abs(4 - (int) (time / 24000 % 8)) / 4f;
    }

    /** Host part: daylight 0..1, full while the sun is well up, none at night. */
    public float daylight(float pt) {
        return Math.max(0f, Math.min(1f, (float) Math.cos(func_72826_c(pt) * Math.PI * 2) * 2f + 0.5f));
    }

    /** Sky colour: blue by day, fading to black at night, greyer in rain. */
    public Vec3d func_72833_a(Entity viewer, float pt) {
        float day = daylight(pt);
        float grey = rain * 0.6f;
        double r = 0.48 * (1 - grey) + 0.5 * grey, g = 0.66 * (1 - grey) + 0.5 * grey, b = 1.0 * (1 - grey) + 0.55 * grey;
        return new Vec3d(r * day, g * day, b * day);
    }
}
