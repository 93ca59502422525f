/* Stand-in for Minecraft 1.12.2's OpenGlHelper (not the game): straight GL calls. */
package net.minecraft.client.renderer;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GLContext;

public class OpenGlHelper {
    public static final int field_77478_a = GL13.GL_TEXTURE0;
    /** The light map's texture unit. */
    public static final int field_77476_b = GL13.GL_TEXTURE1;
    public static final int field_176089_P = GL15.GL_ARRAY_BUFFER;

    public static void func_77473_a(int unit) { GL13.glActiveTexture(unit); }
    public static int func_176073_e() { return GL15.glGenBuffers(); }
    public static void func_176072_g(int target, int id) { GL15.glBindBuffer(target, id); }
    public static void func_176074_g(int id) { GL15.glDeleteBuffers(id); }
    /**
     * Reports only whether the GL 1.5 capability is present, whereas the game also requires the
     * player's VBO video setting to be on.
     */
    public static boolean func_176075_f() { return GLContext.getCapabilities().OpenGL15; }
    public static int func_153183_d() { return GL20.glCreateProgram(); }
    public static void func_153187_e(int program) { GL20.glDeleteProgram(program); }
    public static void func_153178_b(int program, int shader) { GL20.glAttachShader(program, shader); }
    public static void func_153179_f(int program) { GL20.glLinkProgram(program); }
    public static void func_153161_d(int program) { GL20.glUseProgram(program); }
    public static int func_153195_b(int type) { return GL20.glCreateShader(type); }
    public static void func_153180_a(int shader) { GL20.glDeleteShader(shader); }
    public static void func_153169_a(int shader, ByteBuffer source) { GL20.glShaderSource(shader, source); }
    public static void func_153170_c(int shader) { GL20.glCompileShader(shader); }
    public static String func_153158_d(int shader, int maxLength) { return GL20.glGetShaderInfoLog(shader, maxLength); }
}
