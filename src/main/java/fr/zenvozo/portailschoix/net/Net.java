package fr.zenvozo.portailschoix.net;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Protocole réseau du mod : ouverture du menu, choix de l'effet, sync d'état. */
public final class Net {

    // Version du protocole réseau du mod.
    private static final String VERSION = "5";

    private Net() {
    }

    /**
     * The path is placed under the portailschoix namespace. Each payload needs its own name.
     */
    static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> type(String nom) {
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("portailschoix", nom));
    }

    /** Enregistre tous les paquets du mod. */
    public static void enregistrer(RegisterPayloadHandlersEvent evenement) {
        // If client and server have different version strings, payload negotiation fails. Change
        // the version whenever any payload's wire layout changes.
        PayloadRegistrar registre = evenement.registrar(VERSION);
        // playToClient and playToServer fix each payload's direction. A packet sent the wrong way
        // is not accepted.
        registre.playToClient(S2COuvrirMenu.TYPE, S2COuvrirMenu.STREAM_CODEC,
                (m, ctx) -> S2COuvrirMenu.handle(m, ctx));
        registre.playToClient(S2CEtat.TYPE, S2CEtat.STREAM_CODEC,
                (m, ctx) -> S2CEtat.handle(m, ctx));
        registre.playToServer(C2SChoix.TYPE, C2SChoix.STREAM_CODEC,
                (m, ctx) -> C2SChoix.handle(m, ctx));
        registre.playToServer(C2SOption.TYPE, C2SOption.STREAM_CODEC,
                (m, ctx) -> C2SOption.handle(m, ctx));
    }

    /** Envoie un paquet à un seul joueur (serveur). */
    public static void envoyer(ServerPlayer joueur, CustomPacketPayload msg) {
        PacketDistributor.sendToPlayer(joueur, msg);
    }

    /** Envoie un paquet à tous les joueurs qui « voient » ce joueur, et à lui-même (serveur). */
    public static void autour(ServerPlayer joueur, CustomPacketPayload msg) {
        // Unlike envoyer, this also reaches every client tracking the player, and the player
        // itself.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(joueur, msg);
    }

    /** Envoie un paquet au serveur (client). */
    public static void auServeur(CustomPacketPayload msg) {
        PacketDistributor.sendToServer(msg);
    }
}
