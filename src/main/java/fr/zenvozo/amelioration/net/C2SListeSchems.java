/*
 * Empty request from the client for the schematic names. On the game thread the server checks that
 * the sender is an admin and copies the names out of the NBT list returned by
 * ReglagesMenu.listeSchems. It then replies with an S2CListeSchems to that player only.
 */
package fr.zenvozo.amelioration.net;

import fr.zenvozo.amelioration.Amelioration;
import fr.zenvozo.amelioration.chantier.Chantiers;
import fr.zenvozo.amelioration.menu.ReglagesMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Demande la liste des schémas (administrateurs seulement) → S2CListeSchems. */
public class C2SListeSchems implements CustomPacketPayload {

    public static final Type<C2SListeSchems> TYPE = new Type<>(Amelioration.id("c2s_liste_schems"));
    public static final StreamCodec<FriendlyByteBuf, C2SListeSchems> STREAM_CODEC = StreamCodec.of(
            (buf, m) -> m.encode(buf),
            buf -> new C2SListeSchems(buf));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public C2SListeSchems() {
    }

    /**
     * Nothing travels on the wire, so this decoder and encode read and write no bytes.
     */
    public C2SListeSchems(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
    }

    public void handle(IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            // Non-player senders and non-admins are dropped silently, with no reply.
            if (!(ctx.player() instanceof ServerPlayer p) || !Chantiers.admin(p)) return;
            ListTag l = ReglagesMenu.listeSchems();
            List<String> noms = new ArrayList<>();
            // Entries are read by index, so the reply keeps the list's order.
            for (int i = 0; i < l.size(); i++) noms.add(l.getString(i));
            Net.versJoueur(p, new S2CListeSchems(noms));
        });
    }
}
