/* Stand-in for Minecraft 1.12.2's GL state cache (not the game): straight GL calls. */
package net.minecraft.client.renderer;

import org.lwjgl.opengl.GL11;

public class GlStateManager {
    public static void func_179129_p() { GL11.glDisable(GL11.GL_CULL_FACE); }
    public static void func_179089_o() { GL11.glEnable(GL11.GL_CULL_FACE); }
    public static void func_179084_k() { GL11.glDisable(GL11.GL_BLEND); }
    public static void func_179147_l() { GL11.glEnable(GL11.GL_BLEND); }
    public static void func_179126_j() { GL11.glEnable(GL11.GL_DEPTH_TEST); }
    public static void func_179143_c(int func) { GL11.glDepthFunc(func); }
    public static void func_179132_a(boolean mask) { GL11.glDepthMask(mask); }
    public static void func_179144_i(int texture) { GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture); }
    public static void func_179131_c(float r, float g, float b, float a) { GL11.glColor4f(r, g, b, a); }
    public static void func_179094_E() { GL11.glPushMatrix(); }
    public static void func_179121_F() { GL11.glPopMatrix(); }
    public static void func_179137_b(double x, double y, double z) { GL11.glTranslated(x, y, z); }
    public static void func_179141_d() { GL11.glEnable(GL11.GL_ALPHA_TEST); }
    public static void func_179092_a(int func, float ref) { GL11.glAlphaFunc(func, ref); }
    public static void func_179090_x() { GL11.glDisable(GL11.GL_TEXTURE_2D); }
    public static void func_179098_w() { GL11.glEnable(GL11.GL_TEXTURE_2D); }

    public static void func_187401_a(SourceFactor src, DestFactor dst) {
        GL11.glBlendFunc(src.factor, dst.factor);
    }

    /**
     * Only SRC_ALPHA is defined here (and only ONE_MINUS_SRC_ALPHA in DestFactor below), unlike
     * the game's enums, which list every GL blend factor.
     */
    public enum SourceFactor {
        SRC_ALPHA(GL11.GL_SRC_ALPHA);
        public final int factor;
        SourceFactor(int factor) { this.factor = factor; }
    }

    public enum DestFactor {
        ONE_MINUS_SRC_ALPHA(GL11.GL_ONE_MINUS_SRC_ALPHA);
        public final int factor;
        DestFactor(int factor) { this.factor = factor; }
    }
}
