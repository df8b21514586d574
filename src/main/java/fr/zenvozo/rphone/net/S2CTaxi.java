/*
 * Pushes the current taxi phase and the taxi position to the client. The phase is written as one
 * byte, then x, y and z as doubles, and read back in the same order. handle forwards all four
 * values to ClientPhone.onTaxi on the client main thread.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.client.ClientPhone;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Phase de la simulation Taxi côté client, avec la position du taxi :
 *  0 = aucune
 *  1 = taxi en approche
 *  2 = attente
 *  3 = fade-out
 *  4 = arrivé
 */
public class S2CTaxi implements CustomPacketPayload {
    public static final Type<S2CTaxi> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "s2c_taxi"));
    public static final StreamCodec<FriendlyByteBuf, S2CTaxi> STREAM_CODEC = StreamCodec.of((buf, msg) -> msg.encode(buf), S2CTaxi::new);

    /**
     * These phase codes all fit in the single byte used on the wire.
     */
    public static final int NONE = 0;
    public static final int COMING = 1;
    public static final int WAITING = 2;
    public static final int FADE = 3;
    public static final int ARRIVED = 4;

    public final int phase;
    public final double x, y, z;

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public S2CTaxi(int phase, double x, double y, double z) {
        this.phase = phase; this.x = x; this.y = y; this.z = z;
    }

    public S2CTaxi(FriendlyByteBuf buf) {
        // writeByte keeps only the low 8 bits and readByte returns a signed byte widened to int.
        // So phases 0 to 4 arrive unchanged, while for example 260 would arrive as 4.
        this.phase = buf.readByte();
        this.x = buf.readDouble();
        this.y = buf.readDouble();
        this.z = buf.readDouble();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(phase);
        buf.writeDouble(x);
        buf.writeDouble(y);
        buf.writeDouble(z);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientPhone.onTaxi(phase, x, y, z));
    }
}
