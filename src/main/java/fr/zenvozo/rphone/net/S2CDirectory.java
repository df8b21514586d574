/*
 * Pushes a list of player entries to the client, each with a UUID, two names and a short head
 * string. The wire form is a VarInt count followed by each entry's fields in record order, and the
 * buffer constructor mirrors encode step by step. handle passes the result to
 * ClientPhone.onDirectory on the game thread.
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

public class S2CDirectory implements CustomPacketPayload {
    public static final Type<S2CDirectory> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "s2c_directory"));

    public static final StreamCodec<FriendlyByteBuf, S2CDirectory> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new S2CDirectory(buf)
    );

    public record Entry(UUID id, String mcName, String rpName, String head) {}

    public final List<Entry> entries;

    public S2CDirectory(List<Entry> entries) {
        this.entries = entries;
    }

    public S2CDirectory(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        this.entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Java evaluates the arguments left to right, so the reads follow record order id,
            // mcName, rpName, head, matching encode; head is capped at 16 characters and the names
            // at 64.
            entries.add(new Entry(buf.readUUID(), buf.readUtf(64), buf.readUtf(64), buf.readUtf(16)));
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(entries.size());
        for (Entry e : entries) {
            buf.writeUUID(e.id());
            buf.writeUtf(e.mcName(), 64);
            buf.writeUtf(e.rpName(), 64);
            buf.writeUtf(e.head(), 16);
        }
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientPhone.onDirectory(this));
    }
}
