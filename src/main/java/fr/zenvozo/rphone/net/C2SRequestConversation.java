/*
 * Lets a client ask for the messages of one chat, named by a key of up to 128 characters. The
 * server checks canAccess first, then sends the conversation to the requester alone. A refused
 * request gets no reply at all.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.data.PhoneData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class C2SRequestConversation implements CustomPacketPayload {
    public static final Type<C2SRequestConversation> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "c2s_request_conversation"));
    public static final StreamCodec<FriendlyByteBuf, C2SRequestConversation> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf), C2SRequestConversation::new);

    public final String chatKey;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public C2SRequestConversation(String chatKey) {
        this.chatKey = chatKey;
    }

    public C2SRequestConversation(FriendlyByteBuf buf) {
        chatKey = buf.readUtf(128);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(chatKey, 128);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null || player.getServer() == null) return;
            PhoneData data = PhoneData.get(player.getServer());
            // même règle d'accès que pour l'envoi de messages
            if (!data.canAccess(player.getUUID(), this.chatKey)) return;
            // Only the requesting player receives the conversation, so other participants see no
            // traffic.
            Net.sendConversation(player, this.chatKey);
        });
    }
}
