// Stand-in for the game host (Minecraft 1.21.1): random enchanting (one enchantment from the allowed set, its level from the cost).
package net.minecraft.world.item.enchantment;

import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class EnchantmentHelper {
    public static ItemStack enchantItem(RandomSource random, ItemStack stack, int level, RegistryAccess registries,
                                        Optional<? extends HolderSet<Enchantment>> options) {
        if (options.isEmpty() || options.get().size() == 0) return stack;
        Holder<Enchantment> e = options.get().get(random.nextInt(options.get().size()));
        ItemStack out = stack.is(Items.BOOK) ? new ItemStack(Items.ENCHANTED_BOOK) : stack;
        out.enchant(e, Math.max(1, Math.min(e.value().maxLevel(), level / 8)));
        return out;
    }

    /** The weapon's enchantments act after a hit (none here). */
    public static void doPostAttackEffects(net.minecraft.server.level.ServerLevel level, net.minecraft.world.entity.Entity target,
                                           net.minecraft.world.damagesource.DamageSource source) { }
}
