// Stand-in for the game host (Minecraft 1.21.1): a kind of status effect.
package net.minecraft.world.effect;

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
    public String getDescriptionId() { return "effect.minecraft." + id; }
    @Override public String toString() { return String.valueOf(id); }
}
