package com.telbero.hyg;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.Loader;

import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;

/**
 * The game's stand-in as the tests start it: a Display under Xvfb, the mod loaded by Forge's
 * loader and the start's world; settings applied as the config screen does, restored by reset().
 */
final class Game {
    private static final Map<String, String> EDITED = new LinkedHashMap<>();
    static WorldClient world;

    private Game() {
    }

    static WorldClient start() {
        try {
            Main.openDisplay();
        } catch (LWJGLException e) {
            throw new IllegalStateException(e);
        }
        Loader.loadMod();
        return world = Main.buildWorld();
    }

    /** Unloads the world and puts back every setting changed since start. */
    static void reset() {
        post(new WorldEvent.Unload(world));
        List<String> old = new ArrayList<>();
        EDITED.forEach((k, v) -> old.add(k + "=" + v));
        EDITED.clear();
        if (!old.isEmpty()) Main.configure(Reference.MOD_ID, old.toArray(new String[0]));
    }

    static void configure(String... settings) {
        try {
            for (String s : settings) {
                String[] key = s.split("=", 2)[0].split("\\.");
                Object category = GrassConfig.class.getField(key[0]).get(null);
                Object v = category.getClass().getField(key[1]).get(category);
                EDITED.putIfAbsent(key[0] + "." + key[1], v instanceof String[] ? String.join(",", (String[]) v) : String.valueOf(v));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        Main.configure(Reference.MOD_ID, settings);
    }

    static void post(Object event) {
        MinecraftForge.EVENT_BUS.post(event);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) Main.frame();
    }

    /** The instances a renderer builds for one chunk. */
    static float[] build(AbstractVegetationRenderer r, World world, Chunk chunk) {
        FloatBuffer buf = BufferUtils.createFloatBuffer(4096 * r.getFloatsPerInstance());
        int n = r.buildChunk(world, chunk, buf, new AbstractVegetationRenderer.VegetationChunk(chunk.field_76635_g, chunk.field_76647_h));
        float[] out = new float[n * r.getFloatsPerInstance()];
        buf.flip();
        buf.get(out);
        return out;
    }

    /** Fills one layer of a chunk with a block. */
    static Chunk layer(Chunk chunk, int y, Block block) {
        for (int x = 0; x < 16; x++)
            for (int z = 0; z < 16; z++) chunk.setBlockState(x, y, z, block.getDefaultState());
        return chunk;
    }

    /** What a GL query (samples passed, primitives generated) counts while draw runs. */
    static int count(int target, Runnable draw) {
        int query = GL15.glGenQueries();
        GL15.glBeginQuery(target, query);
        draw.run();
        GL15.glEndQuery(target);
        int n = GL15.glGetQueryObjecti(query, GL15.GL_QUERY_RESULT);
        GL15.glDeleteQueries(query);
        return n;
    }

    static int samples(Runnable draw) {
        return count(GL15.GL_SAMPLES_PASSED, draw);
    }

    /** The primitives one frame draws. */
    static int primitives() {
        return count(GL30.GL_PRIMITIVES_GENERATED, Main::frame);
    }

    static AbstractVegetationRenderer.VegetationChunk chunk(AbstractVegetationRenderer r, int cx, int cz) {
        return r.chunkCache.get(ChunkPos.func_77272_a(cx, cz));
    }

    /** A chunk's instance buffer as the renderer uploaded it. */
    static float[] instances(AbstractVegetationRenderer r, AbstractVegetationRenderer.VegetationChunk c) {
        FloatBuffer buf = BufferUtils.createFloatBuffer(c.instanceCount * r.getFloatsPerInstance());
        if (c.instanceCount > 0) {
            OpenGlHelper.func_176072_g(OpenGlHelper.field_176089_P, c.vboId);
            GL15.glGetBufferSubData(GL15.GL_ARRAY_BUFFER, 0, buf);
            OpenGlHelper.func_176072_g(OpenGlHelper.field_176089_P, 0);
        }
        float[] out = new float[buf.capacity()];
        buf.get(out);
        return out;
    }

    /** Mean r + g + b (0..765) of the frame's pixels that are not the cleared sky. */
    static float vegetationLight() {
        FloatBuffer sky = BufferUtils.createFloatBuffer(16);
        GL11.glGetFloat(GL11.GL_COLOR_CLEAR_VALUE, sky);
        ByteBuffer px = BufferUtils.createByteBuffer(Main.WIDTH * Main.HEIGHT * 4);
        GL11.glReadPixels(0, 0, Main.WIDTH, Main.HEIGHT, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, px);
        long sum = 0;
        int n = 0;
        for (int i = 0; i < px.capacity(); i += 4) {
            int r = px.get(i) & 0xFF, g = px.get(i + 1) & 0xFF, b = px.get(i + 2) & 0xFF;
            if (Math.abs(r - sky.get(0) * 255) + Math.abs(g - sky.get(1) * 255) + Math.abs(b - sky.get(2) * 255) < 3) continue;
            sum += r + g + b;
            n++;
        }
        return sum / (float) Math.max(n, 1);
    }

    /** The trample map's texel (strength, push x, push z, y) over world column x, z. */
    static int[] trampled(int x, int z) {
        ByteBuffer px = BufferUtils.createByteBuffer(TrampleMap.MAP_SIZE * TrampleMap.MAP_SIZE * 4);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, TrampleMap.getTextureId());
        GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, px);
        GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
        int i = (Math.floorMod(z, TrampleMap.MAP_SIZE) * TrampleMap.MAP_SIZE + Math.floorMod(x, TrampleMap.MAP_SIZE)) * 4;
        return new int[] {px.get(i) & 0xFF, px.get(i + 1) & 0xFF, px.get(i + 2) & 0xFF, px.get(i + 3) & 0xFF};
    }
}
