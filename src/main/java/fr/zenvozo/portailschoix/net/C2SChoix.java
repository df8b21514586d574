package fr.zenvozo.portailschoix.net;

import fr.zenvozo.portailschoix.Choix;
import fr.zenvozo.portailschoix.server.Portails;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → serveur : le joueur a choisi un effet (ou aucun) pour le portail situé en
 * {@code origin}. {@code choix} vaut -1 pour « aucun effet ». {@code libre} est le texte tapé par
 * le joueur.
 */
public record C2SChoix(BlockPos origin, boolean axeZ, int choix, boolean texte, String libre) implements CustomPacketPayload {

    /**
     * This id, c2s_choix in the portailschoix namespace, must be the same on client and server.
     */
    public static final CustomPacketPayload.Type<C2SChoix> TYPE = Net.type("c2s_choix");

    public static final StreamCodec<FriendlyByteBuf, C2SChoix> STREAM_CODEC = CustomPacketPayload.codec(
            (m, b) -> encode(m, b),
            b -> decode(b));

    @Override
    public CustomPacketPayload.Type<C2SChoix> type() {
        return TYPE;
    }

    public static void encode(C2SChoix m, FriendlyByteBuf b) {
        b.writeBlockPos(m.origin());
        b.writeBoolean(m.axeZ());
        // VarInt stores negative numbers in five bytes, so the value is shifted by one first. For
        // example, -1 is sent as 0 and index 2 as 3.
        b.writeVarInt(m.choix() + 1); // décalé pour accepter le -1 de « aucun effet »
        b.writeBoolean(m.texte());
        // A text longer than 80 characters makes encoding fail, and decode reads with the same
        // limit.
        b.writeUtf(m.libre(), 80);
    }

    public static C2SChoix decode(FriendlyByteBuf b) {
        // Fields are read in the same order encode writes them, and the -1 undoes the shift.
        return new C2SChoix(b.readBlockPos(), b.readBoolean(), b.readVarInt() - 1, b.readBoolean(), b.readUtf(80));
    }

    public static void handle(C2SChoix m, IPayloadContext ctx) {
        // The handler runs on the network thread, so the work is queued for the main server thread
        // before it touches the level.
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer joueur)) {
                return;
            }
            // Vérifie que le joueur a le droit d'ouvrir le menu.
            if (!Portails.peutOuvrirMenu(joueur)) {
                return;
            }
            // Rayon de 64 blocs, borné contre la triche à distance.
            if (joueur.blockPosition().distSqr(m.origin()) > 64 * 64) {
                return;
            }
            // Any negative index means no effect. A non-negative index that parIndex does not know
            // drops the packet.
            Choix c = m.choix() < 0 ? null : Choix.parIndex(m.choix());
            if (m.choix() >= 0 && c == null) {
                return; // index inconnu
            }
            Portails.definir(joueur.serverLevel(), m.origin(), m.axeZ() ? Direction.Axis.Z : Direction.Axis.X,
                    c, m.texte(), m.libre(), joueur);
        });
    }
}
