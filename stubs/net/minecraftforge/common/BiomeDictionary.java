/* Stand-in for Forge 1.12.2's BiomeDictionary (not Forge): the type of each of the stand-in's biomes. */
package net.minecraftforge.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.biome.Biome;

public class BiomeDictionary {
    private static final Map<Biome, Type> TYPES = new HashMap<>();

    static {
        TYPES.put(Biome.SWAMP, Type.SWAMP);
        TYPES.put(Biome.RIVER, Type.RIVER);
        TYPES.put(Biome.JUNGLE, Type.JUNGLE);
    }

    public static boolean hasType(Biome biome, Type type) {
        return TYPES.get(biome) == type;
    }

    public enum Type {
        SWAMP, RIVER, JUNGLE
    }
}
