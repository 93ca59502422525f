/*
 * Builds GPU-instanced hanging vines for jungle chunks on top of the shared vegetation renderer
 * base. buildTemplate emits one shared vertex list per strand, tagging each vertex with its
 * element index and section so the vine shader can shape the ribbon and leaves. buildChunk scans
 * chunk columns for leaf blocks with open space below and writes nine floats per vine into the
 * FloatBuffer. bindInstanceAttribs reads those nine floats at the same offsets buildChunk writes
 * them, so the two layouts must change together.
 */
package com.telbero.hyg;

import java.nio.FloatBuffer;
import java.util.List;

import net.minecraft.block.BlockLeaves;
import net.minecraft.block.material.Material;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.BiomeColorHelper;
import net.minecraft.world.chunk.Chunk;
import net.minecraftforge.common.BiomeDictionary;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

/**
 * Hanging vines below leaf blocks in jungle biomes, swaying on the GPU.
 */
public class VineRenderer extends AbstractVegetationRenderer {

    private static final int FLOATS = 9;   // pos(3) vineLength(1) light(2) color(3)

    private static final int SEGMENTS = 8;
    private static final int LEAVES = 7;   // leaf quads per strand

    private int aLocalPos;
    private int aVineLength;
    private int aLight, aColor;
    private int uThickness, uStrandCount, uSwayStrength, uFiberDetail, uInteraction;

    @Override
    public boolean isEnabled() {
        return GrassConfig.vine.enableVines;
    }

    @Override
    protected String getShaderName() {
        return "vine";
    }

    @Override
    protected int getDrawMode() {
        return GL11.GL_TRIANGLES;
    }

    @Override
    protected int getFloatsPerInstance() {
        return FLOATS;
    }

    @Override
    protected float getMinDensity() {
        return 0.5f;
    }

    @Override
    protected float getMaxPlantHeight() {
        return 1.0f;
    }

    @Override
    protected float getMaxHangDepth() {
        // Allows one block more than the longest drop buildChunk can measure, which is capped at
        // maxLength.
        return GrassConfig.vine.maxLength + 1.0f;
    }

    @Override
    protected int getElementCount() {
        // One template element per strand of every vine in a block, e.g. 2 vines per block with 3
        // strands gives 6 elements.
        return GrassConfig.vine.vinesPerBlock * GrassConfig.vine.strandCount;
    }

    @Override
    protected int buildTemplate(List<float[]> out) {
        // Each strand gets 8 segments of 6 vertices plus 7 leaves of 6 vertices, so 48 + 42 = 90
        // vertices. The return value is that per-strand count, taken from the last strand, or 0
        // when there are no elements.
        int n = getElementCount();
        int perStrand = 0;
        for (int i = 0; i < n; i++) {
            int before = out.size();

            // Ribbon: two triangles per segment
            for (int s = 0; s < SEGMENTS; s++) {
                // t steps through eighths, e.g. segment 2 spans 0.25 to 0.375, and side -1 and 1
                // mark the two ribbon edges.
                float t0 = s / (float) SEGMENTS, t1 = (s + 1) / (float) SEGMENTS;
                // [elementIndex, section(0=ribbon), t, side]
                out.add(new float[]{i, 0f, t0, -1f});
                out.add(new float[]{i, 0f, t0, 1f});
                out.add(new float[]{i, 0f, t1, -1f});
                out.add(new float[]{i, 0f, t1, -1f});
                out.add(new float[]{i, 0f, t0, 1f});
                out.add(new float[]{i, 0f, t1, 1f});
            }

            // Leaves: one quad (two triangles) per leaf, [elementIndex, section(1=leaf), leafIndex, corner]
            for (int k = 0; k < LEAVES; k++) {
                // Corners 0,1,2 and 0,2,3 split each leaf quad into two triangles that share the
                // 0-2 diagonal.
                for (int v : new int[]{0, 1, 2, 0, 2, 3})
                    out.add(new float[]{i, 1f, k, v});
            }
            perStrand = out.size() - before;
        }
        return perStrand;
    }

    @Override
    protected void resolveLocations() {
        aLocalPos = attrib("aLocalPos");
        aVineLength = attrib("aVineLength");
        aLight = attrib("aLight");
        aColor = attrib("aColor");
        uThickness = loc("Thickness");
        uStrandCount = loc("StrandCount");
        uSwayStrength = loc("SwayStrength");
        uFiberDetail = loc("FiberDetail");
        uInteraction = loc("Interaction");
    }

    @Override
    protected void uploadCustomUniforms() {
        GrassConfig.VineSettings v = GrassConfig.vine;
        // A negative location means the uniform was not found in the shader, so that setting is
        // not uploaded.
        if (uThickness >= 0) GL20.glUniform1f(uThickness, v.thickness);
        if (uStrandCount >= 0) GL20.glUniform1f(uStrandCount, v.strandCount);
        if (uSwayStrength >= 0) GL20.glUniform1f(uSwayStrength, v.swayStrength);
        if (uFiberDetail >= 0) GL20.glUniform1f(uFiberDetail, v.fiberDetail);
        // Interaction comes from the grass settings and is sent as 1 or 0.
        if (uInteraction >= 0) GL20.glUniform1f(uInteraction, GrassConfig.grass.playerInteraction ? 1.0f : 0.0f);
    }

    @Override
    protected void bindInstanceAttribs() {
        // Sizes and offsets must match the put order in buildChunk: 3 + 1 + 2 + 3 = 9 floats per
        // instance.
        instanceAttrib(aLocalPos, 3, FLOATS, 0);                     // pos (0)
        instanceAttrib(aVineLength, 1, FLOATS, 3);                  // vine length blocks (3)
        instanceAttrib(aLight, 2, FLOATS, 4);                   // light (4)
        instanceAttrib(aColor, 3, FLOATS, 6);                   // color (6)
    }

    @Override
    protected void unbindInstanceAttribs() {
        disableInstanceAttribs(aLocalPos, aVineLength, aLight, aColor);
    }

    @Override
    protected int buildChunk(World world, Chunk chunk, FloatBuffer out, VegetationChunk target) {
        // Chunk coordinate times 16 gives the block origin, e.g. chunk 3 starts at block 48.
        int baseX = chunk.field_76635_g << 4;
        int baseZ = chunk.field_76647_h << 4;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // The biome is sampled once at the chunk centre at height 64, so a chunk whose sample
        // lacks JUNGLE yields no vines at all.
        pos.func_181079_c(baseX + 8, 64, baseZ + 8);
        Biome biome = world.func_180494_b(pos);

        if (!BiomeDictionary.hasType(biome, BiomeDictionary.Type.JUNGLE)) return 0;

        int maxY = Math.min(chunk.func_76625_h() + 16, 255);
        int maxDrop = (int) GrassConfig.vine.maxLength;
        float minLen = GrassConfig.vine.minLength;
        int count = 0;

        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int wx = baseX + lx;
                int wz = baseZ + lz;

                // Columns are scanned downward, so one column can hold several vines under stacked
                // leaves.
                for (int y = maxY; y > 1; y--) {
                    if (!(chunk.func_186032_a(lx, y, lz).func_177230_c() instanceof BlockLeaves)) continue;
                    if (chunk.func_186032_a(lx, y - 1, lz).func_185904_a() != Material.field_151579_a) continue;

                    int drop = 0;
                    // Counts consecutive field_151579_a blocks below the leaf, up to maxDrop and
                    // stopping above y 0. For example, maxLength 6.7 gives maxDrop 6, and a
                    // 4-block gap above a solid block gives drop 4.
                    for (int d = 1; d <= maxDrop && y - d > 0; d++) {
                        if (chunk.func_186032_a(lx, y - d, lz).func_185904_a() == Material.field_151579_a) drop++;
                        else break;
                    }
                    if (drop < minLen) continue;

                    // Deterministic per-position hash decides whether a vine grows here
                    long seed = wx * 31337L + y * 3133L + wz * 313L;
                    // One multiply-add step mixes the position value. Shifting by 33 and masking
                    // keeps 31 bits, and dividing by 2^31 maps them to about 0 to 1, so roughly 15
                    // percent of candidates pass.
                    seed = seed * 6364136223846793005L + 1442695040888963407L;
                    float chance = ((seed >>> 33) & 0x7FFFFFFFL) / 2147483648.0f;
                    if (chance > 0.15f) continue;
                    // The limit is checked before writing, so at most 4096 instances reach the
                    // buffer, and hitting it ends the whole chunk scan.
                    if (count >= 4096) return count;

                    // Light is read two blocks below the leaf, clamped at 0, while the tint is
                    // read at the leaf itself.
                    int attachY = Math.max(y - 2, 0);
                    pos.func_181079_c(wx, attachY, wz);
                    int c = world.func_175626_b(pos, 0);
                    pos.func_181079_c(wx, y, wz);
                    int tint = BiomeColorHelper.func_180287_b(world, pos);

                    out.put(lx).put(y).put(lz);                 // pos 0-2
                    out.put(drop);                          // vineLength 3
                    // The packed light value is split into its low and high 16-bit halves.
                    out.put(c & 0xFFFF).put((c >> 16) & 0xFFFF);   // light 4-5
                    // Tint bytes become 0-1 channels, e.g. 0x30BB0B gives about 0.188, 0.733 and
                    // 0.043.
                    out.put(((tint >> 16) & 0xFF) / 255.0f).put(((tint >> 8) & 0xFF) / 255.0f).put((tint & 0xFF) / 255.0f); // color 6-8
                    target.includeY(y);
                    count++;
                }
            }
        }
        // Returns the number of instances written, so the buffer has advanced by 9 floats per
        // counted vine.
        return count;
    }
}
