/*
 * Tells the client which variant string applies to a given player; handle applies it through
 * ClientPhone.setMorph on the game thread.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.client.ClientPhone;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class S2CMorph implements CustomPacketPayload {
    public static final Type<S2CMorph> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "s2c_morph"));

    public static final StreamCodec<FriendlyByteBuf, S2CMorph> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new S2CMorph(buf)
    );

    public final UUID player;
    public final String variant;

    public S2CMorph(UUID player, String variant) {
        this.player = player;
        // A null variant becomes an empty string so encode can always write it.
        this.variant = variant == null ? "" : variant;
    }

    public S2CMorph(FriendlyByteBuf buf) {
        this.player = buf.readUUID();
        // Variants longer than 16 characters are rejected by both writeUtf and readUtf, so the
        // value must stay that short.
        this.variant = buf.readUtf(16);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(player);
        buf.writeUtf(variant, 16);
    }

    public void handle(IPayloadContext ctx) {
        // Queued so setMorph runs on the game thread instead of the network thread that decoded
        // the payload.
        ctx.enqueueWork(() -> ClientPhone.setMorph(player, variant));
    }
}
