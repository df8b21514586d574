// Stand-in for the game host (Minecraft 1.21.1): a kind of status effect.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class MobEffect {
    private final String id;
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) {
        this(null, category, color);
    }

    MobEffect(String id, MobEffectCategory category, int color) {
        this.id = id;
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() { return category; }
    public int getColor() { return color; }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.MOB_EFFECT.getKey(this);
        // Here an unregistered effect gives "effect.unregistered" and slashes in the path stay,
        // while the game gives "effect.unregistered_sadface" and turns slashes into dots.
        return id == null ? "effect.unregistered" : "effect." + id.getNamespace() + "." + id.getPath();
    }

    @Override public String toString() { return String.valueOf(id); }

    public Component getDisplayName() { return Component.translatable(getDescriptionId()); }
}
