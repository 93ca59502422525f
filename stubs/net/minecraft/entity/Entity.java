/* Stand-in for Minecraft 1.12.2's Entity (not the game): position, last tick's position, ground and size. */
package net.minecraft.entity;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class Entity {
    public final World world;
    /** Last tick's x, y, z. */
    public double field_70142_S, field_70137_T, field_70136_U;
    public double field_70165_t, field_70163_u, field_70161_v;
    /** On the ground. */
    public boolean field_70122_E = true;
    public float field_70130_N = 0.6F;
    /** Ticks existed. */
    public int field_70173_aa;

    /** Host part: an entity standing at x, y, z. */
    public Entity(World world, double x, double y, double z) {
        this.world = world;
        field_70142_S = field_70165_t = x;
        field_70137_T = field_70163_u = y;
        field_70136_U = field_70161_v = z;
    }

    /** Host part: one tick, ending at x, y, z. */
    public void moveTo(double x, double y, double z) {
        field_70142_S = field_70165_t;
        field_70137_T = field_70163_u;
        field_70136_U = field_70161_v;
        field_70165_t = x;
        field_70163_u = y;
        field_70161_v = z;
        field_70173_aa++;
    }

    public double func_70068_e(Entity other) {
        double dx = field_70165_t - other.field_70165_t, dy = field_70163_u - other.field_70163_u,
                dz = field_70161_v - other.field_70161_v;
        return dx * dx + dy * dy + dz * dz;
    }

    public BlockPos func_180425_c() {
        return new BlockPos((int) Math.floor(field_70165_t), (int) Math.floor(field_70163_u), (int) Math.floor(field_70161_v));
    }
}
