/*
 * Tells the client to forget one message, identified by a single long id. handle runs on the game
 * thread and edits ClientPhone's cached collections directly instead of calling a ClientPhone
 * handler method.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.client.ClientPhone;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class S2CDeleteTweet implements CustomPacketPayload {
    public static final Type<S2CDeleteTweet> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "s2c_delete_tweet"));

    public static final StreamCodec<FriendlyByteBuf, S2CDeleteTweet> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new S2CDeleteTweet(buf)
    );

    public final long messageId;

    public S2CDeleteTweet(long messageId) { this.messageId = messageId; }
    /**
     * Reads the single long that encode writes.
     */
    public S2CDeleteTweet(FriendlyByteBuf buf) { this.messageId = buf.readLong(); }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void encode(FriendlyByteBuf buf) { buf.writeLong(messageId); }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // drop it from the talcraft chat buffer and from the tweet handles
            List<S2CConversation.Line> lines = ClientPhone.CONVERSATIONS.get("talcraft");
            // With no cached "talcraft" conversation only the handles map is touched; removeIf
            // drops every line whose id matches, and drops nothing if none does.
            if (lines != null) lines.removeIf(l -> l.id() == messageId);
            ClientPhone.TWEET_HANDLES.remove(messageId);
        });
    }
}
