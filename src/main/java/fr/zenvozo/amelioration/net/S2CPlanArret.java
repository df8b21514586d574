/*
 * Tells the client to stop the plan animation with the given numeric id. Net.arreterAnimation
 * sends it to each player of a level, and the client passes the id to AnimClient.
 */
package fr.zenvozo.amelioration.net;

import fr.zenvozo.amelioration.Amelioration;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Arrête une animation de plan côté client. */
public class S2CPlanArret implements CustomPacketPayload {

    public static final Type<S2CPlanArret> TYPE = new Type<>(Amelioration.id("s2c_plan_arret"));
    public static final StreamCodec<FriendlyByteBuf, S2CPlanArret> STREAM_CODEC = StreamCodec.of(
            (buf, m) -> m.encode(buf),
            buf -> new S2CPlanArret(buf));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public final int id;

    public S2CPlanArret(int id) {
        this.id = id;
    }

    public S2CPlanArret(FriendlyByteBuf buf) {
        // The id travels as a varint, so ids from 0 to 127 take one byte.
        this.id = buf.readVarInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(id);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientPaquets.arret(this));
    }
}
