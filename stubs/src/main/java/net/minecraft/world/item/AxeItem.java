// Stand-in for the game host (Minecraft 1.21.1): an axe.
package net.minecraft.world.item;

public class AxeItem extends DiggerItem {
    public AxeItem(Tier tier, Properties p) {
        super(tier, p);
    }
}
