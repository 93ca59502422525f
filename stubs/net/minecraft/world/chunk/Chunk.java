/* Stand-in for Minecraft 1.12.2's Chunk (not the game): 16 sections of block states, a biome per column. */
package net.minecraft.world.chunk;

import java.util.Arrays;

import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;

public class Chunk {
    /** The empty section: a slot holding it has no blocks. */
    public static final ExtendedBlockStorage field_186036_a = null;

    public final int field_76635_g, field_76647_h;
    private final ExtendedBlockStorage[] sections = new ExtendedBlockStorage[16];
    private final Biome[] biomes = new Biome[256];

    /** Host part: an empty chunk of one biome. */
    public Chunk(int cx, int cz, Biome biome) {
        field_76635_g = cx;
        field_76647_h = cz;
        Arrays.fill(biomes, biome);
    }

    public ExtendedBlockStorage[] func_76587_i() {
        return sections;
    }

    /** Block state at chunk-local x, z and world y; air outside 0..255. */
    public IBlockState func_186032_a(int x, int y, int z) {
        if (y < 0 || y > 255 || sections[y >> 4] == field_186036_a) return Blocks.field_150350_a.getDefaultState();
        return sections[y >> 4].func_177485_a(x, y & 15, z);
    }

    /** Base y of the highest non-empty section, 0 when all are empty. */
    public int func_76625_h() {
        for (int s = 15; s >= 0; s--)
            if (sections[s] != field_186036_a && !sections[s].func_76663_a()) return s << 4;
        return 0;
    }

    /** Host part: sets a block at chunk-local x, z and world y. */
    public void setBlockState(int x, int y, int z, IBlockState state) {
        if (sections[y >> 4] == field_186036_a) sections[y >> 4] = new ExtendedBlockStorage();
        sections[y >> 4].set(x, y & 15, z, state);
    }

    /** Host part: the biome of a column. */
    public Biome getBiome(int x, int z) {
        return biomes[z << 4 | x];
    }

    public void setBiome(int x, int z, Biome biome) {
        biomes[z << 4 | x] = biome;
    }
}
