/*
 * Carries a request to clear a chat and applies it on the server, either for every participant or
 * only for the sender. The handler checks through PhoneData that the sender can access the chat
 * key. It then clears the chat and resends the conversation through Net, to all participants or
 * just to the sender.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.data.PhoneData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class C2SClearConversation implements CustomPacketPayload {
    public static final Type<C2SClearConversation> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "c2s_clear_conversation"));
    public static final StreamCodec<FriendlyByteBuf, C2SClearConversation> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf), C2SClearConversation::new);

    public final String chatKey;
    /**
     * When true, the clear applies to all participants instead of the sender alone.
     */
    public final boolean forAll;

    public C2SClearConversation(String chatKey, boolean forAll) {
        this.chatKey = chatKey;
        this.forAll = forAll;
    }

    public C2SClearConversation(FriendlyByteBuf buf) {
        // Keys longer than 128 characters are rejected on read, which matches the limit encode
        // writes with.
        this.chatKey = buf.readUtf(128);
        this.forAll = buf.readBoolean();
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(chatKey, 128);
        buf.writeBoolean(forAll);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null || player.getServer() == null) return;
            PhoneData data = PhoneData.get(player.getServer());
            // A sender without access to the key gets no reply at all, so nothing is cleared and
            // nothing is resent.
            if (!data.canAccess(player.getUUID(), chatKey)) return;
            if (forAll) {
                // Effacement global : doit refléter chez tous les participants.
                data.clearChat(chatKey);
                Net.syncConversation(player.getServer(), chatKey);
            } else {
                // Effacement local : ne vide que ma vue, les autres conservent l'historique.
                data.clearChatForMe(player.getUUID(), chatKey);
                Net.sendConversation(player, chatKey);
            }
        });
    }
}
