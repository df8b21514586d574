// Stand-in for the game host (Minecraft 1.21.1): a particle showing an item.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStack stack;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack stack) {
        this.type = type;
        this.stack = stack;
    }

    public ItemStack getItem() { return stack; }
    @Override public ParticleType<ItemParticleOption> getType() { return type; }
}
