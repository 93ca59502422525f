package com.telbero.hyg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** One test a job of the mod, each through the mod as the game joins it. */
class JobsTest {

    @BeforeAll
    static void start() {
        Game.start();
    }

    @Test
    void loadRegistersTheClientSubscribersThatEventsReach() throws ClassNotFoundException {
        assertEquals(new HashSet<>(Arrays.asList(VegetationPipeline.class, TrampleMap.class, BlockChangeWatcher.class,
                Class.forName(GrassConfig.class.getName() + "$EventHandler"))),
                new HashSet<>(MinecraftForge.EVENT_BUS.registered));
        Game.configure("grass.bladesPerBlock=12");
        assertEquals(12, GrassConfig.grass.bladesPerBlock);
        Game.configure("grass.bladesPerBlock=48");
    }
}
