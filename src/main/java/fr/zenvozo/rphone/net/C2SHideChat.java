/*
 * Carries a request to hide a chat from the sender's list and applies it on the server. After a
 * PhoneData access check on the key, the chat is marked hidden for the sender alone and the
 * sender's hidden-chat list is resent through Net. Other participants are not contacted.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.data.PhoneData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class C2SHideChat implements CustomPacketPayload {
    public static final Type<C2SHideChat> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "c2s_hide_chat"));
    public static final StreamCodec<FriendlyByteBuf, C2SHideChat> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf), C2SHideChat::new);

    public final String chatKey;

    public C2SHideChat(String chatKey) {
        this.chatKey = chatKey;
    }

    public C2SHideChat(FriendlyByteBuf buf) {
        // The key is capped at 128 characters on read, the same limit encode uses.
        this.chatKey = buf.readUtf(128);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(chatKey, 128);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null || player.getServer() == null) return;
            PhoneData data = PhoneData.get(player.getServer());
            // Without access the request is dropped silently.
            if (!data.canAccess(player.getUUID(), chatKey)) return;
            data.hideChat(player.getUUID(), chatKey);
            Net.sendHiddenChats(player);
        });
    }
}
