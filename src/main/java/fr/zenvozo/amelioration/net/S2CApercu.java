/*
 * Carries one compressed part of a site preview from server to client, tagged with the site name,
 * its index and the total part count. On the client the part is passed to ApercuPlaceur on the
 * game thread.
 */
package fr.zenvozo.amelioration.net;

import fr.zenvozo.amelioration.Amelioration;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Aperçu du premier niveau d'un chantier. Compressé + découpé comme un plan. */
public class S2CApercu implements CustomPacketPayload {

    public static final Type<S2CApercu> TYPE = new Type<>(Amelioration.id("s2c_apercu"));
    public static final StreamCodec<FriendlyByteBuf, S2CApercu> STREAM_CODEC = StreamCodec.of(
            (buf, m) -> m.encode(buf),
            buf -> new S2CApercu(buf));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public final String chantier;
    /**
     * index runs from 0 to total - 1, as produced by Net.envoyerApercu.
     */
    public final int index, total;
    public final byte[] donnees;

    public S2CApercu(String chantier, int index, int total, byte[] donnees) {
        this.chantier = chantier;
        this.index = index;
        this.total = total;
        this.donnees = donnees;
    }

    public S2CApercu(FriendlyByteBuf buf) {
        this.chantier = buf.readUtf();
        this.index = buf.readVarInt();
        this.total = buf.readVarInt();
        // Decoding refuses arrays longer than 1048576 bytes, which is above the 800000-byte parts
        // Net produces.
        this.donnees = buf.readByteArray(1024 * 1024);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(chantier);
        buf.writeVarInt(index);
        buf.writeVarInt(total);
        buf.writeByteArray(donnees);
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientPaquets.apercu(this));
    }
}
