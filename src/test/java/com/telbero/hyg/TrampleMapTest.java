/*
 * Drives the trample map one client tick at a time by posting end-phase tick events. Each test
 * places its own entities in the world's cleared field_72996_f, then reads texels back from the
 * map's texture. The tests cover which entities press, what a press writes, how marks fade over
 * the recovery time, and how marks clear when trampling is turned off.
 */
package com.telbero.hyg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.entity.Entity;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Stamping, fading and clearing of the trample map, tick by tick. */
class TrampleMapTest {
    private WorldClient world;

    @BeforeEach
    void start() {
        world = Game.start();
        // The list is emptied so only the entities a test adds can press the map.
        world.field_72996_f.clear();
    }

    @AfterEach
    void reset() {
        Game.reset();
    }

    private static void tick(int n) {
        for (int i = 0; i < n; i++) Game.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    private Entity add(double x, double y, double z) {
        Entity e = new Entity(world, x, y, z);
        world.field_72996_f.add(e);
        return e;
    }

    @Test
    void movingEntitiesPressEachTickStandingOnesOneTickIn32() {
        Entity standing = add(0.5, 65, 0.5), walking = add(10.5, 65, 0.5), flying = add(20.5, 65, 0.5), far = add(100.5, 65, 0.5);
        flying.field_70122_E = false;
        // With field_70173_aa at 1, the standing entity leaves no mark this tick. At 32 and 64 it
        // presses.
        standing.field_70173_aa = 1;
        walking.moveTo(10.7, 65, 0.5);
        flying.moveTo(20.7, 65, 0.5);
        far.moveTo(100.7, 65, 0.5);
        tick(1);
        assertEquals(0, Game.trampled(0, 0)[0]);
        // Moving 0.2 blocks presses its column at full strength.
        assertEquals(255, Game.trampled(10, 0)[0]);
        // The entity with field_70122_E false leaves no mark, and neither does the one at x 100.
        assertEquals(0, Game.trampled(20, 0)[0]);
        assertEquals(0, Game.trampled(100, 0)[0]);
        standing.field_70173_aa = 32;
        tick(1);
        // A standing press writes strength 200, 128 in both push bytes and its y, 65.
        assertArrayEquals(new int[] {200, 128, 128, 65}, Game.trampled(0, 0));
        // A press at another height clears the old trace first.
        standing.field_70163_u = 70;
        standing.field_70173_aa = 64;
        tick(1);
        // The new press at y 70 replaces the old trace, so the texel holds 70, not 65.
        assertArrayEquals(new int[] {200, 128, 128, 70}, Game.trampled(0, 0));
    }

    @Test
    void marksFadeOverTheRecoveryTimeAndClearWhenTramplingIsTurnedOff() {
        Game.configure("trample.recoveryTimeSeconds=1");
        add(0.5, 65, 0.5).moveTo(0.7, 65, 0.5);
        tick(1);
        world.field_72996_f.clear();
        tick(10);
        int half = Game.trampled(0, 0)[0];
        // Ten ticks are half of one second at twenty ticks a second, so the 255 mark should have
        // faded to between 100 and 150.
        assertTrue(half > 100 && half < 150, "after half the time: " + half);
        tick(10);
        assertEquals(0, Game.trampled(0, 0)[0]);

        add(0.5, 65, 0.5).moveTo(0.7, 65, 0.5);
        tick(1);
        Game.configure("trample.enableTrampling=false");
        tick(1);
        // Turning trampling off clears a fresh mark within one tick.
        assertEquals(0, Game.trampled(0, 0)[0]);
    }
}
