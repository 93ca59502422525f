/* Stand-in for Minecraft 1.12.2's game settings (not the game). */
package net.minecraft.client.settings;

public class GameSettings {
    /** Render distance in chunks. */
    public int field_151451_c = 6;
}
