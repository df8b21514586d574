/*
 * Sends the whole history of one chat, named by its key, to the client as a list of lines with id,
 * sender, text, time and image id. The buffer constructor reads a VarInt count and then each
 * line's five fields, in exactly the order encode writes them. handle queues
 * ClientPhone.onConversation on the game thread.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.client.ClientPhone;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class S2CConversation implements CustomPacketPayload {
    public static final Type<S2CConversation> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "s2c_conversation"));

    public static final StreamCodec<FriendlyByteBuf, S2CConversation> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new S2CConversation(buf)
    );

    /**
     * An imageId of zero or below marks a text-only line, as isImage checks.
     */
    public record Line(long id, UUID from, String text, long time, long imageId) {
        /** True when the line carries an image (imageId > 0). */
        public boolean isImage() { return imageId > 0; }
    }

    public final String chatKey;
    public final List<Line> lines;

    public S2CConversation(String chatKey, List<Line> lines) {
        this.chatKey = chatKey;
        // The list is stored as passed, not copied, so later changes by the caller show up in what
        // encode writes.
        this.lines = lines;
    }

    public S2CConversation(FriendlyByteBuf buf) {
        this.chatKey = buf.readUtf(128);
        // The count comes from the sender's VarInt; a count of zero is valid and yields an empty
        // list.
        int size = buf.readVarInt();
        this.lines = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            lines.add(new Line(buf.readLong(), buf.readUUID(), buf.readUtf(512), buf.readLong(), buf.readLong()));
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(chatKey, 128);
        buf.writeVarInt(lines.size());
        for (Line l : lines) {
            buf.writeLong(l.id());
            buf.writeUUID(l.from());
            buf.writeUtf(l.text(), 512);
            buf.writeLong(l.time());
            buf.writeLong(l.imageId());
        }
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientPhone.onConversation(this));
    }
}
