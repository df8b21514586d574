/*
 * Carries one numbered fragment of an image's bytes, tagged with the image id, the fragment's
 * index and the total number of fragments. Decoding mirrors encode field for field, and handle
 * passes each fragment on to ImageCache.onChunk on the game thread, one payload per fragment.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.client.ImageCache;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** One fragment of an image, passed to ImageCache. */
public class S2CImageChunk implements CustomPacketPayload {
    public static final Type<S2CImageChunk> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "s2c_image_chunk"));

    public static final StreamCodec<FriendlyByteBuf, S2CImageChunk> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new S2CImageChunk(buf)
    );

    public final long imageId;
    public final int index;
    public final int total;
    /**
     * The array is stored as given, not copied.
     */
    public final byte[] data;

    public S2CImageChunk(long imageId, int index, int total, byte[] data) {
        this.imageId = imageId;
        this.index = index;
        this.total = total;
        this.data = data;
    }

    public S2CImageChunk(FriendlyByteBuf buf) {
        this.imageId = buf.readLong();
        this.index = buf.readVarInt();
        this.total = buf.readVarInt();
        // readByteArray rejects arrays longer than 20064 bytes, so the sender must keep each
        // fragment's data at or below that size or decoding fails.
        this.data = buf.readByteArray(20064);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeLong(imageId);
        buf.writeVarInt(index);
        buf.writeVarInt(total);
        buf.writeByteArray(data);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> ImageCache.onChunk(this));
    }
}
