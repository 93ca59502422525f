/*
 * Runs each job of the mod in the start's world, once the mod is loaded. Most tests set the config
 * through Game.configure and then run a few frames so the renderers rebuild. They check the result
 * in one of three ways: GL query counts (samples passed, primitives generated), the instance
 * buffers read back from chunk VBOs, or trample-map texels. reset() posts a world unload and
 * restores every edited setting, so each test starts from the same config.
 */
package com.telbero.hyg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import net.minecraft.block.BlockLeaves;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.chunk.Chunk;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.config.Config;
import net.minecraftforge.common.config.ConfigManager;
import net.minecraftforge.event.world.ChunkEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.client.event.ConfigChangedEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** One test a job of the mod, in the start's world: the mod loaded, its subscribers on the bus. */
class JobsTest {
    private static final AbstractVegetationRenderer GRASS = VegetationPipeline.GRASS, CATTAILS = VegetationPipeline.CATTAILS,
            VINES = VegetationPipeline.VINES;
    private WorldClient world;

    @BeforeEach
    void start() {
        world = Game.start();
    }

    @AfterEach
    void reset() {
        Game.reset();
    }

    /** The frame covers fewer samples once the setting is applied. */
    private static void assertDrawsLessOnce(String setting) {
        // The sample count covers one whole frame and stands for how much of the screen the
        // vegetation draws.
        int before = Game.samples(Main::frame);
        Game.configure(setting);
        // Six frames give the renderers time to reload and rebuild after the setting changes,
        // before the second count is taken.
        Game.frames(6);
        assertTrue(before > Game.samples(Main::frame), setting);
    }

    @Test
    void loadRegistersTheClientSubscribersThatEventsReach() throws ClassNotFoundException {
        // The set on the bus must be exactly these four classes. GrassConfig's nested EventHandler
        // class is looked up by its binary name.
        assertEquals(new HashSet<>(Arrays.asList(VegetationPipeline.class, TrampleMap.class, BlockChangeWatcher.class,
                Class.forName(GrassConfig.class.getName() + "$EventHandler"))),
                new HashSet<>(MinecraftForge.EVENT_BUS.registered));
        // Reading the static field back shows that configuring through Main reaches GrassConfig.
        Game.configure("grass.bladesPerBlock=12");
        assertEquals(12, GrassConfig.grass.bladesPerBlock);
    }

    @Test
    void realisticGrassCoversGrassBlocksWithRoomAbove() {
        Game.frames(6);
        // Chunk (0, -1): 16 x 16 grass blocks but the river's 4 rows of water.
        assertEquals(192, Game.chunk(GRASS, 0, -1).instanceCount);
        // More than half the window's pixels pass, so the grass fills most of the view.
        assertTrue(Game.samples(Main::frame) > Main.WIDTH * Main.HEIGHT / 2);
    }

    @Test
    void pixelStyleDrawsTuftsInsteadOfBlades() {
        Game.frames(6);
        int blades = Game.primitives();
        Game.configure("grass.renderStyle=1");
        Game.frames(6);
        int tufts = Game.primitives();
        // The renderer is still supported after the style switch, so the drop in primitives does
        // not come from a failed shader.
        assertTrue(GRASS.isSupported);
        assertTrue(tufts > 0 && tufts < blades / 2, tufts + " of " + blades);
    }

    @Test
    void cattailsStandInSwampAndRiverWater() {
        // Wind and trampling are off so that, in the sample count at the end, only the cattail
        // setting changes what is drawn.
        Game.configure("cattail.cattailDensity=1", "wind.strength=0", "grass.playerInteraction=false");
        Game.frames(6);
        int plants = 0;
        for (AbstractVegetationRenderer.VegetationChunk c : CATTAILS.chunkCache.values()) {
            float[] inst = Game.instances(CATTAILS, c);
            // Each cattail instance takes 8 floats: x in the chunk, y and z in the chunk come
            // first.
            for (int i = 0; i < inst.length; i += 8, plants++) {
                // chunkX << 4 gives the chunk's first block, so chunk -1 with x offset 3 gives
                // block -13.
                BlockPos pos = new BlockPos((c.chunkX << 4) + (int) inst[i], (int) inst[i + 1], (c.chunkZ << 4) + (int) inst[i + 2]);
                assertSame(Blocks.WATER, world.func_180495_p(pos).func_177230_c());
                assertNotSame(Biome.PLAINS, world.func_180494_b(pos));
            }
        }
        assertTrue(plants > 100, plants + " plants");
        assertDrawsLessOnce("cattail.enableCattails=false");
    }

    @Test
    void vinesHangUnderJungleLeavesThroughTheAirBelow() {
        Game.configure("wind.strength=0", "grass.playerInteraction=false");
        Game.frames(6);
        // Vine instances take 9 floats each, and index 3 holds the hanging length.
        float[] inst = Game.instances(VINES, Game.chunk(VINES, 1, 0));
        assertTrue(inst.length > 0);
        for (int i = 0; i < inst.length; i += 9) {
            // Chunk 1,0 starts at block x 16, z 0, so only x needs the chunk offset.
            assertTrue(world.func_180495_p(new BlockPos(16 + (int) inst[i], (int) inst[i + 1], (int) inst[i + 2])).func_177230_c() instanceof BlockLeaves);
            assertEquals(5, inst[i + 3]); // air from y 65 to 69
        }
        assertDrawsLessOnce("vine.enableVines=false");
    }

    @Test
    void walkingEntitiesPressTheTrampleMapThatBendsTheGrass() {
        Game.configure("wind.strength=0");
        Game.frames(20); // the walker goes from x -6.5 to -2.5 along z -12.5
        // Column -5, -13 lies on the walker's path. The texel's strength must be above 200, with y
        // 65 in its fourth byte.
        int[] texel = Game.trampled(-5, -13);
        assertTrue(texel[0] > 200);
        assertEquals(65, texel[3]);
        int bent = Game.samples(Main::frame);
        Game.configure("grass.playerInteraction=false");
        Game.frames(6);
        // Turning interaction off must change what the frame covers, so the bend shows on screen.
        assertNotEquals(bent, Game.samples(Main::frame));
    }

    @Test
    void windSwaysVegetationHarderInRainAndWeatherReachesTheShaders() throws InterruptedException {
        Game.configure("wind.strength=0", "grass.playerInteraction=false");
        Game.frames(6);
        int still = Game.samples(Main::frame);
        Thread.sleep(100);
        // With wind at 0, frames 100 ms apart cover the same samples, so nothing moves with time.
        assertEquals(still, Game.samples(Main::frame));
        Game.configure("wind.strength=1");
        Game.frames(6);
        int swaying = Game.samples(Main::frame);
        Thread.sleep(100);
        // At full wind strength the same two frames differ.
        assertNotEquals(swaying, Game.samples(Main::frame));

        float calm = FrameEnv.windStrength, dry = Game.vegetationLight();
        world.rain = 1;
        Main.frame();
        // Rain scales the wind by 1.7, within 2 %: a calm value of 0.5 must read between 0.84 and
        // 0.86.
        assertEquals(calm * 1.7F, FrameEnv.windStrength, calm * 0.02F);
        // Rain must darken the non-sky pixels by more than a fifth.
        assertTrue(Game.vegetationLight() < dry * 0.8F);
    }

    @Test
    void blockChangesRebuildTheirChunkAndUnloadClearsEverything() {
        Game.frames(20);
        // Block 3, -3 falls in chunk 0,-1 because -3 >> 4 is -1.
        world.setBlockState(new BlockPos(3, 64, -3), Blocks.STONE.getDefaultState());
        assertTrue(Game.chunk(GRASS, 0, -1).dirty);
        Game.frames(1);
        // The rebuild in the next frame counts one instance fewer than the 192 the start's world
        // gives this chunk.
        assertEquals(191, Game.chunk(GRASS, 0, -1).instanceCount);

        Game.post(new WorldEvent.Unload(world));
        // A world unload empties all three renderers' caches.
        assertTrue(GRASS.chunkCache.isEmpty() && CATTAILS.chunkCache.isEmpty() && VINES.chunkCache.isEmpty());
        world.field_72996_f.clear();
        Game.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        // With field_72996_f emptied and one tick, the mark the walker left at -5, -13 is gone.
        assertEquals(0, Game.trampled(-5, -13)[0]);
        Game.frames(6);
        world.setBlockState(new BlockPos(4, 64, -3), Blocks.STONE.getDefaultState());
        assertFalse(Game.chunk(GRASS, 0, -1).dirty); // the listener is detached
    }

    @Test
    void chunkUnloadFreesItsVegetationInEveryRenderer() {
        Game.frames(6);
        AbstractVegetationRenderer.VegetationChunk vines = Game.chunk(VINES, 1, 0);
        // A vboId other than -1 means the chunk holds a GL buffer. After the unload the same
        // object must read -1 again.
        assertNotEquals(-1, vines.vboId);
        Chunk chunk = world.func_72863_F().func_186026_b(1, 0);
        Game.post(new ChunkEvent.Unload(world, chunk));
        for (AbstractVegetationRenderer r : new AbstractVegetationRenderer[] {GRASS, CATTAILS, VINES})
            assertNull(Game.chunk(r, 1, 0));
        assertEquals(-1, vines.vboId);
    }

    @Test
    void configChangeReloadsWithTheNewSettingsAndIgnoresOtherMods() throws IOException, IllegalAccessException {
        Game.frames(6);
        int blades48 = Game.primitives();
        Game.configure("grass.bladesPerBlock=12");
        // A config change drops the cached chunks and the shader program, so everything is rebuilt
        // with the new values.
        assertTrue(GRASS.chunkCache.isEmpty() && GRASS.programId == -1);
        Game.frames(6);
        int blades12 = Game.primitives();
        // Going from 48 blades to 12 should cut primitives to about a quarter, so the check asks
        // for under half.
        assertTrue(blades12 < blades48 / 2, blades12 + " of " + blades48);

        ConfigManager.edit(Reference.MOD_ID, "grass.bladesPerBlock", "30");
        // The stored value becomes 30, but the event names another mod, so the field keeps 12 and
        // the cache is not cleared again.
        Game.post(new ConfigChangedEvent.OnConfigChangedEvent("othermod"));
        assertEquals(12, GrassConfig.grass.bladesPerBlock);
        assertFalse(GRASS.chunkCache.isEmpty());

        Properties lang = new Properties();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("assets/hyg/lang/en_us.lang")) {
            lang.load(in);
        }
        assertNotNull(lang.getProperty(GrassConfig.class.getAnnotation(Config.LangKey.class).value()));
        // Every field of every config category needs a LangKey that en_us.lang defines. A missing
        // annotation or key fails on that field's name.
        for (Field category : GrassConfig.class.getFields())
            for (Field f : category.get(null).getClass().getFields())
                assertNotNull(lang.getProperty(f.getAnnotation(Config.LangKey.class).value()), f.getName());
    }

    @Test
    void renderHookDrawsThePassAndTheFallbackSkipsIt() {
        Game.frames(6);
        // Drawing through the hook passes samples.
        assertTrue(Game.samples(() -> VegetationPipeline.renderFromHook(1)) > 0);
        // The first RenderWorldLastEvent right after a hook draw passes no samples. A second one,
        // with no hook call in between, does.
        assertEquals(0, Game.samples(() -> Game.post(new RenderWorldLastEvent(1))));
        assertTrue(Game.samples(() -> Game.post(new RenderWorldLastEvent(1))) > 0);
    }
}
