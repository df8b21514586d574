// Stand-in for the game host (Minecraft 1.21.1): an item's rarity.
package net.minecraft.world.item;

public enum Rarity { COMMON, UNCOMMON, RARE, EPIC }
