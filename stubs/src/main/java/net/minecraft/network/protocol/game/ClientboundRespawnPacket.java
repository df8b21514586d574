// Stand-in for the game host (Minecraft 1.21.1): the client makes its player again (same or other dimension).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundRespawnPacket(CommonPlayerSpawnInfo commonPlayerSpawnInfo, byte dataToKeep) implements Packet<ClientGamePacketListener> {
    public static final byte KEEP_ALL_DATA = 3;
}
