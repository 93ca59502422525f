/* Stand-in for Forge 1.12.2's world events (not Forge). */
package net.minecraftforge.event.world;

import net.minecraft.world.World;

/**
 * Only Load and Unload here; Forge also has Save, among others.
 */
public class WorldEvent {
    private final World world;

    public WorldEvent(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }

    public static class Load extends WorldEvent {
        public Load(World world) {
            super(world);
        }
    }

    public static class Unload extends WorldEvent {
        public Unload(World world) {
            super(world);
        }
    }
}
