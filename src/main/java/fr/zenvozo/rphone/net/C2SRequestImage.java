package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.data.PhoneData;
import fr.zenvozo.rphone.data.Stories;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class C2SRequestImage implements CustomPacketPayload {
    public static final Type<C2SRequestImage> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "c2s_request_image"));
    public static final StreamCodec<FriendlyByteBuf, C2SRequestImage> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf), C2SRequestImage::new);

    public final long imageId;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public C2SRequestImage(long imageId) {
        this.imageId = imageId;
    }

    public C2SRequestImage(FriendlyByteBuf buf) {
        imageId = buf.readLong();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeLong(imageId);
    }

    /**
     * Sends a stored image split into chunks. Unknown ids, and images in no chat the player can
     * read nor in a story, get no reply.
     */
    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) ctx.player();
            if (player == null || player.getServer() == null) return;
            PhoneData data = PhoneData.get(player.getServer());
            // PNG inconnu → rien à renvoyer
            byte[] png = data.image(this.imageId);
            if (png == null) return;
            // image d'aucun chat du joueur (le fil Talcraft et les stories sont ouverts à tous) → rien
            java.util.List<String> keys = data.chatKeysOf(player.getUUID());
            keys.add(PhoneData.TALCRAFT_KEY);
            if (keys.stream().noneMatch(k -> data.chat(k).stream().anyMatch(m -> m.imageId() == imageId))
                    && Stories.get(player.getServer()).toutes().stream().noneMatch(s -> s.image == imageId)) return;
            // envoi en morceaux de 20000 octets
            int max = 20000;
            // This is a rounding-up division. A 45000-byte image gives 3 chunks of 20000, 20000
            // and 5000 bytes. An empty image still sends one empty chunk with a total of 1.
            int total = Math.max(1, (png.length + max - 1) / max);
            for (int i = 0; i < total; i++) {
                int from = i * max;
                int to = Math.min(png.length, from + max);
                byte[] part = new byte[to - from];
                System.arraycopy(png, from, part, 0, part.length);
                // Chunks are sent in index order, and each carries its index and the total so the
                // client can rebuild the image.
                Net.toPlayer(player, new S2CImageChunk(this.imageId, i, total, part));
            }
        });
    }
}
