/*
 * Registers the mod's payload types with NeoForge and offers helpers to send them. Every payload
 * decodes through its STREAM_CODEC and is handled by its own handle method; five go to the client
 * and three to the server. Large byte arrays are cut into numbered parts of at most PARTIE bytes.
 * Each part carries its index and the total, so the client can rebuild the whole.
 */
package fr.zenvozo.amelioration.net;

import java.util.Arrays;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Canal réseau du mod (NeoForge moderne : paquets StreamCodec + CustomPacketPayload). */
public final class Net {

    private Net() {
    }

    /**
     * Version string given to the registrar; both sides must register with the same one.
     */
    private static final String VERSION = "4";

    /** Taille sûre d'une partie (sous la limite d'1 Mo d'un paquet custom). */
    private static final int PARTIE = 800_000;

    /** Enregistre les paquets du mod. */
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar reg = event.registrar(VERSION);
        reg.playToClient(S2CInfosMachine.TYPE, S2CInfosMachine.STREAM_CODEC,
                (paquet, ctx) -> paquet.handle(ctx));
        reg.playToClient(S2CPlanPartie.TYPE, S2CPlanPartie.STREAM_CODEC,
                (paquet, ctx) -> paquet.handle(ctx));
        reg.playToClient(S2CPlanArret.TYPE, S2CPlanArret.STREAM_CODEC,
                (paquet, ctx) -> paquet.handle(ctx));
        reg.playToClient(S2CListeSchems.TYPE, S2CListeSchems.STREAM_CODEC,
                (paquet, ctx) -> paquet.handle(ctx));
        reg.playToClient(S2CApercu.TYPE, S2CApercu.STREAM_CODEC,
                (paquet, ctx) -> paquet.handle(ctx));
        reg.playToServer(C2SReglages.TYPE, C2SReglages.STREAM_CODEC,
                (paquet, ctx) -> paquet.handle(ctx));
        reg.playToServer(C2SListeSchems.TYPE, C2SListeSchems.STREAM_CODEC,
                (paquet, ctx) -> paquet.handle(ctx));
        reg.playToServer(C2SApercu.TYPE, C2SApercu.STREAM_CODEC,
                (paquet, ctx) -> paquet.handle(ctx));
    }

    /** Envoie un paquet au joueur ; ignoré si le joueur ou le paquet est null. */
    public static void versJoueur(ServerPlayer p, CustomPacketPayload paquet) {
        // sendToPlayer is never called with a null argument.
        if (p == null || paquet == null) return;
        PacketDistributor.sendToPlayer(p, paquet);
    }

    public static void versServeur(CustomPacketPayload paquet) {
        if (paquet == null) return;
        PacketDistributor.sendToServer(paquet);
    }

    public static void envoyerPlan(ServerPlayer p, int id, byte[] donnees) {
        // Ceiling division with a minimum of one part. For example, 1700000 bytes give 3 parts
        // (800000, 800000, 100000), and an empty array still sends one empty part so the receiver
        // sees a complete set.
        int total = Math.max(1, (donnees.length + PARTIE - 1) / PARTIE);
        for (int k = 0; k < total; k++) {
            byte[] part = Arrays.copyOfRange(donnees, k * PARTIE, Math.min(donnees.length, (k + 1) * PARTIE));
            versJoueur(p, new S2CPlanPartie(id, k, total, part));
        }
    }

    /**
     * Same splitting as envoyerPlan, but parts are keyed by site name instead of a numeric id.
     */
    public static void envoyerApercu(ServerPlayer p, String chantier, byte[] donnees) {
        int total = Math.max(1, (donnees.length + PARTIE - 1) / PARTIE);
        for (int k = 0; k < total; k++) {
            byte[] part = Arrays.copyOfRange(donnees, k * PARTIE, Math.min(donnees.length, (k + 1) * PARTIE));
            versJoueur(p, new S2CApercu(chantier, k, total, part));
        }
    }

    /**
     * Sends the stop order to every player currently in that level.
     */
    public static void arreterAnimation(ServerLevel level, int id) {
        for (ServerPlayer p : level.players()) {
            versJoueur(p, new S2CPlanArret(id));
        }
    }
}
