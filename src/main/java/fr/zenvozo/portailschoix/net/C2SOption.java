/*
 * Carries a client request to change one option of the portal at origin, given as an action code
 * and a value. The handler queues its work through enqueueWork. It drops the request unless the
 * sender is a server player, Portails.peutOuvrirMenu allows that player, and the player is within
 * 64 blocks. It then forwards the action and value unchanged to Portails.option, which gives them
 * meaning.
 */
package fr.zenvozo.portailschoix.net;

import fr.zenvozo.portailschoix.server.Portails;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → serveur : régler une option du portail. */
public record C2SOption(BlockPos origin, boolean axeZ, int action, int valeur) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<C2SOption> TYPE = Net.type("c2s_option");

    public static final StreamCodec<FriendlyByteBuf, C2SOption> STREAM_CODEC = CustomPacketPayload.codec(
            (m, b) -> encode(m, b),
            b -> decode(b));

    @Override
    public CustomPacketPayload.Type<C2SOption> type() {
        return TYPE;
    }

    public static void encode(C2SOption m, FriendlyByteBuf b) {
        b.writeBlockPos(m.origin());
        b.writeBoolean(m.axeZ());
        b.writeVarInt(m.action());
        b.writeVarInt(m.valeur());
    }

    public static C2SOption decode(FriendlyByteBuf b) {
        // Fields are read in exactly the order encode writes them, so changing one side alone
        // breaks the wire format.
        return new C2SOption(b.readBlockPos(), b.readBoolean(), b.readVarInt(), b.readVarInt());
    }

    public static void handle(C2SOption m, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer joueur)) {
                return;
            }
            // Même contrôle que pour l'effet.
            if (!Portails.peutOuvrirMenu(joueur)) {
                return;
            }
            // The squared distance is compared with 4096, which avoids a square root. A player
            // exactly 64 blocks away on one axis passes, and one 65 blocks away is refused.
            if (joueur.blockPosition().distSqr(m.origin()) > 64 * 64) {
                return;
            }
            // A true axeZ selects axis Z and false selects X.
            Portails.option(joueur.serverLevel(), m.origin(), m.axeZ() ? Direction.Axis.Z : Direction.Axis.X,
                    m.action(), m.valeur(), joueur);
        });
    }
}
