package fr.zenvozo.rphone.server;

import fr.zenvozo.rphone.RpConfig;
import fr.zenvozo.rphone.data.PhoneData;
import fr.zenvozo.rphone.data.Stories;
import fr.zenvozo.rphone.net.C2SStory;
import fr.zenvozo.rphone.net.Net;
import fr.zenvozo.rphone.net.S2CMessage;
import fr.zenvozo.rphone.net.S2CStories;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Stories éphémères (RpConfig.STORY_HOURS) : vues, réactions et réponses ; réactions
 * et réponses arrivent dans la discussion privée (via S2CMessage, comme un message normal).
 *
 *  L'identité affichée est celle du profil actif.
 */
@EventBusSubscriber(modid = "rphone")
public final class StoryService {

    /** Clé identifiant les stories. */
    public static final String CLE = "story";

    /** Réactions proposées : indice stocké -> texte du message de la discussion privée. */
    public static final String[] REACTIONS = {
        "\u2764 J'adore", "XD Mort de rire", "Le feu !", "Choqué !",
    };

    /**
     * Counts server ticks and is used only to space out the cleanup.
     */
    private static int tick;

    private StoryService() {
    }

    public static long dureeMs() {
        // The value is cast to long before multiplying, which avoids int overflow. For example, 24
        // h gives 86,400,000 ms.
        return ((long) RpConfig.STORY_HOURS.get()) * 3_600_000L;
    }

    /** Nouvelle story de l'utilisateur, à son profil actif. */
    public static void poster(ServerPlayer p, long image) {
        MinecraftServer server = p.getServer();
        // Image ids of 0 or below are refused.
        if (server == null || image <= 0) return;
        PhoneData data = PhoneData.get(server);
        PhoneData.Profile profil = data.activeProfile(p.getUUID(), p.getGameProfile().getName());
        Stories.Story s = Stories.get(server).poster(p.getUUID(), profil.id, image,
                System.currentTimeMillis());
        // The new story id goes out as the announcement. Other refreshes pass 0.
        envoyerATous(server, s.id);
    }

    /** Vue, réaction, suppression ou réponse par le joueur {@code p}. */
    public static void action(ServerPlayer p, C2SStory pkt) {
        MinecraftServer server = p.getServer();
        if (server == null) return;
        Stories st = Stories.get(server);
        PhoneData data = PhoneData.get(server);
        // An unknown or already removed id is ignored.
        Stories.Story s = st.story(pkt.id);
        if (s == null) return;
        long maintenant = System.currentTimeMillis();
        // This is the id of the active profile. Views and reactions are still keyed by the player
        // UUID.
        UUID moi = data.activeProfile(p.getUUID(), p.getGameProfile().getName()).id;
        switch (pkt.action) {
            case C2SStory.VOIR -> {
                if (st.voir(s, p.getUUID(), moi, maintenant)) {
                    // nouvelle vue : l'auteur voit le compteur monter
                    envoyer(server.getPlayerList().getPlayer(s.joueur), 0);
                }
            }
            case C2SStory.REAGIR -> {
                // On failure nothing is refreshed or sent, so pkt.reaction is a valid index when
                // REACTIONS is read below.
                if (!st.reagir(s, p.getUUID(), moi, pkt.reaction, maintenant)) return;
                // The author may be offline. envoyer ignores a null player.
                envoyer(server.getPlayerList().getPlayer(s.joueur), 0);
                message(server, p, moi, s, "A réagi à ta story : " + REACTIONS[pkt.reaction]);
            }
            case C2SStory.RETIRER -> {
                // When hasPermissions(2) is true, the story is removed whoever posted it. Otherwise only
                // its author can remove it.
                boolean ok = p.hasPermissions(2) ? st.retirerTout(s.id) : st.retirer(s.id, p.getUUID());
                if (ok) envoyerATous(server, 0);
            }
            case C2SStory.REPONDRE -> {
                String texte = pkt.texte.trim();
                // Empty replies, and replies to one's own story, are dropped.
                if (texte.isEmpty() || s.joueur.equals(p.getUUID())) return;
                // A reply also counts as a view. The result is ignored, so no refresh is sent to
                // the author.
                st.voir(s, p.getUUID(), moi, maintenant);
                message(server, p, moi, s, "Réponse à ta story : " + texte);
            }
            default -> {}
        }
    }

    /** Dépose un message texte dans la discussion privée auteur/spectateur. */
    private static void message(MinecraftServer server, ServerPlayer from, UUID profilFrom,
                                Stories.Story s, String texte) {
        // pas de message vers son propre profil
        if (profilFrom.equals(s.profil)) return;
        PhoneData data = PhoneData.get(server);
        String cle = PhoneData.dmKey(profilFrom, s.profil);
        long maintenant = System.currentTimeMillis();
        PhoneData.Message m = data.addMessage(cle, from.getUUID(), texte, maintenant, s.image);
        S2CMessage paquet = new S2CMessage(cle, m.id(), from.getUUID(), texte, maintenant, s.image);
        // ceux à qui l'expéditeur vient d'être dévoilé reçoivent les profils à jour
        for (UUID revele : data.revealSender(cle, from.getUUID())) {
            ServerPlayer cible = server.getPlayerList().getPlayer(revele);
            if (cible != null) Net.sendProfiles(cible);
        }
        // Every online participant gets the message, including the sender.
        for (UUID participant : data.participants(cle)) {
            ServerPlayer cible = server.getPlayerList().getPlayer(participant);
            if (cible != null) Net.toPlayer(cible, paquet);
        }
    }

    public static void envoyerATous(MinecraftServer server, long annonce) {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            envoyer(p, annonce);
        }
    }

    /** Envoie à {@code p} les stories encore valides à afficher. */
    public static void envoyer(ServerPlayer p, long annonce) {
        // Null or offline players are skipped.
        if (p == null || p.getServer() == null) return;
        MinecraftServer server = p.getServer();
        PhoneData data = PhoneData.get(server);
        Stories st = Stories.get(server);
        long maintenant = System.currentTimeMillis();
        UUID moi = p.getUUID();
        List<S2CStories.Entree> out = new ArrayList<>();
        for (Stories.Story s : st.toutes()) {
            PhoneData.Profile auteur = data.profile(s.profil);
            // Uses the same filters as Stories.nettoyer, so expired stories disappear from clients
            // before the periodic cleanup removes them.
            if (auteur == null || maintenant - s.quand >= dureeMs()
                    || data.image(s.image) == null) continue;
            List<S2CStories.Vue> vues = new ArrayList<>();
            // Only the author receives the list of viewers. Everyone else gets an empty list.
            if (s.joueur.equals(moi)) {
                for (Map.Entry<UUID, Stories.Vue> e : s.vues.entrySet()) {
                    PhoneData.Profile pv = data.profile(e.getValue().profil);
                    // nom du spectateur tel que l'auteur l'a enregistré
                    String nom = pv == null ? Net.nameOf(server, e.getKey())
                            : nomPour(data, moi, pv);
                    vues.add(new S2CStories.Vue(e.getValue().profil, e.getKey(), nom,
                            pv == null ? new byte[0] : pv.head, e.getValue().quand,
                            e.getValue().reaction));
                }
            }
            out.add(new S2CStories.Entree(s.id, s.profil, s.joueur, nomPour(data, moi, auteur),
                    auteur.head, s.image, s.quand, s.joueur.equals(moi) || s.vues.containsKey(moi), vues));
        }
        Net.toPlayer(p, new S2CStories(out, maintenant, annonce));
    }

    /** Nom du profil tel que {@code viewer} l'a enregistré, sinon son nom, limité à 64 caractères. */
    private static String nomPour(PhoneData data, UUID viewer, PhoneData.Profile p) {
        String perso = data.contactNameFor(viewer, p.id);
        // A blank saved contact name falls back to the profile name.
        String nom = perso == null || perso.isBlank() ? p.name : perso;
        return nom.length() > 64 ? nom.substring(0, 64) : nom;
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post e) {
        if (++tick % 1200 != 0) return; // ~ toutes les minutes
        MinecraftServer server = e.getServer();
        // Clients are refreshed only when the cleanup actually removed at least one story.
        if (Stories.get(server).nettoyer(PhoneData.get(server), System.currentTimeMillis(),
                dureeMs()) > 0) {
            envoyerATous(server, 0);
        }
    }
}
