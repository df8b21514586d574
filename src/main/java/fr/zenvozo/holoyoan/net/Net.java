package fr.zenvozo.holoyoan.net;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Canaux réseau du mod : questions et gestes du joueur vers le serveur, flux de
 * réponse vers le client.
 */
public final class Net {

    /**
     * Protocol version given to the registrar; change it whenever a payload's byte layout changes,
     * so both sides must carry the same value.
     */
    private static final String VERSION = "1";

    private Net() {
    }

    public static void register(final RegisterPayloadHandlersEvent event) {
        final PayloadRegistrar r = event.registrar(VERSION);
        // Each payload pairs its TYPE with its codec; decoding goes through the buffer
        // constructor, then handle() runs.
        r.playToServer(C2SQuestion.TYPE, C2SQuestion.STREAM_CODEC,
                (msg, ctx) -> msg.handle(ctx));
        r.playToServer(C2SAction.TYPE, C2SAction.STREAM_CODEC,
                (msg, ctx) -> msg.handle(ctx));
        r.playToClient(S2CFlux.TYPE, S2CFlux.STREAM_CODEC,
                (msg, ctx) -> msg.handle(ctx));
    }

    /** Serveur → joueur (rien si le joueur n'a pas de connexion). */
    public static void flux(ServerPlayer p, S2CFlux m) {
        // Players without a connection get nothing, and no error is raised.
        if (p.connection != null) {
            PacketDistributor.sendToPlayer(p, m);
        }
    }

    /** Client → serveur (garde-fou : pas de connexion, pas d'envoi). */
    public static void versServeur(CustomPacketPayload m) {
        // Sends nothing while the client has no server connection.
        if (Minecraft.getInstance().getConnection() != null) {
            PacketDistributor.sendToServer(m);
        }
    }
}
