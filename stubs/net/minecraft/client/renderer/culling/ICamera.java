/* Stand-in for Minecraft 1.12.2's camera culling interface (not the game). */
package net.minecraft.client.renderer.culling;

import net.minecraft.util.math.AxisAlignedBB;

public interface ICamera {
    /** True when the box lies at least partly inside the view. */
    boolean func_78546_a(AxisAlignedBB box);

    /** Sets the camera's world position; boxes are tested relative to it. */
    void func_78547_a(double x, double y, double z);
}
