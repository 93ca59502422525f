/* Stand-in for Minecraft 1.12.2's Biome (not the game): a name with grass and foliage colours. */
package net.minecraft.world.biome;

public class Biome {
    /** Host part: the biomes the start and the tests build with. */
    public static final Biome PLAINS = new Biome("plains", 0x7FB24A, 0x5FA040);
    public static final Biome SWAMP = new Biome("swamp", 0x6A7A3A, 0x4A6E34);
    public static final Biome RIVER = new Biome("river", 0x84B86A, 0x5FA040);
    public static final Biome JUNGLE = new Biome("jungle", 0x5ACB3A, 0x2EB318);

    public final String name;
    public final int grassColor, foliageColor;

    public Biome(String name, int grassColor, int foliageColor) {
        this.name = name;
        this.grassColor = grassColor;
        this.foliageColor = foliageColor;
    }
}
