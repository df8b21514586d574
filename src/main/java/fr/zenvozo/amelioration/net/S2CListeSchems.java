/*
 * Carries the list of schematic names to the client as a varint count followed by that many
 * strings; on the game thread the list is handed to the open settings screen.
 */
package fr.zenvozo.amelioration.net;

import fr.zenvozo.amelioration.Amelioration;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Liste des schémas, réponse à C2SListeSchems. */
public class S2CListeSchems implements CustomPacketPayload {

    public static final Type<S2CListeSchems> TYPE = new Type<>(Amelioration.id("s2c_liste_schems"));
    public static final StreamCodec<FriendlyByteBuf, S2CListeSchems> STREAM_CODEC = StreamCodec.of(
            (buf, m) -> m.encode(buf),
            buf -> new S2CListeSchems(buf));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public final List<String> noms;

    public S2CListeSchems(List<String> noms) {
        this.noms = noms;
    }

    public S2CListeSchems(FriendlyByteBuf buf) {
        // The count read here sizes the list before the names are read one by one, in the order
        // they were sent.
        int n = buf.readVarInt();
        this.noms = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            noms.add(buf.readUtf());
        }
    }

    public void encode(FriendlyByteBuf buf) {
        // The count goes first so the decoder knows how many strings follow; an empty list is a
        // single zero.
        buf.writeVarInt(noms.size());
        for (String s : noms) {
            buf.writeUtf(s);
        }
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientPaquets.listeSchems(this));
    }
}
