/*
 * Carries a server-pushed notification, a title and a text, to the client. encode writes title
 * then text as length-capped UTF strings, and the buffer constructor reads them back in that same
 * order. handle then passes both to ClientPhone.pushNotification on the client main thread, with a
 * sender UUID built from two zero longs.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.client.ClientPhone;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Notification poussée par le serveur ; le client la reçoit comme une
 * notification normale (expéditeur nul).
 */
public class S2CNotify implements CustomPacketPayload {

    public static final Type<S2CNotify> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "s2c_notify"));

    public static final StreamCodec<FriendlyByteBuf, S2CNotify> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new S2CNotify(buf)
    );

    public final String title;
    public final String text;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public S2CNotify(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public S2CNotify(FriendlyByteBuf buf) {
        this.title = buf.readUtf(40);
        this.text = buf.readUtf(200);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(title, 40);
        // Only text is cut before writing: a 250-char text goes out as its first 200 chars. title
        // is written as is, so it must already fit 40 chars or writeUtf throws.
        buf.writeUtf(text.length() > 200 ? text.substring(0, 200) : text, 200);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientPhone.pushNotification(new UUID(0, 0), title, text));
    }
}
