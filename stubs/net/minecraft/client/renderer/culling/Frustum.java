/*
 * Stand-in for Minecraft 1.12.2's view frustum (not the game): the six planes of the current GL
 * projection x modelview, tested against world boxes offset by the set camera position.
 */
package net.minecraft.client.renderer.culling;

import java.nio.FloatBuffer;

import net.minecraft.util.math.AxisAlignedBB;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class Frustum implements ICamera {
    private final float[][] planes = new float[6][4];
    private double x, y, z;

    public Frustum() {
        float[] p = matrix(GL11.GL_PROJECTION_MATRIX), m = matrix(GL11.GL_MODELVIEW_MATRIX);
        float[] c = new float[16]; // column-major clip = projection * modelview
        for (int col = 0; col < 4; col++)
            for (int row = 0; row < 4; row++)
                for (int k = 0; k < 4; k++)
                    c[col * 4 + row] += p[k * 4 + row] * m[col * 4 + k];
        // Plane i: row 3 plus or minus row i/2 of the clip matrix.
        for (int i = 0; i < 6; i++) {
            float sign = (i & 1) == 0 ? 1 : -1;
            for (int k = 0; k < 4; k++) planes[i][k] = c[k * 4 + 3] + sign * c[k * 4 + i / 2];
        }
    }

    private static float[] matrix(int which) {
        FloatBuffer buf = BufferUtils.createFloatBuffer(16);
        GL11.glGetFloat(which, buf);
        float[] out = new float[16];
        buf.get(out);
        return out;
    }

    @Override
    public void func_78547_a(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public boolean func_78546_a(AxisAlignedBB b) {
        for (float[] p : planes) {
            // The box corner furthest along the plane normal; if even it is outside, all are.
            double px = (p[0] >= 0 ? b.maxX : b.minX) - x;
            double py = (p[1] >= 0 ? b.maxY : b.minY) - y;
            double pz = (p[2] >= 0 ? b.maxZ : b.minZ) - z;
            if (p[0] * px + p[1] * py + p[2] * pz + p[3] < 0) return false;
        }
        return true;
    }
}
