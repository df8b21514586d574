/*
 * Delivers one chat message to the client: the chat key it belongs to, the message id, the sender,
 * the text, a timestamp and an image id. The buffer constructor reads the six fields in the same
 * order encode writes them, and handle queues ClientPhone.onMessage on the game thread.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.client.ClientPhone;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class S2CMessage implements CustomPacketPayload {
    public static final Type<S2CMessage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "s2c_message"));

    public static final StreamCodec<FriendlyByteBuf, S2CMessage> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new S2CMessage(buf)
    );

    public final String chatKey;
    public final long id;
    public final UUID from;
    public final String text;
    public final long time;
    /**
     * Same meaning as S2CConversation.Line.imageId: a value above zero marks an image message.
     */
    public final long imageId;

    public S2CMessage(String chatKey, long id, UUID from, String text, long time, long imageId) {
        this.chatKey = chatKey;
        this.id = id;
        this.from = from;
        this.text = text;
        this.time = time;
        this.imageId = imageId;
    }

    public S2CMessage(FriendlyByteBuf buf) {
        // The limits match encode: the chat key holds up to 128 characters and the text up to 512,
        // the same caps S2CConversation uses for its lines.
        this.chatKey = buf.readUtf(128);
        this.id = buf.readLong();
        this.from = buf.readUUID();
        this.text = buf.readUtf(512);
        this.time = buf.readLong();
        this.imageId = buf.readLong();
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(chatKey, 128);
        buf.writeLong(id);
        buf.writeUUID(from);
        buf.writeUtf(text, 512);
        buf.writeLong(time);
        buf.writeLong(imageId);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientPhone.onMessage(this));
    }
}
