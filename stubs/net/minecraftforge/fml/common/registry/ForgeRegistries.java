/* Stand-in for Forge 1.12.2's registries (not Forge): the blocks by name. */
package net.minecraftforge.fml.common.registry;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.util.ResourceLocation;

public class ForgeRegistries {
    public static final Registry BLOCKS = new Registry();

    public static class Registry {
        private final Map<ResourceLocation, Block> blocks = new HashMap<>();

        /** Host part: a new block registers itself by its name. */
        public void register(Block block) {
            blocks.put(block.getRegistryName(), block);
        }

        /** The registered block, or air for an unknown name. */
        public Block getValue(ResourceLocation name) {
            Block air = Blocks.field_150350_a; // the game's blocks are registered by now
            return blocks.getOrDefault(name, air);
        }
    }
}
