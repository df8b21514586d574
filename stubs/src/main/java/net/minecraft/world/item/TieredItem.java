// Stand-in for the game host (Minecraft 1.21.1): an item made of a tool material.
package net.minecraft.world.item;

public class TieredItem extends Item {
    private final Tier tier;

    public TieredItem(Tier tier, Properties p) {
        super(p.durability(tier.getUses()));
        this.tier = tier;
    }
}
