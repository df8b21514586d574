// Stand-in for the game host (Minecraft 1.21.1): an enchantment (data-driven in the game; a few plain ones here).
package net.minecraft.world.item.enchantment;

public record Enchantment(int maxLevel, boolean forBooksOnly) {
}
