// Stand-in for the game host (Minecraft 1.21.1): a packet sent to a player (its toString is what the player sees).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
