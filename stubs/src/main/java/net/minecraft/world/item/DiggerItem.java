// Stand-in for the game host (Minecraft 1.21.1): a digging tool (pickaxe, axe, shovel, hoe).
package net.minecraft.world.item;

public class DiggerItem extends TieredItem {
    public DiggerItem(Tier tier, Properties p) {
        super(tier, p);
    }
}
