/*
 * Sends a player's question from client to server and passes it to Assistant.question. The
 * encoding writes the text, then a presence flag, then the BlockPos only if present, then the
 * context. The buffer constructor reads that same sequence, so changing one side means changing
 * the other.
 */
package fr.zenvozo.holoyoan.net;

import fr.zenvozo.holoyoan.ia.Assistant;
import fr.zenvozo.holoyoan.serveur.Appels;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → serveur : une question du joueur, le projecteur éventuel et un contexte
 * libre. Le serveur ignore un projecteur situé à plus de 16 blocs du joueur.
 */
public class C2SQuestion implements CustomPacketPayload {

    public static final Type<C2SQuestion> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("holoyoan", "question"));
    public static final StreamCodec<FriendlyByteBuf, C2SQuestion> STREAM_CODEC =
            StreamCodec.ofMember((p, b) -> p.encode(b), C2SQuestion::new);

    /**
     * These are character limits that couper applies when encoding. The readUtf caps are four
     * times larger, so anything this class encodes stays within what the decoder accepts.
     */
    public static final int TEXTE_MAX = 1500;
    public static final int CONTEXTE_MAX = 2000;

    private final String texte;
    private final BlockPos projecteur; // null = depuis un téléphone
    private final String contexte;

    public C2SQuestion(String texte, BlockPos projecteur, String contexte) {
        this.texte = texte;
        this.projecteur = projecteur;
        this.contexte = contexte;
    }

    public C2SQuestion(FriendlyByteBuf buf) {
        this.texte = buf.readUtf(TEXTE_MAX * 4);
        this.projecteur = buf.readBoolean() ? buf.readBlockPos() : null;
        this.contexte = buf.readUtf(CONTEXTE_MAX * 4);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUtf(couper(texte, TEXTE_MAX), TEXTE_MAX * 4);
        buf.writeBoolean(projecteur != null);
        if (projecteur != null) {
            buf.writeBlockPos(projecteur);
        }
        buf.writeUtf(couper(contexte, CONTEXTE_MAX), CONTEXTE_MAX * 4);
    }

    /**
     * Null becomes an empty string, so writeUtf always receives a value. Longer text is cut to its
     * first max characters.
     */
    private static String couper(String s, int max) {
        if (s == null) {
            return "";
        }
        return s.length() > max ? s.substring(0, max) : s;
    }

    @Override
    public Type<C2SQuestion> type() {
        return TYPE;
    }

    public void handle(final IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) {
            return;
        }
        BlockPos pos = projecteur;
        // Compares the squared distance from the block centre with 16 * 16 = 256. A player 20
        // blocks away along one axis gives 400, so the position is dropped.
        if (pos != null && player.distanceToSqr(
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) > 16 * 16) {
            pos = null; // bloc lointain ou falsifié : pas de projecteur
        }
        // Without a projector (none was sent, or it was dropped above), the id from
        // Appels.idPour(player) is passed; with a projector, this argument is -1.
        Assistant.question(player, texte, pos,
                pos == null ? Appels.idPour(player) : -1, contexte);
    }
}
