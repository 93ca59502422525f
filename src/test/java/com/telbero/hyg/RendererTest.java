/*
 * Exercises the shared vegetation renderer through the grass pipeline and throwaway cattail
 * renderers. It covers freeing chunks outside the disposal ring, the per-frame build budget,
 * frustum culling, LOD and shader load failures. Each test starts the game and resets settings
 * afterwards, and most compare GL primitive counts before and after a setting change.
 */
package com.telbero.hyg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The shared renderer: disposal ring, build budget, culling, LOD and shader failures. */
class RendererTest {
    private static final AbstractVegetationRenderer GRASS = VegetationPipeline.GRASS;

    @BeforeEach
    void start() {
        Game.start();
    }

    @AfterEach
    void reset() {
        Game.reset();
    }

    @Test
    void chunksPastTheDisposalRingAreFreedAndThoseInsideItKept() {
        Game.frames(10);
        AbstractVegetationRenderer.VegetationChunk kept = Game.chunk(GRASS, -1, -2), freed = Game.chunk(GRASS, -2, -2);
        // Ten frames build both chunks before the player moves.
        assertTrue(kept.built && freed.built);
        Minecraft.func_71410_x().field_71439_g.field_70165_t = 7 * 16 + 8.5; // radius 5 chunks, ring 8
        Main.frame();
        // The kept chunk is the same object and is still built, so moving did not rebuild it.
        assertSame(kept, Game.chunk(GRASS, -1, -2));
        assertTrue(kept.built);
        assertNull(Game.chunk(GRASS, -2, -2));
        // The freed chunk leaves the cache, and the object still held here has its VBO reset to
        // -1.
        assertEquals(-1, freed.vboId);
    }

    @Test
    void atMostTheBudgetIsBuiltAFrameNearestFirst() {
        Game.configure("performance.chunkBuildsPerFrame=2");
        Main.frame();
        List<AbstractVegetationRenderer.VegetationChunk> built = new ArrayList<>(), waiting = new ArrayList<>();
        for (AbstractVegetationRenderer.VegetationChunk c : GRASS.chunkCache.values())
            if (c.built) built.add(c);
            else if (Math.abs(c.chunkX) <= 2 && Math.abs(c.chunkZ) <= 2) waiting.add(c); // its neighbours are loaded
        // After one frame at a budget of 2, exactly two chunks are built.
        assertEquals(2, built.size());
        for (AbstractVegetationRenderer.VegetationChunk b : built)
            for (AbstractVegetationRenderer.VegetationChunk w : waiting) assertTrue(b.nearDist <= w.nearDist);
    }

    @Test
    void frustumCullingSkipsChunksOutOfViewButStillBuildsThem() {
        Game.frames(10);
        int culled = Game.primitives();
        AbstractVegetationRenderer.VegetationChunk west = Game.chunk(GRASS, -2, -2); // beside and behind the camera
        // The culled chunk is still built and holds instances, so culling only skips drawing it.
        assertTrue(west.built && west.instanceCount > 0);
        Game.configure("grass.enableFrustumCulling=false");
        Game.frames(10);
        assertTrue(culled < Game.primitives());
    }

    @Test
    void fewerElementsAreDrawnWithDistance() {
        Game.frames(10);
        int lod = Game.primitives();
        Game.configure("grass.lodBias=4");
        Game.frames(10);
        // Raising lodBias to 4 draws more primitives, so distance drops fewer elements.
        assertTrue(lod < Game.primitives());
    }

    @Test
    void aMissingOrBrokenShaderIsLoggedOnceAndTriedAgainOnlyOnReload() throws IOException {
        // Each case pairs a shader name with the log line its failure must produce. The include
        // case fails on a file the shader pulls in.
        String[][] cases = {{"missing", "Shader not found: assets/hyg/shaders/missing.vert"},
                {"broken_include", "Shader not found: assets/hyg/shaders/absent.glsl"},
                {"broken", "Shader compile error (assets/hyg/shaders/broken.vert)"}};
        for (String[] c : cases) {
            AbstractVegetationRenderer r = new CattailRenderer() {
                @Override
                protected String getShaderName() {
                    return c[0];
                }
            };
            r.render(null);
            r.render(null);
            // Two renders log the failure only once.
            assertEquals(1, logged(c[1]));
            r.reload();
            r.render(null);
            // A reload clears the failure, so the next render tries again and logs a second time.
            assertEquals(2, logged(c[1]));
            assertFalse(r.isSupported);
        }
    }

    private static int logged(String message) throws IOException {
        // The log file's path comes from a system property, and the whole file is read on every
        // call.
        String log = new String(Files.readAllBytes(Paths.get(System.getProperty("org.apache.logging.log4j.simplelog.logFile"))),
                StandardCharsets.UTF_8);
        // Pattern.quote keeps the parentheses literal, and limit -1 keeps trailing empty pieces. A
        // message that appears twice, even at the very end, splits into 3 pieces and counts as 2.
        return log.split(Pattern.quote(message), -1).length - 1;
    }
}
