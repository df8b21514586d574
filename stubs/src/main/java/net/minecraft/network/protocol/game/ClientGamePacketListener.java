// Stand-in for the game host (Minecraft 1.21.1): the client side of the game connection, what server packets go to.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
