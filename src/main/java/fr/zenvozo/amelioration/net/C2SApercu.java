/*
 * Serves a client's request for a preview of a site's first level. The handler runs on the game
 * thread and looks the site up by name. It loads the first level's schematic and packs each
 * block's position relative to the site centre, along with its block-state id. It then serializes
 * and compresses the bytes and hands them to Net, which splits them into S2CApercu parts. Once the
 * site is found, a failure while reading the schematic still yields a reply with zero blocks.
 */
package fr.zenvozo.amelioration.net;

import fr.zenvozo.amelioration.Amelioration;
import fr.zenvozo.amelioration.chantier.Chantier;
import fr.zenvozo.amelioration.chantier.Chantiers;
import fr.zenvozo.amelioration.schem.Schematique;
import fr.zenvozo.amelioration.schem.Schems;
import fr.zenvozo.amelioration.travaux.Placement;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Demande l'aperçu du premier niveau d'un chantier ; la réponse part compressée (S2CApercu). */
public class C2SApercu implements CustomPacketPayload {

    public static final Type<C2SApercu> TYPE = new Type<>(Amelioration.id("c2s_apercu"));
    public static final StreamCodec<FriendlyByteBuf, C2SApercu> STREAM_CODEC = StreamCodec.of(
            (buf, m) -> m.encode(buf),
            buf -> new C2SApercu(buf));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public final String chantier;

    public C2SApercu(String chantier) {
        this.chantier = chantier;
    }

    public C2SApercu(FriendlyByteBuf buf) {
        this.chantier = buf.readUtf();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(chantier);
    }

    public void handle(IPayloadContext ctx) {
        // The player is resolved inside the queued work; anything that is not a server player
        // becomes null, which traiter ignores.
        ctx.enqueueWork(() -> traiter(ctx.player() instanceof ServerPlayer sp ? sp : null));
    }

    private void traiter(ServerPlayer p) {
        if (p == null || p.getServer() == null) return;
        Chantier c = Chantiers.get(p.getServer(), chantier);
        // An unknown site, or a site without levels, gets no reply at all, unlike a failed
        // schematic load, which still sends an empty preview.
        if (c == null || c.niveaux.isEmpty()) return;
        int[] pos = new int[0];
        int[] etats = new int[0];
        try {
            Schematique s = Schems.charger(c.niveaux.get(0).schem);
            // Above MAX_BLOCS the arrays stay empty, so the client receives a count of 0 rather
            // than an oversized preview.
            if (s.taille() <= MAX_BLOCS) {
                pos = new int[s.taille()];
                etats = new int[s.taille()];
                for (int i = 0; i < s.taille(); i++) {
                    // position relative au centre, chaque axe décalé de 512 et tenu sur 10 bits
                    int[] r = Placement.relatif(c.centre, s, s.positions[i]);
                    // Each offset must lie in -512..511; values outside wrap modulo 1024. Example:
                    // offset (3, -1, 0) gives 515 | 511<<10 | 512<<20 = 537394691.
                    pos[i] = (r[0] + 512 & 0x3FF) | ((r[1] + 512 & 0x3FF) << 10) | ((r[2] + 512 & 0x3FF) << 20);
                    etats[i] = Block.getId(s.etats[i]);
                }
            }
        } catch (Exception ignorée) {
            // schéma illisible : l'aperçu reste vide
        }

        // sérialisé puis envoyé compressé, découpé en parties par Net
        FriendlyByteBuf b = new FriendlyByteBuf(Unpooled.buffer());
        // Layout is the block count, then one pair of varints (packed position, state id) per
        // block.
        b.writeVarInt(pos.length);
        for (int i = 0; i < pos.length; i++) {
            b.writeVarInt(pos[i]);
            b.writeVarInt(etats[i]);
        }
        byte[] brut = new byte[b.readableBytes()];
        b.readBytes(brut);
        b.release();
        Net.envoyerApercu(p, c.nom, Compression.compresser(brut));
    }

    /**
     * Largest schematic block count for which a preview is built.
     */
    private static final int MAX_BLOCS = 600_000;
}
