/* Stand-in for Minecraft 1.12.2's leaves block (not the game). */
package net.minecraft.block;

import net.minecraft.block.material.Material;

public class BlockLeaves extends Block {
    public BlockLeaves(String name) {
        super(name, Material.LEAVES, false);
    }
}
