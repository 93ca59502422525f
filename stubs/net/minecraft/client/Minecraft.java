/* Stand-in for Minecraft 1.12.2's game instance (not the game): holds what the mod reads. */
package net.minecraft.client;

import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.Entity;
import net.minecraft.profiler.Profiler;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public WorldClient field_71441_e;
    public EntityPlayerSP field_71439_g;
    public final Profiler field_71424_I = new Profiler();
    public final EntityRenderer field_71460_t = new EntityRenderer();
    public final GameSettings field_71474_y = new GameSettings();
    /** Display height in pixels. */
    public int field_71440_d = 1;

    /** Host part: the entity the camera views from, and the pause state. */
    public Entity renderViewEntity;
    public boolean paused;

    public static Minecraft func_71410_x() {
        return INSTANCE;
    }

    public Entity func_175606_aa() {
        return renderViewEntity;
    }

    public boolean func_147113_T() {
        return paused;
    }
}
