/*
 * Carries one action code and an integer from client to server, and dispatches the action on the
 * server. The codec writes the code as a byte and then the integer as a VarInt, and the buffer
 * constructor reads them back in that order. handle acts only for a ServerPlayer sender, routing
 * each code to Appels or Assistant; OUI and NON pass valeur to Assistant.confirmation with true or
 * false.
 */
package fr.zenvozo.holoyoan.net;

import fr.zenvozo.holoyoan.ia.Assistant;
import fr.zenvozo.holoyoan.serveur.Appels;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → serveur : gestes du joueur sur sa session (appel, nouvelle discussion, Oui/Non).
 */
public class C2SAction implements CustomPacketPayload {

    public static final Type<C2SAction> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("holoyoan", "action"));
    public static final StreamCodec<FriendlyByteBuf, C2SAction> STREAM_CODEC =
            StreamCodec.ofMember((p, b) -> p.encode(b), C2SAction::new);

    /**
     * Wire codes, which must be the same on client and server. An unknown code reaches the empty
     * default branch and does nothing.
     */
    public static final byte APPELER = 0;
    public static final byte RACCROCHER = 1;
    public static final byte NOUVELLE = 2;
    public static final byte OUI = 3;
    public static final byte NON = 4;

    private final byte action;
    private final int valeur; // id de commande pour OUI / NON

    /**
     * For actions other than OUI and NON, valeur is still sent but handle does not use it.
     */
    public C2SAction(byte action, int valeur) {
        this.action = action;
        this.valeur = valeur;
    }

    public C2SAction(FriendlyByteBuf buf) {
        this.action = buf.readByte();
        this.valeur = buf.readVarInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(action);
        buf.writeVarInt(valeur);
    }

    @Override
    public Type<C2SAction> type() {
        return TYPE;
    }

    public void handle(final IPayloadContext ctx) {
        // A context without a ServerPlayer is ignored.
        if (!(ctx.player() instanceof ServerPlayer p)) {
            return;
        }
        switch (action) {
            case APPELER -> Appels.appeler(p);
            case RACCROCHER -> Appels.raccrocher(p);
            case NOUVELLE -> Assistant.nouvelleDiscussion(p);
            case OUI -> Assistant.confirmation(p, valeur, true);
            case NON -> Assistant.confirmation(p, valeur, false);
            default -> {
            }
        }
    }
}
