// Stand-in for the game host (Minecraft 1.21.1): a hand.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
