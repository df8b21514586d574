// Stand-in for the game host (Minecraft 1.21.1): the vanilla potions the mods name.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public final class Potions {
    public static final Holder<Potion> WATER = Holder.direct(new Potion("water"));
    public static final Holder<Potion> REGENERATION = Holder.direct(new Potion("regeneration", new MobEffectInstance(MobEffects.REGENERATION, 900)));

    private Potions() {
    }
}
