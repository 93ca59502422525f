/* Stand-in for Minecraft 1.12.2's local player (not the game). */
package net.minecraft.client.entity;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class EntityPlayerSP extends EntityPlayer {
    public EntityPlayerSP(World world, double x, double y, double z) {
        super(world, x, y, z);
    }
}
