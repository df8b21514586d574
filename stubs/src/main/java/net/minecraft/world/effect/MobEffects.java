// Stand-in for the game host (Minecraft 1.21.1): the vanilla effects the mods name.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    private MobEffects() {
    }

    public static final Holder<MobEffect> REGENERATION = register("regeneration", MobEffectCategory.BENEFICIAL, 0xCD5CAB);
    public static final Holder<MobEffect> INVISIBILITY = register("invisibility", MobEffectCategory.BENEFICIAL, 0xF6F6F6);

    private static Holder<MobEffect> register(String id, MobEffectCategory category, int color) {
        return Holder.direct(new MobEffect(category, color) { });
    }
}
