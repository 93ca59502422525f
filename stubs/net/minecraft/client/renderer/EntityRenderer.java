/*
 * Stand-in for Minecraft 1.12.2's EntityRenderer (not the game): only its light map, a 16x16
 * texture on unit 1, block light along x and sky light along y, the sky part scaled by daylight.
 */
package net.minecraft.client.renderer;

import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureUtil;
import net.minecraft.world.World;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class EntityRenderer {
    private int texture = -1;
    private final ByteBuffer pixels = BufferUtils.createByteBuffer(16 * 16 * 4);

    /** Binds and enables the light map on unit 1, refreshed for the world's daylight. */
    public void func_180436_i() {
        World world = Minecraft.func_71410_x().field_71441_e;
        float day = world == null ? 1f : Math.max(0.1f, world.daylight(1f));
        pixels.clear();
        for (int sky = 0; sky < 16; sky++)
            for (int block = 0; block < 16; block++) {
                float s = level(sky) * day, b = level(block);
                pixels.put(channel(s * 0.95f + b)).put(channel(s * 0.97f + b * 0.85f))
                        .put(channel(s + b * 0.6f)).put((byte) 255);
            }
        pixels.flip();
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77476_b);
        if (texture == -1) {
            texture = TextureUtil.func_110996_a();
            GlStateManager.func_179144_i(texture);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP);
        }
        GlStateManager.func_179144_i(texture);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, 16, 16, 0, GL11.GL_RGBA,
                GL11.GL_UNSIGNED_BYTE, pixels);
        GlStateManager.func_179098_w();
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);
    }

    /** Disables the light map on unit 1. */
    public void func_175072_h() {
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77476_b);
        GlStateManager.func_179090_x();
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);
    }

    /** Brightness of a light level 0..15: a dim floor, rising faster towards full light. */
    private static float level(int l) {
        float f = l / 15f;
        return 0.04f + 0.96f * f * f;
    }

    private static byte channel(float v) {
        return (byte) Math.round(Math.min(1f, v) * 255f);
    }
}
