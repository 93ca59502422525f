/* Stand-in for Minecraft 1.12.2's TextureUtil (not the game): straight GL calls. */
package net.minecraft.client.renderer.texture;

import org.lwjgl.opengl.GL11;

public class TextureUtil {
    public static int func_110996_a() { return GL11.glGenTextures(); }
    public static void func_147942_a(int id) { GL11.glDeleteTextures(id); }
}
