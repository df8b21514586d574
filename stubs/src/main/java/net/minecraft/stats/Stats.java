// Stand-in for the game host (Minecraft 1.21.1): the vanilla statistics the mods award.
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> ITEM_USED = new StatType<>();

    private Stats() {
    }
}
