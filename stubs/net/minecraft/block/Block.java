/* Stand-in for Minecraft 1.12.2's Block (not the game): a named block type with a material and one state. */
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

public class Block {
    private final ResourceLocation name;
    private final IBlockState state;

    /** Host part: a block registered under its name; opaque for a full solid cube. */
    public Block(String name, Material material, boolean opaque) {
        this.name = new ResourceLocation(name);
        Block block = this;
        state = new IBlockState() {
            public Block func_177230_c() { return block; }
            public Material func_185904_a() { return material; }
            public boolean func_185914_p() { return opaque; }
        };
        ForgeRegistries.BLOCKS.register(this);
    }

    public ResourceLocation getRegistryName() {
        return name;
    }

    /** Host part: the block's state. */
    public IBlockState getDefaultState() {
        return state;
    }
}
