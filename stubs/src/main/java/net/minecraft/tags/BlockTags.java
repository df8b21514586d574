// Stand-in for the game host (Minecraft 1.21.1): the vanilla block tags the mods name, with their vanilla members.
package net.minecraft.tags;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> ICE = create("ice", "ice", "packed_ice", "blue_ice", "frosted_ice");

    private BlockTags() {
    }

    /** The tag, filled in the block registry's tag data with those of its vanilla members that are registered. */
    private static TagKey<Block> create(String name, String... members) {
        TagKey<Block> t = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
        MappedRegistry<Block> blocks = (MappedRegistry<Block>) BuiltInRegistries.BLOCK;
        for (String m : members) {
            ResourceLocation id = ResourceLocation.withDefaultNamespace(m);
            if (blocks.containsKey(id)) blocks.tag(t, blocks.get(id));
        }
        return t;
    }
}
