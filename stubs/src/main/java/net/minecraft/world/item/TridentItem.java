// Stand-in for the game host (Minecraft 1.21.1): a trident.
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Properties p) {
        super(p);
    }
}
