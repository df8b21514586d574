// Stand-in for the game host (NeoForge 21.1): sends payloads between the client and the integrated server.
package net.neoforged.neoforge.network;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import standin.Host;
import standin.Network;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Network.toServer(payload);
        for (CustomPacketPayload p : payloads) Network.toServer(p);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Network.toClient(player, payload);
        for (CustomPacketPayload p : payloads) Network.toClient(player, p);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (Host.get().server == null) return;
        for (ServerPlayer sp : Host.get().server.getPlayerList().getPlayers()) sendToPlayer(sp, payload, payloads);
    }

    /** Every player of the level within the radius of the point, except the excluded one. */
    public static void sendToPlayersNear(ServerLevel level, ServerPlayer excluded, double x, double y, double z, double radius,
            CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer sp : level.players()) {
            double dx = sp.getX() - x, dy = sp.getY() - y, dz = sp.getZ() - z;
            if (sp != excluded && dx * dx + dy * dy + dz * dz < radius * radius) sendToPlayer(sp, payload, payloads);
        }
    }

    public static void sendToPlayersInDimension(ServerLevel level, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer sp : level.players()) sendToPlayer(sp, payload, payloads);
    }

    /** Every player in the entity's level (all of them see it here), the entity itself included if it is a player. */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (entity.level() instanceof ServerLevel level) sendToPlayersInDimension(level, payload, payloads);
    }
}
