// Stand-in for the game host (Minecraft 1.21.1): the client's side of the game connection.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
