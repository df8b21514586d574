/*
 * Triggers the client splash effect from three floats: graine and a centre at cx, cy. encode and
 * the buffer constructor both use the fixed order graine, cx, cy, so each packet body is 12 bytes.
 * handle forwards the values to SplashEcran.recevoir on the client main thread.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.raoull.client.SplashEcran;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Déclenche l'effet « splash » côté client (graine + centre cx/cy).
 */
public class S2CSplash implements CustomPacketPayload {

    public static final Type<S2CSplash> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "s2c_splash"));
    public static final StreamCodec<FriendlyByteBuf, S2CSplash> STREAM_CODEC = StreamCodec.of((buf, msg) -> msg.encode(buf), buf -> new S2CSplash(buf));

    public final float graine;
    public final float cx;
    public final float cy;

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public S2CSplash(float graine, float cx, float cy) {
        this.graine = graine; this.cx = cx; this.cy = cy;
    }

    public S2CSplash(FriendlyByteBuf buf) {
        this.graine = buf.readFloat();
        this.cx = buf.readFloat();
        this.cy = buf.readFloat();
    }

    /**
     * No validation or clamping is done on either side, so whatever floats the server supplies,
     * NaN included, reach SplashEcran unchanged.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeFloat(graine);
        buf.writeFloat(cx);
        buf.writeFloat(cy);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> SplashEcran.recevoir(graine, cx, cy));
    }
}
