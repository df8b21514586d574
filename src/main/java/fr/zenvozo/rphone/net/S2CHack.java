/*
 * Carries a kind tag, a text and a number of seconds from server to client, and hands them to
 * ClientHack.onPacket on the game thread.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.client.ClientHack;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Hack state push, handled by ClientHack. */
public class S2CHack implements CustomPacketPayload {
    public static final Type<S2CHack> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "s2c_hack"));

    public static final StreamCodec<FriendlyByteBuf, S2CHack> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new S2CHack(buf)
    );

    public final String kind;
    public final String text;
    /**
     * Sent as a VarInt, so values from 0 to 127 take one byte and negative values take five.
     */
    public final int seconds;

    public S2CHack(String kind, String text, int seconds) {
        this.kind = kind;
        // A null text is stored as an empty string so encode always has a value to write.
        this.text = text == null ? "" : text;
        this.seconds = seconds;
    }

    public S2CHack(FriendlyByteBuf buf) {
        // The read limits match encode: kind up to 16 characters and text up to 256. The order
        // kind, text, seconds must stay the same on both sides.
        this.kind = buf.readUtf(16);
        this.text = buf.readUtf(256);
        this.seconds = buf.readVarInt();
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(kind, 16);
        buf.writeUtf(text, 256);
        buf.writeVarInt(seconds);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientHack.onPacket(this));
    }
}
