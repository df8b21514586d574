// Stand-in for the game host (Minecraft 1.21.1): a few vanilla enchantments and their tags, for a server's registries.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EnchantmentTags;

/**
 * Registers just five enchantments, with the game's max levels, by code; the game loads
 * enchantments from data.
 */
public final class Enchantments {
    public static MappedRegistry<Enchantment> bootstrap() {
        MappedRegistry<Enchantment> r = new MappedRegistry<>(Registries.ENCHANTMENT, null);
        Enchantment sharpness = add(r, "sharpness", new Enchantment(5, false));
        Enchantment efficiency = add(r, "efficiency", new Enchantment(5, false));
        Enchantment protection = add(r, "protection", new Enchantment(4, false));
        Enchantment unbreaking = add(r, "unbreaking", new Enchantment(3, false));
        Enchantment mending = add(r, "mending", new Enchantment(1, false));
        r.tag(EnchantmentTags.IN_ENCHANTING_TABLE, sharpness, efficiency, protection, unbreaking);
        r.tag(EnchantmentTags.ON_RANDOM_LOOT, sharpness, efficiency, protection, unbreaking, mending);
        return r;
    }

    private static Enchantment add(MappedRegistry<Enchantment> r, String id, Enchantment e) {
        r.add(ResourceLocation.withDefaultNamespace(id), e);
        return e;
    }
}
