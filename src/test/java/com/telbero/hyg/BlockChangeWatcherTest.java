/*
 * Checks which cached grass chunks the block-change listener marks dirty. Each case runs one
 * frame, makes one change, then reads the dirty flags from the grass renderer's chunk cache. Block
 * edits go through the world. The other calls are made straight on the listener, which is read
 * from BlockChangeWatcher's static field by reflection.
 */
package com.telbero.hyg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IWorldEventListener;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Which chunks a block, light or range update marks for a rebuild. */
class BlockChangeWatcherTest {
    private WorldClient world;

    @BeforeEach
    void start() {
        // Six frames load and build the chunks around the origin, so each case finds them cached
        // before it changes anything.
        world = Game.start();
        Game.frames(6);
    }

    @AfterEach
    void reset() {
        Game.reset();
    }

    /** The cached chunks marked dirty by a change made right after a frame. */
    private static Set<String> marked(Runnable change) {
        // The frame runs before the change, so the flags read below come from this change and not
        // from marks left by earlier steps.
        Main.frame();
        change.run();
        Set<String> out = new HashSet<>();
        // Keys are "chunkX,chunkZ" strings in a set, so a case compares chunks without caring
        // about their order.
        for (AbstractVegetationRenderer.VegetationChunk c : VegetationPipeline.GRASS.chunkCache.values())
            if (c.dirty) out.add(c.chunkX + "," + c.chunkZ);
        return out;
    }

    private static Set<String> chunks(String... keys) {
        return new HashSet<>(Arrays.asList(keys));
    }

    private Runnable stone(int x, int y, int z) {
        return () -> world.setBlockState(new BlockPos(x, y, z), Blocks.STONE.getDefaultState());
    }

    @Test
    void aChangeOnABorderAlsoMarksTheChunkAcrossItButNotTheDiagonal() {
        // Block 8, 8 lies inside chunk 0,0 and touches no border, so only that chunk is marked.
        assertEquals(chunks("0,0"), marked(stone(8, 64, 8)));
        // x 16 is the first column of chunk 1 (16 >> 4 = 1), so the chunk across its -X border,
        // 0,0, is marked too.
        assertEquals(chunks("1,0", "0,0"), marked(stone(16, 64, 5)));
        // Block 31, 31 is the corner column of chunk 1,1. It marks the +X and +Z neighbours, 2,1
        // and 1,2, but not the diagonal 2,2.
        assertEquals(chunks("1,1", "2,1", "1,2"), marked(stone(31, 64, 31)));
        // Block -1, -1 floors to chunk -1,-1 and sits on its +X and +Z edges, so 0,-1 and -1,0 are
        // marked but 0,0 is not.
        assertEquals(chunks("-1,-1", "0,-1", "-1,0"), marked(stone(-1, 64, -1)));
    }

    @Test
    void lightAndRangeUpdatesMarkTheirChunksWhileOtherWorldsAndUnchangedStatesDoNot() throws ReflectiveOperationException {
        Field field = BlockChangeWatcher.class.getDeclaredField("listener");
        field.setAccessible(true);
        IWorldEventListener listener = (IWorldEventListener) field.get(null);
        // func_174959_b with a single position at 8, 70, 8 marks only that position's chunk.
        assertEquals(chunks("0,0"), marked(() -> listener.func_174959_b(new BlockPos(8, 70, 8))));
        // The box from 14 to 17 on x and z crosses the 16 border on both axes, so the four chunks
        // it overlaps are marked.
        assertEquals(chunks("0,0", "1,0", "0,1", "1,1"), marked(() -> listener.func_147585_a(14, 0, 14, 17, 255, 17)));
        // Writing grass here marks no chunk, unlike the stone case above.
        assertEquals(chunks(), marked(() -> world.setBlockState(new BlockPos(8, 64, 8), Blocks.GRASS.getDefaultState())));
        // A change reported for a different WorldClient marks nothing, even though grass to stone
        // is a real change of state.
        assertEquals(chunks(), marked(() -> listener.func_184376_a(new WorldClient(), new BlockPos(8, 64, 8),
                Blocks.GRASS.getDefaultState(), Blocks.STONE.getDefaultState(), 3)));
    }
}
