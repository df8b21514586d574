// Stand-in for the game host (Minecraft 1.21.1): the vanilla block tags the mods name, with their vanilla members.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private static final Map<TagKey<Block>, Set<String>> MEMBERS = new HashMap<>();
    public static final TagKey<Block> ICE = create("ice", "ice", "packed_ice", "blue_ice", "frosted_ice");

    private BlockTags() {
    }

    private static TagKey<Block> create(String name, String... members) {
        TagKey<Block> t = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
        MEMBERS.put(t, Set.of(members));
        return t;
    }

    /** Whether a block is in a tag (a vanilla block by its id). */
    public static boolean contains(TagKey<Block> tag, Block block) {
        Set<String> m = MEMBERS.get(tag);
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        return m != null && id != null && id.getNamespace().equals("minecraft") && m.contains(id.getPath());
    }
}
