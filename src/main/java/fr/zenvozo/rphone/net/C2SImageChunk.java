/*
 * Carries one slice of an image upload from the phone to the server. encode writes the fields in a
 * fixed order and the buffer constructor reads them back in that same order, so the two must
 * change together. handle hands the decoded chunk, with its uploadId, index and total, to
 * ImageTransfer.receiveChunk on the server thread.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.data.ImageTransfer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Réception d'un morceau d'une image envoyée par le téléphone. */
public class C2SImageChunk implements CustomPacketPayload {

    public static final Type<C2SImageChunk> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "c2s_image_chunk"));
    public static final StreamCodec<FriendlyByteBuf, C2SImageChunk> STREAM_CODEC =
            StreamCodec.of((buf, msg) -> msg.encode(buf), C2SImageChunk::new);

    /**
     * Decoding accepts byte arrays of up to CHUNK_SIZE + 64, that is 20,064 bytes. A sender that
     * cuts slices larger than this will have the packet rejected on read.
     */
    public static final int CHUNK_SIZE = 20_000;

    public final String chatKey;
    public final long uploadId;
    public final int index;
    public final int total;
    public final byte[] data;
    public final String caption;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public C2SImageChunk(String chatKey, long uploadId, int index, int total, byte[] data) {
        this(chatKey, uploadId, index, total, data, "");
    }

    public C2SImageChunk(String chatKey, long uploadId, int index, int total, byte[] data, String caption) {
        this.chatKey = chatKey;
        this.uploadId = uploadId;
        this.index = index;
        this.total = total;
        this.data = data;
        // A null caption becomes "", so encode never has a null string to write and the
        // five-argument constructor behaves like an empty caption.
        this.caption = caption == null ? "" : caption;
    }

    public C2SImageChunk(FriendlyByteBuf buf) {
        // These read caps must match the ones in encode: 128 characters for chatKey and 256 for
        // caption. A longer string makes the read throw.
        this.chatKey = buf.readUtf(128);
        this.uploadId = buf.readLong();
        this.index = buf.readVarInt();
        this.total = buf.readVarInt();
        this.data = buf.readByteArray(CHUNK_SIZE + 64);
        this.caption = buf.readUtf(256);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(chatKey, 128);
        buf.writeLong(uploadId);
        buf.writeVarInt(index);
        buf.writeVarInt(total);
        buf.writeByteArray(data);
        buf.writeUtf(caption, 256);
    }

    public void handle(IPayloadContext ctx) {
        // enqueueWork defers the body to the main server thread, so receiveChunk does not run on
        // the network thread. A packet with no attached player is dropped silently.
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null) {
                return;
            }
            ImageTransfer.receiveChunk(player, this);
        });
    }
}
