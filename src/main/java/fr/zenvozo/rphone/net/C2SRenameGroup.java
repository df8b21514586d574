/*
 * Lets a client rename a group. The new name is read with a 64-character cap and trimmed, and
 * empty names are dropped. The player must pass canAccess on the group's chat key. When
 * renameGroup succeeds, every online player is sent their group list again.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.data.PhoneData;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class C2SRenameGroup implements CustomPacketPayload {
    public static final Type<C2SRenameGroup> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "c2s_rename_group"));
    public static final StreamCodec<FriendlyByteBuf, C2SRenameGroup> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf), C2SRenameGroup::new);

    public final UUID groupId;
    public final String name;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public C2SRenameGroup(UUID groupId, String name) {
        this.groupId = groupId;
        this.name = name;
    }

    public C2SRenameGroup(FriendlyByteBuf buf) {
        groupId = buf.readUUID();
        name = buf.readUtf(64);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(groupId);
        buf.writeUtf(name, 64);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null || player.getServer() == null) return;
            String cleaned = this.name.trim();
            if (cleaned.isEmpty()) return;
            PhoneData data = PhoneData.get(player.getServer());
            // Group access uses the chat key form "g:" plus the group id, the same rule that
            // canAccess applies to that group's chat.
            if (!data.canAccess(player.getUUID(), "g:" + this.groupId)) return;
            // A false result ends the request without any resend or reply.
            if (!data.renameGroup(this.groupId, cleaned)) return;
            // The loop covers every online player, not only the group's members.
            for (ServerPlayer member : player.getServer().getPlayerList().getPlayers()) {
                Net.sendGroups(member);
            }
        });
    }
}
