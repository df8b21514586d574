/*
 * Carries a request to delete one message from a chat and applies it on the server. The handler
 * checks chat access, then lets PhoneData.deleteMessage decide whether the sender may remove the
 * message. The conversation is resynced to its participants only when that call reports a
 * deletion.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.data.PhoneData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class C2SDeleteMessage implements CustomPacketPayload {
    public static final Type<C2SDeleteMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "c2s_delete_message"));
    public static final StreamCodec<FriendlyByteBuf, C2SDeleteMessage> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf), C2SDeleteMessage::new);

    public final String chatKey;
    /**
     * Identifies the message within the chat named by chatKey.
     */
    public final long messageId;

    public C2SDeleteMessage(String chatKey, long messageId) {
        this.chatKey = chatKey;
        this.messageId = messageId;
    }

    public C2SDeleteMessage(FriendlyByteBuf buf) {
        this.chatKey = buf.readUtf(128);
        this.messageId = buf.readLong();
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(chatKey, 128);
        buf.writeLong(messageId);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null || player.getServer() == null) return;
            PhoneData data = PhoneData.get(player.getServer());
            if (!data.canAccess(player.getUUID(), chatKey)) return; // pas membre -> rien
            // Opérateur = permissions de niveau 2.
            boolean force = player.hasPermissions(2);
            // A false result sends nothing to anyone, including the sender.
            if (data.deleteMessage(chatKey, messageId, player.getUUID(), force)) {
                // Resynchronise la conversation chez les participants.
                Net.syncConversation(player.getServer(), chatKey);
            }
        });
    }
}
