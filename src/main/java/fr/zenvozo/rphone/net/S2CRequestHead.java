/*
 * Asks the client to send the head of one profile. The packet holds only that profile UUID,
 * written and read as a single UUID. On receipt the client passes it to SkinHeadReader.sendFor.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.client.SkinHeadReader;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Demande au client d'envoyer la tête du profil ciblé.
 */
public class S2CRequestHead implements CustomPacketPayload {
    public static final Type<S2CRequestHead> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "s2c_request_head"));
    public static final StreamCodec<FriendlyByteBuf, S2CRequestHead> STREAM_CODEC = StreamCodec.of((buf, msg) -> msg.encode(buf), S2CRequestHead::new);

    public final UUID profile;

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public S2CRequestHead(UUID profile) { this.profile = profile; }

    public S2CRequestHead(FriendlyByteBuf buf) { this.profile = buf.readUUID(); }

    public void encode(FriendlyByteBuf buf) { buf.writeUUID(profile); }

    public void handle(IPayloadContext ctx) {
        // enqueueWork moves the call from the network thread onto the client main thread.
        ctx.enqueueWork(() -> SkinHeadReader.sendFor(profile));
    }
}
