/*
 * Stand-in for Minecraft 1.12.2's client start (not the game): opens a Display, loads the mod
 * through the stand-in's loader, builds a small client world, runs frames and saves the last one.
 * It draws no terrain itself: only what the mod draws on RenderWorldLastEvent appears.
 *
 * Usage: Main <out.png> <frames> [category.key=value ...]
 */
package net.minecraft.client.main;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;

import javax.imageio.ImageIO;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.Entity;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.chunk.Chunk;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.config.ConfigManager;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.client.event.ConfigChangedEvent;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

public final class Main {
    public static final int WIDTH = 854, HEIGHT = 480, GROUND = 64;
    private static final float EYE_HEIGHT = 1.62F, FOV = 70, YAW = 170, PITCH = 30;
    /** The entity that walks back and forth over the grass. */
    public static Entity walker;

    private Main() {
    }

    public static void main(String[] args) throws LWJGLException, IOException {
        openDisplay();
        String modid = Loader.loadMod().getClass().getAnnotation(Mod.class).modid();
        if (args.length > 2) configure(modid, Arrays.copyOfRange(args, 2, args.length));
        WorldClient world = buildWorld();
        int frames = Integer.parseInt(args[1]);
        for (int i = 0; i < frames; i++) {
            frame();
            if (i == frames - 1) savePng(new File(args[0]));
            Display.update();
        }
        MinecraftForge.EVENT_BUS.post(new WorldEvent.Unload(world));
        Display.destroy();
    }

    /** Opens the Display (once) with a perspective projection and the game's kind of linear fog. */
    public static void openDisplay() throws LWJGLException {
        if (Display.isCreated()) return;
        Display.setDisplayMode(new DisplayMode(WIDTH, HEIGHT));
        Display.create();
        Minecraft mc = Minecraft.func_71410_x();
        mc.field_71440_d = HEIGHT;
        float near = 0.05F, far = 256, h = near * (float) Math.tan(Math.toRadians(FOV / 2)), w = h * WIDTH / HEIGHT;
        GL11.glViewport(0, 0, WIDTH, HEIGHT);
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        GL11.glFrustum(-w, w, -h, h, near, far);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        float fogEnd = mc.field_71474_y.field_151451_c * 16;
        GL11.glFogi(GL11.GL_FOG_MODE, GL11.GL_LINEAR);
        GL11.glFogf(GL11.GL_FOG_START, fogEnd * 0.75F);
        GL11.glFogf(GL11.GL_FOG_END, fogEnd);
    }

    /** Applies category.key=value settings as the config screen does: edits, then OnConfigChangedEvent. */
    public static void configure(String modid, String... settings) {
        for (String setting : settings) {
            String[] kv = setting.split("=", 2);
            ConfigManager.edit(modid, kv[0], kv[1]);
        }
        MinecraftForge.EVENT_BUS.post(new ConfigChangedEvent.OnConfigChangedEvent(modid));
    }

    /**
     * Builds the client world, 7 x 7 chunks around the origin with the ground at y 64: plains
     * grass, a river strip and a swamp pond (water over dirt), a jungle chunk with a leaf canopy
     * over open air, a stone pillar; the player on it looking south over the scene, and a walking
     * entity. Posts WorldEvent.Load.
     */
    public static WorldClient buildWorld() {
        WorldClient world = new WorldClient();
        for (int cx = -3; cx <= 3; cx++)
            for (int cz = -3; cz <= 3; cz++)
                world.addChunk(new Chunk(cx, cz, cx == 1 && cz == 0 ? Biome.JUNGLE : Biome.PLAINS));
        for (int x = -48; x < 64; x++)
            for (int z = -48; z < 64; z++) {
                boolean river = z >= -8 && z <= -5, pond = (x + 15) * (x + 15) + (z - 5) * (z - 5) < 40;
                Chunk chunk = world.func_72863_F().func_186026_b(x >> 4, z >> 4);
                if (river) chunk.setBiome(x & 15, z & 15, Biome.RIVER);
                if (x >= -24 && x <= -6 && z >= -3 && z <= 13) chunk.setBiome(x & 15, z & 15, Biome.SWAMP);
                for (int y = GROUND - 8; y < GROUND; y++) set(world, x, y, z, y < GROUND - 3 ? Blocks.STONE : Blocks.DIRT);
                boolean stone = x >= -4 && x <= -1 && z >= -20 && z <= -17;
                set(world, x, GROUND, z, river || pond ? Blocks.WATER : stone ? Blocks.STONE : Blocks.GRASS);
                for (int y = GROUND + 1; stone && y < GROUND + 5; y++) set(world, x, y, z, Blocks.STONE);
                if (x >= 17 && x <= 30 && z >= 1 && z <= 14) set(world, x, GROUND + 6, z, Blocks.LEAVES);
            }
        EntityPlayerSP player = new EntityPlayerSP(world, -2.5, GROUND + 5, -18.5);
        walker = new Entity(world, -6.5, GROUND + 1, -12.5);
        world.field_72996_f.add(player);
        world.field_72996_f.add(walker);
        Minecraft mc = Minecraft.func_71410_x();
        mc.field_71441_e = world;
        mc.field_71439_g = player;
        mc.renderViewEntity = player;
        MinecraftForge.EVENT_BUS.post(new WorldEvent.Load(world));
        return world;
    }

    private static void set(World world, int x, int y, int z, Block block) {
        world.setBlockState(new BlockPos(x, y, z), block.getDefaultState());
    }

    /**
     * One tick and one frame: entities moved (the walker paces 16 blocks along x), ClientTickEvent
     * END, the sky cleared, the camera set at the view entity's eye, then RenderWorldLastEvent.
     */
    public static void frame() {
        Minecraft mc = Minecraft.func_71410_x();
        World world = mc.field_71441_e;
        world.time++;
        for (Entity e : world.field_72996_f) {
            double x = e.field_70165_t;
            if (e == walker) x = -6.5 + 16 - Math.abs(16 - (e.field_70173_aa + 1) * 0.2 % 32);
            e.moveTo(x, e.field_70163_u, e.field_70161_v);
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));

        Vec3d sky = world.func_72833_a(mc.func_175606_aa(), 1);
        FloatBuffer fog = BufferUtils.createFloatBuffer(4);
        fog.put((float) sky.field_72450_a).put((float) sky.field_72448_b).put((float) sky.field_72449_c).put(1).flip();
        GL11.glFog(GL11.GL_FOG_COLOR, fog);
        GL11.glClearColor((float) sky.field_72450_a, (float) sky.field_72448_b, (float) sky.field_72449_c, 1);
        GL11.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
        GL11.glLoadIdentity();
        GL11.glRotatef(PITCH, 1, 0, 0);
        GL11.glRotatef(YAW, 0, 1, 0);
        GL11.glTranslatef(0, -EYE_HEIGHT, 0);
        MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(1));
    }

    /** Saves the frame being drawn as a PNG. */
    public static void savePng(File out) throws IOException {
        ByteBuffer px = BufferUtils.createByteBuffer(WIDTH * HEIGHT * 4);
        GL11.glReadPixels(0, 0, WIDTH, HEIGHT, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, px);
        BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < HEIGHT; y++)
            for (int x = 0; x < WIDTH; x++) {
                int i = ((HEIGHT - 1 - y) * WIDTH + x) * 4;
                img.setRGB(x, y, (px.get(i) & 0xFF) << 16 | (px.get(i + 1) & 0xFF) << 8 | px.get(i + 2) & 0xFF);
            }
        ImageIO.write(img, "png", out);
    }
}
