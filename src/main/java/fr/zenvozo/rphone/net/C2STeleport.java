/*
 * Client-to-server payload that asks the server to move the sender to an online player, or to
 * column x, z in the sender's current level when no target is given, optionally switching to
 * spectator first. The target is optional on the wire through a presence flag. When CHEATS_NEED_OP
 * is on, the handler refuses senders below permission level 2 and sends a denial message. It ends
 * with a confirmation message only when a teleport happened.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.RpConfig;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class C2STeleport implements CustomPacketPayload {

    public static final Type<C2STeleport> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "c2s_teleport"));
    public static final StreamCodec<FriendlyByteBuf, C2STeleport> STREAM_CODEC = StreamCodec.of((buf, msg) -> msg.encode(buf), C2STeleport::new);

    public final int x, z;
    public final UUID target;
    public final boolean spectator;

    public C2STeleport(int x, int z, UUID target, boolean spectator) {
        this.x = x;
        this.z = z;
        this.target = target;
        this.spectator = spectator;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public C2STeleport(FriendlyByteBuf buf) {
        this.x = buf.readInt();
        this.z = buf.readInt();
        // The presence flag comes before the UUID, mirroring the two writes in encode.
        this.target = buf.readBoolean() ? buf.readUUID() : null;
        this.spectator = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(x);
        buf.writeInt(z);
        buf.writeBoolean(target != null);
        if (target != null) buf.writeUUID(target);
        buf.writeBoolean(spectator);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null || player.getServer() == null) return;
            if (RpConfig.CHEATS_NEED_OP.get() && !player.hasPermissions(2)) {
                player.sendSystemMessage(Component.translatable("rphone.cheat.denied"));
                return;
            }
            // Spectator mode is set only with no target or when the target is online, so a request
            // for an offline player leaves the game mode as it was.
            if (spectator && (target == null || player.getServer().getPlayerList().getPlayer(target) != null)) player.setGameMode(GameType.SPECTATOR);

            if (target != null) {
                ServerPlayer dest = player.getServer().getPlayerList().getPlayer(target);
                // An offline target ends here without a teleport or a confirmation message.
                if (dest == null) return;
                // Uses the target's level, so the sender can change dimension, and keeps the
                // sender's own facing.
                player.teleportTo(dest.serverLevel(), dest.getX(), dest.getY(), dest.getZ(), player.getYRot(), player.getXRot());
            } else {
                // One block above the height reported by the MOTION_BLOCKING heightmap for that
                // column.
                int y = player.serverLevel().getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) + 1;
                // An empty column reports about the minimum height: with a minimum build height of
                // -64, y becomes -63, which is at most -63, so Math.max raises it to 100.
                if (y <= player.serverLevel().getMinBuildHeight() + 1) y = Math.max(y, 100); // fallback
                // Adding 0.5 places the player at the centre of the block column.
                player.teleportTo(player.serverLevel(), x + 0.5, y, z + 0.5, player.getYRot(), player.getXRot());
            }
            player.sendSystemMessage(Component.translatable("rphone.tp.done"));
        });
    }
}
