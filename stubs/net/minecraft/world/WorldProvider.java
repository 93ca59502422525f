/* Stand-in for Minecraft 1.12.2's WorldProvider (not the game). */
package net.minecraft.world;

public class WorldProvider {
    /** Host part: whether this dimension has sky light. */
    public boolean hasSkyLight = true;

    public boolean func_191066_m() {
        return hasSkyLight;
    }
}
