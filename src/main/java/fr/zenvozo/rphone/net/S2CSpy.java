/*
 * Carries a listening report, made of a kind, a title and a list of text lines, from server to
 * client. encode writes kind, title, a VarInt line count and then each line. The buffer
 * constructor reads them back in that order into a list sized to the count. handle hands the
 * payload to ClientHack.onSpy on the client main thread.
 */
package fr.zenvozo.rphone.net;

import fr.zenvozo.rphone.client.ClientHack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Remontée d'écoute (type, titre, lignes) transmise au client.
 */
public class S2CSpy implements CustomPacketPayload {

    public static final Type<S2CSpy> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rphone", "s2c_spy"));

    public static final StreamCodec<FriendlyByteBuf, S2CSpy> STREAM_CODEC = StreamCodec.of(
            (buf, msg) -> msg.encode(buf),
            buf -> new S2CSpy(buf)
    );

    public final String kind;
    public final String title;
    public final List<String> lines;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public S2CSpy(String kind, String title, List<String> lines) {
        this.kind = kind;
        // Only title is defaulted: a null title becomes an empty string. kind and lines are stored
        // as given and must be non-null by the time encode runs.
        this.title = title == null ? "" : title;
        this.lines = lines;
    }

    public S2CSpy(FriendlyByteBuf buf) {
        this.kind = buf.readUtf(16);
        this.title = buf.readUtf(64);
        int n = buf.readVarInt();
        this.lines = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            lines.add(buf.readUtf(400));
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(kind, 16);
        buf.writeUtf(title, 64);
        buf.writeVarInt(lines.size());
        for (String l : lines) {
            buf.writeUtf(l, 400);
        }
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientHack.onSpy(this));
    }
}
