package com.telbero.hyg;

import java.nio.FloatBuffer;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/**
 * Samples block + sky light at the 4 corners of a grass blade's footprint by
 * averaging the surrounding block samples (Minecraft's smooth-lighting
 * trick). Corner ordering: x = +X side, y = +Z side.
 */
final class LightSampler {
    private final World world;
    private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
    /**
     * These buffers are reused across calls, so one sampler must not be shared between threads.
     * buildChunk creates one per call.
     */
    private final float[] block = new float[9];  // 3x3 around the column center
    private final float[] sky = new float[9];
    private final boolean[] valid = new boolean[9];

    LightSampler(World world) {
        this.world = world;
    }

    /** Writes 8 floats: aLightBlock.xyzw then aLightSky.xyzw (corner order x=+X, y=+Z). */
    void sampleCorners(int x, int y, int z, FloatBuffer out) {
        // Sample the 3x3 neighbourhood; opaque cubes around the centre are
        // excluded from the corner averages.
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                // The index is row-major with the centre at 4. For example, dx = 1, dz = -1 gives
                // 2.
                int i = (dz + 1) * 3 + (dx + 1);
                pos.func_181079_c(x + dx, y, z + dz);
                boolean center = dx == 0 && dz == 0;
                // The centre is always sampled, even when opaque, so v[4] is always valid as a
                // fallback.
                if (!center && world.func_180495_p(pos).func_185914_p()) {
                    valid[i] = false;
                    continue;
                }
                int c = world.func_175626_b(pos, 0);
                // The packed value is split into its low 16 bits for block light and its high 16
                // bits for sky light.
                block[i] = c & 0xFFFF;
                sky[i] = (c >> 16) & 0xFFFF;
                valid[i] = true;
            }
        }

        float b00 = corner(block, 0, 0), b10 = corner(block, 1, 0);
        float b01 = corner(block, 0, 1), b11 = corner(block, 1, 1);
        float s00 = corner(sky, 0, 0), s10 = corner(sky, 1, 0);
        float s01 = corner(sky, 0, 1), s11 = corner(sky, 1, 1);

        out.put(b00).put(b10).put(b01).put(b11);
        out.put(s00).put(s10).put(s01).put(s11);
    }

    /** Averages the valid samples within the 2x2 neighborhood of a corner. */
    private float corner(float[] v, int cx, int cz) {
        float sum = 0f;
        int n = 0;
        for (int dz = 0; dz <= 1; dz++) {
            for (int dx = 0; dx <= 1; dx++) {
                // Corner (cx, cz) covers cells cx..cx+1 by cz..cz+1, so corner (0,0) averages
                // indices 0, 1, 3 and 4.
                int i = (cz + dz) * 3 + (cx + dx);
                if (valid[i]) {
                    sum += v[i];
                    n++;
                }
            }
        }
        // No valid sample: fall back to the centre column sample.
        return n > 0 ? (sum / n) : v[4];
    }
}
