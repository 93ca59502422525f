package com.telbero.hyg;

import java.nio.FloatBuffer;
import java.util.List;

import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.BiomeColorHelper;
import net.minecraft.world.chunk.Chunk;
import net.minecraftforge.common.BiomeDictionary;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

/**
 * Instanced cattails. Each plant is built from one unit-space template holding a stem tube, a head
 * tube, a small spike on top and a few leaf ribbons; the shader scales and animates it.
 *
 * <p>Placement: cattails only appear in Swamp/River biomes, inside noise-driven stands, on columns
 * where a solid (or ground/grass) block has water directly above it and air above that.
 */
public class CattailRenderer extends AbstractVegetationRenderer {

    /** 3 local position + 3 color + 2 light floats per instance. */
    private static final int FLOATS = 8;

    /**
     * Per plant the template holds 4 stem quads, 4×6 head quads, 3 spike triangles and 4×5 leaf
     * quads, so (4 + 24 + 20) × 6 + 3 × 3 = 297 vertices.
     */
    private static final int LEAVES = 4;
    private static final int STEM_SIDES = 4;
    private static final int HEAD_SIDES = 6;
    private static final int SPIKE_SIDES = 3;
    private static final int LEAF_SEGMENTS = 5;
    /** Height fractions of the head tube's rings. */
    private static final float[] HEAD_RINGS = { 0f, 0.12f, 0.5f, 0.88f, 1f };

    private int aLocalPos;
    private int aColor;
    private int aLight;

    private int uBaseHeight;
    private int uHeadSize;
    private int uSwayStrength;
    private int uInteraction;

    @Override
    public boolean isEnabled() {
        return GrassConfig.cattail.enableCattails;
    }

    @Override
    protected String getShaderName() {
        return "cattail";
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
        return 0.4f;
    }

    @Override
    protected float getMaxPlantHeight() {
        // Example: a baseHeight of 1.5 gives (1.5 + 0.9) × 1.25 = 3.0.
        return (GrassConfig.cattail.baseHeight + 0.9f) * 1.25f;
    }

    @Override
    protected int getElementCount() {
        return GrassConfig.cattail.cattailsPerBlock;
    }

    /**
     * Emits the template for every plant of a block. Vertices are {@code (plant id, part, t, w)}:
     * part 0 is the stem, 1 the head, 2 the spike and 3.. the leaves. Returns the vertex count of
     * one plant.
     */
    @Override
    protected int buildTemplate(List<float[]> out) {
        // Plant ids run from 0 to n - 1. With n = 0 the template is empty and 0 is returned.
        int n = getElementCount();
        int perElem = 0;
        for (int id = 0; id < n; id++) {
            int before = out.size();
            // stem and head tubes
            tube(out, id, 0f, STEM_SIDES, new float[] { 0f, 1f });
            tube(out, id, 1f, HEAD_SIDES, HEAD_RINGS);
            for (int s = 0; s < SPIKE_SIDES; s++) { // spike: triangles meeting at the tip
                float a0 = s / (float) SPIKE_SIDES, a1 = (s + 1) / (float) SPIKE_SIDES;
                // The base edge at t = 0 spans angles a0 to a1, and the tip at t = 1 sits at their
                // midpoint angle.
                out.add(new float[] { id, 2f, 0f, a0 });
                out.add(new float[] { id, 2f, 0f, a1 });
                out.add(new float[] { id, 2f, 1f, (a0 + a1) * 0.5f });
            }
            // one segmented ribbon per leaf
            for (int l = 0; l < LEAVES; l++) {
                float elem = 3f + l;
                for (int s = 0; s < LEAF_SEGMENTS; s++) {
                    float t0 = s / (float) LEAF_SEGMENTS, t1 = (s + 1) / (float) LEAF_SEGMENTS;
                    // Leaves span w from -1 to 1, centered on the stem. Tube w is instead a 0..1
                    // fraction of the way around.
                    quad(out, id, elem, t0, t1, -1f, 1f);
                }
            }
            // Every plant emits the same parts, so the last plant's count is also the count for
            // each one.
            perElem = out.size() - before;
        }
        return perElem;
    }

    /** Side strips around a vertical tube, between the given height fractions {@code rings}. */
    private static void tube(List<float[]> out, float id, float elem, int sides, float[] rings) {
        for (int r = 0; r < rings.length - 1; r++)
            for (int s = 0; s < sides; s++)
                quad(out, id, elem, rings[r], rings[r + 1], s / (float) sides, (s + 1) / (float) sides);
    }

    /** Two-triangle strip; x = across the width, y = height fraction. */
    private static void quad(List<float[]> out, float id, float elem, float t0, float t1,
            float w0, float w1) {
        // Both triangles share the (t0,w1)-(t1,w0) diagonal and wind the same way, so face culling
        // treats the two halves alike.
        out.add(new float[] { id, elem, t0, w0 });
        out.add(new float[] { id, elem, t0, w1 });
        out.add(new float[] { id, elem, t1, w0 });
        out.add(new float[] { id, elem, t1, w0 });
        out.add(new float[] { id, elem, t0, w1 });
        out.add(new float[] { id, elem, t1, w1 });
    }

    @Override
    protected void resolveLocations() {
        aLocalPos = attrib("aLocalPos");
        aColor = attrib("aColor");
        aLight = attrib("aLight");
        uBaseHeight = loc("BaseHeight");
        uHeadSize = loc("HeadSize");
        uSwayStrength = loc("SwayStrength");
        uInteraction = loc("Interaction");
    }

    @Override
    protected void uploadCustomUniforms() {
        // Negative locations are skipped, so a shader lacking one of these uniforms still draws.
        if (uBaseHeight >= 0) GL20.glUniform1f(uBaseHeight, GrassConfig.cattail.baseHeight);
        if (uHeadSize >= 0) GL20.glUniform1f(uHeadSize, GrassConfig.cattail.headSize);
        if (uSwayStrength >= 0) GL20.glUniform1f(uSwayStrength, GrassConfig.cattail.swayStrength);
        if (uInteraction >= 0) GL20.glUniform1f(uInteraction, GrassConfig.grass.playerInteraction ? 1f : 0f);
    }

    @Override
    protected void bindInstanceAttribs() {
        // Offsets follow the instance layout written in buildChunk: floats 0-2 position, 3-5
        // color, 6-7 light, with a stride of FLOATS.
        instanceAttrib(aLocalPos, 3, FLOATS, 0);
        instanceAttrib(aColor, 3, FLOATS, 3);
        instanceAttrib(aLight, 2, FLOATS, 6);
    }

    @Override
    protected void unbindInstanceAttribs() {
        disableInstanceAttribs(aLocalPos, aColor, aLight);
    }

    /**
     * Decides, from a position alone, whether {@code (wx, wz)} falls inside a stand of cattails
     * (pure and thread-safe). A coarse noise patch picks out the stand; within it only a fraction of
     * columns become plants, rising towards the stand's center.
     */
    static boolean inStand(int wx, int wz, float density) {
        // The weights sum to 1 and each noise lies in [0,1), so patch does too. Dividing by 10
        // gives 10-block noise cells, and dividing by 4 adds finer detail.
        float patch = valueNoise(wx / 10.0f, wz / 10.0f, 6699) * 0.7f + valueNoise(wx / 4.0f, wz / 4.0f, 15437) * 0.3f;
        // Negative density is clamped before the square root. Density 0 gives 0.82, 0.25 gives
        // 0.61 and 1 gives 0.40; a lower threshold admits more of the patch.
        float threshold = 0.82f - (float) Math.sqrt(Math.max(density, 0f)) * 0.42f;
        if (patch <= threshold) return false;

        // keep runs from 0.15 at the stand edge to 0.95 once patch is 0.1 above the threshold.
        float strength = FrameEnv.smoothstep(threshold, threshold + 0.1f, patch);
        float keep = 0.15f + 0.8f * strength;
        // Its own salt keeps the per-column pick independent of both patch layers.
        return hash01(wx, wz, 24175) < keep;
    }

    private static float valueNoise(float x, float z, int salt) {
        // This uses floor, not a cast, so negative coordinates fall into the cell below; a cast
        // would mirror cells around zero.
        int ix = (int) Math.floor(x), iz = (int) Math.floor(z);
        float fx = x - ix, fz = z - iz;
        fx = fx * fx * (3f - 2f * fx); // smoothstep the blend so the field is soft, not blocky
        fz = fz * fz * (3f - 2f * fz);
        float a = hash01(ix, iz, salt), b = hash01(ix + 1, iz, salt);
        float c = hash01(ix, iz + 1, salt), d = hash01(ix + 1, iz + 1, salt);
        return FrameEnv.lerp(FrameEnv.lerp(a, b, fx), FrameEnv.lerp(c, d, fx), fz);
    }

    /**
     * Integer hash → [0,1) using a splitmix-style finalizer, seeded by {@code salt} so independent
     * noise layers don't correlate.
     */
    private static float hash01(int x, int z, int salt) {
        long h = x * 0x9E3779B97F4A7C15L ^ z * 0xC2B2AE3D27D4EB4FL ^ ((long) salt << 32);
        h ^= h >>> 30;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 27;
        h *= 0x94D049BB133111EBL;
        h ^= h >>> 31;
        // The top 24 bits fit a float exactly, so the result is at most (2^24 - 1) / 2^24 and
        // never rounds to 1.
        return (h >>> 40) / (float) (1 << 24);
    }

    /**
     * Writes one instance per suitable column position of the chunk and returns the instance count,
     * stopping at 4096 instances.
     */
    @Override
    protected int buildChunk(World world, Chunk chunk, FloatBuffer out,
            VegetationChunk target) {
        // Shifting by 4 multiplies by 16. mx + x and mz + z are world coordinates, used for the
        // biome and noise lookups.
        int mx = chunk.field_76635_g << 4;
        int mz = chunk.field_76647_h << 4;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Capping at 254 keeps the y + 2 read at most 255.
        int top = Math.min(chunk.func_76625_h() + 16, 254);
        float density = GrassConfig.cattail.cattailDensity;
        int n = 0;

        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int wx = mx + x, wz = mz + z;

                // The biome is sampled once per column, at y 64.
                pos.func_181079_c(wx, 64, wz);
                Biome biome = world.func_180494_b(pos);
                if (!(BiomeDictionary.hasType(biome, BiomeDictionary.Type.SWAMP)
                        || BiomeDictionary.hasType(biome, BiomeDictionary.Type.RIVER)))
                    continue;
                // This cheap test rejects columns before the vertical scan's block reads.
                if (!inStand(wx, wz, density))
                    continue;

                // The scan does not stop at a hit, so one column yields a plant for each
                // ground-water-air run it contains.
                for (int y = 1; y < top; y++) {
                    IBlockState ground = chunk.func_186032_a(x, y, z);
                    Material gm = ground.func_185904_a();
                    if (!(ground.func_185914_p() || gm == Material.field_151578_c || gm == Material.field_151577_b))
                        continue;
                    if (chunk.func_186032_a(x, y + 1, z).func_185904_a() != Material.field_151586_h)
                        continue;

                    Material above = chunk.func_186032_a(x, y + 2, z).func_185904_a();
                    if (above != Material.field_151579_a)
                        continue;

                    // The limit is checked before writing, so the buffer never receives more than
                    // 4096 × 8 floats.
                    if (n >= 4096)
                        return n;

                    // Light and tint come from the air block above the water.
                    pos.func_181079_c(wx, y + 2, wz);
                    int bright = world.func_175626_b(pos, 0);
                    int color = BiomeColorHelper.func_180287_b(world, pos);

                    // x and z are chunk-local (0..15). y + 1 is the water block, so the plant
                    // stands on the ground.
                    out.put(x).put(y + 1).put(z);
                    // Converts 0xRRGGBB into three 0..1 channels; for example, 0xFF8000 gives 1,
                    // 0.502, 0.
                    out.put(((color >> 16) & 0xFF) / 255f).put(((color >> 8) & 0xFF) / 255f)
                            .put((color & 0xFF) / 255f);
                    // The low and high 16 bits of the packed light value go into the two light
                    // floats.
                    out.put(bright & 0xFFFF).put((bright >> 16) & 0xFFFF);
                    target.includeY(y + 1);
                    n++;
                }
            }
        }
        return n;
    }
}
