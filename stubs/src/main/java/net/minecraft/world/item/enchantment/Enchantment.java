// Stand-in for the game host (Minecraft 1.21.1): an enchantment (data-driven in the game; a few plain ones here).
package net.minecraft.world.item.enchantment;

public record Enchantment(int maxLevel, boolean forBooksOnly) {
    /** Its name (the game's data names it; the plain ones here have no name). */
    public net.minecraft.network.chat.Component description() { return net.minecraft.network.chat.Component.empty(); }
}
