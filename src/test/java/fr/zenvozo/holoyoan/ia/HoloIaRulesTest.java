package fr.zenvozo.holoyoan.ia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import fr.zenvozo.holoyoan.HoloConfig;
import fr.zenvozo.holoyoan.client.EtatClient;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Host;
import standin.ServeurIa;

/** The rules the holo's jobs rest on: command classification, the stream reader, the assistant's limits, the fallback. */
class HoloIaRulesTest {
    static final String CLE = "sk-ant-test-" + "r".repeat(80);
    final Host host = Host.get();
    @TempDir Path tmp;
    ServerPlayer player;
    ServeurIa ia;

    @BeforeEach
    void start() throws Exception {
        host.startServer(tmp.resolve("world"));
        player = host.player;
        ia = HoloTests.serveur(CLE);
    }

    @AfterEach
    void stop() {
        if (host.server != null) host.stopServer();
        ia.close();
    }

    void attendre(BooleanSupplier ok) throws InterruptedException {
        HoloTests.attendre(host, ok, () -> "délai dépassé");
    }

    /** Asks as the player (no projector, no call) and waits for the end; the last bubble's text. */
    String demander(String question, String contexte) throws InterruptedException {
        EtatClient.question(question);
        Assistant.question(player, question, null, -1, contexte);
        // The end reaches the client just before the worker lets the conversation go.
        attendre(() -> !EtatClient.attente && !HoloTests.occupe(player));
        return EtatClient.BULLES.get(EtatClient.BULLES.size() - 1).texte.toString();
    }

    String demander(String question) throws InterruptedException { return demander(question, ""); }

    Conversation conversation() { return HoloTests.conversation(player); }

    static Securite.Classe classe(String commande) { return Securite.classer(commande, new Vec3(0.5, 64, 0.5)).classe(); }

    @Test
    void commandsAreForbiddenConfirmedOrAllowedByTheirRootsAndTheirVolume() {
        assertEquals(new Securite.Verdict(Securite.Classe.INTERDIT, "/stop est interdite pour l'holo"), Securite.classer("/minecraft:stop", Vec3.ZERO));
        assertEquals(Securite.Classe.INTERDIT, classe("execute as @a RUN op Dev"));
        assertEquals(new Securite.Verdict(Securite.Classe.CONFIRMER, "/kill"), Securite.classer("execute as @a run kill @s", Vec3.ZERO));
        assertEquals(Securite.Classe.OK, classe("time set day"));
        assertEquals(Securite.Classe.OK, classe("fill ~ ~ ~ ~9 ~ ~9 stone"));
        assertEquals(new Securite.Verdict(Securite.Classe.CONFIRMER, "100000 blocs"), Securite.classer("fill 0 0 0 99 9 99 stone", Vec3.ZERO));
        assertEquals(new Securite.Verdict(Securite.Classe.CONFIRMER, "zone de blocs"), Securite.classer("clone ^ ^ ^ ^1 ^1 ^1 0 0 0", Vec3.ZERO));
        assertEquals(Securite.Classe.CONFIRMER, classe("fill ~ ~ ~"));

        HoloConfig.VOLUME_CONFIRMATION.set(50);
        HoloConfig.COMMANDES_INTERDITES.set(List.of(" TIME "));
        assertEquals(Securite.Classe.CONFIRMER, classe("fill ~ ~ ~ ~9 ~ ~9 stone"));
        assertEquals(Securite.Classe.INTERDIT, classe("time set day"));
    }

    static class Ecoute implements ApiClaude.Ecouteur {
        final StringBuilder texte = new StringBuilder();
        final List<String> outils = new ArrayList<>();

        @Override public void texte(String morceau) { texte.append(morceau); }
        @Override public void outil(String nom) { outils.add(nom); }
    }

    static JsonObject requete(String question) {
        return JsonParser.parseString("{\"model\":\"m\",\"tools\":[{\"name\":\"joueurs\",\"input_schema\":{\"required\":[]}},"
                + "{\"name\":\"recette\",\"input_schema\":{\"required\":[\"objet\"]}}],"
                + "\"messages\":[{\"role\":\"user\",\"content\":[{\"type\":\"text\",\"text\":\"[Question] " + question + "\"}]}]}").getAsJsonObject();
    }

    @Test
    void theStreamReaderAssemblesBlocksAndTurnsFailuresIntoErrors() throws Exception {
        Ecoute e = new Ecoute();
        ApiClaude.Reponse r = ApiClaude.appeler(CLE, requete("bonjour"), null, e);
        assertEquals("Tu m'as demandé : bonjour", e.texte.toString());
        assertEquals("end_turn", r.arret);
        assertEquals("Tu m'as demandé : bonjour", r.contenu.get(0).getAsJsonObject().get("text").getAsString());

        r = ApiClaude.appeler(CLE, requete("recette du gâteau"), null, e);
        assertEquals(List.of("recette"), e.outils);
        assertEquals("tool_use", r.arret);
        assertEquals("du gâteau", r.contenu.get(0).getAsJsonObject().getAsJsonObject("input").get("objet").getAsString());

        ApiErreur refus = assertThrows(ApiErreur.class, () -> ApiClaude.appeler("mauvaise", requete("x"), null, new Ecoute()));
        assertEquals(401, refus.statut);
        assertFalse(refus.reessayable);
        assertTrue(refus.phraseJoueur().startsWith("Ma clé est refusée."));

        ia.ensuite(529, "{\"type\":\"error\",\"error\":{\"type\":\"overloaded_error\",\"message\":\"Overloaded\"}}");
        ApiErreur charge = assertThrows(ApiErreur.class, () -> ApiClaude.appeler(CLE, requete("x"), null, new Ecoute()));
        assertTrue(charge.reessayable);
        assertEquals("overloaded_error", charge.type);

        ia.ensuite(502, "<html>Bad gateway</html>");
        ApiErreur brut = assertThrows(ApiErreur.class, () -> ApiClaude.appeler(CLE, requete("x"), null, new Ecoute()));
        assertEquals("<html>Bad gateway</html>", brut.detail);
        assertTrue(brut.reessayable);

        ia.ensuite(200, ServeurIa.evenement("message_start", "{\"message\":{}}")
                + ServeurIa.evenement("error", "{\"error\":{\"type\":\"api_error\",\"message\":\"boom\"}}"));
        ApiErreur flux = assertThrows(ApiErreur.class, () -> ApiClaude.appeler(CLE, requete("x"), null, new Ecoute()));
        assertEquals(0, flux.statut);
        assertTrue(flux.reessayable);

        String sansFin = ServeurIa.texte("coupé").replace(ServeurIa.evenement("message_stop", "{}"), "");
        ia.ensuite(200, sansFin);
        IOException coupe = assertThrows(IOException.class, () -> ApiClaude.appeler(CLE, requete("x"), null, new Ecoute()));
        assertEquals("flux incomplet", coupe.getMessage());
    }

    @Test
    void overloadIsRetriedButNotOnceTextWasShownAndRefusedOptionsAreDropped() throws Exception {
        HoloConfig.MODE_SECOURS.set(false);
        ia.ensuite(529, "{\"type\":\"error\",\"error\":{\"type\":\"overloaded_error\",\"message\":\"Overloaded\"}}");
        assertEquals("Tu m'as demandé : encore", demander("encore"));
        assertEquals(2, ia.requetes.size());

        ia.ensuite(200, ServeurIa.evenement("message_start", "{\"message\":{}}")
                + ServeurIa.evenement("content_block_start", "{\"index\":0,\"content_block\":{\"type\":\"text\",\"text\":\"Je commence\"}}")
                + ServeurIa.evenement("error", "{\"error\":{\"type\":\"overloaded_error\",\"message\":\"Overloaded\"}}"));
        assertEquals("Les serveurs de l'IA sont débordés, réessaie dans une minute.", demander("et là ?"));
        assertEquals(3, ia.requetes.size());

        Assistant.nouvelleDiscussion(player);
        ia.ensuite(400, "{\"type\":\"error\",\"error\":{\"type\":\"invalid_request_error\",\"message\":\"thinking.block_binding: unknown field\"}}");
        assertEquals("Tu m'as demandé : options", demander("options"));
        assertTrue(ia.requetes.get(3).has("fallbacks"));
        assertFalse(ia.requetes.get(4).has("fallbacks"));
    }

    @Test
    void theAssistantRefusesWhileBusyOrOverItsQuotaAndStartsAgainAfterAPause() throws Exception {
        ia.retenir();
        Assistant.question(player, "première", null, -1, "");
        Assistant.question(player, "seconde", null, -1, "");
        assertEquals("Attends, je réponds encore !", EtatClient.BULLES.get(EtatClient.BULLES.size() - 1).texte.toString());
        ia.lacher();
        attendre(() -> !conversation().occupe);
        host.tick(1); // the end, queued for the server thread just before the conversation was let go
        assertEquals("Tu m'as demandé : première", EtatClient.BULLES.get(EtatClient.BULLES.size() - 1).texte.toString());
        assertEquals(1, ia.requetes.size());
        Assistant.question(player, "   ", null, -1, "");
        assertFalse(EtatClient.attente, "une question vide est ignorée");

        conversation().derniereActivite -= 21 * 60_000;
        demander("après la pause");
        assertEquals(EtatClient.Genre.SEPARATEUR, EtatClient.BULLES.get(EtatClient.BULLES.size() - 2).genre);
        assertEquals(1, ia.derniere().getAsJsonArray("messages").size());

        HoloConfig.QUESTIONS_PAR_HEURE.set(3);
        demander("troisième");
        assertEquals("Tu m'as posé trop de questions cette heure-ci, fais une pause !", demander("quatrième"));
        assertEquals(3, ia.requetes.size());
    }

    @Test
    void theFallbackChoosesItsAnswerFromThePack() throws Exception {
        Cle.ecrire("");
        String r = demander("t'es qui ?");
        assertEquals("(Je n'ai pas encore de clé IA : copie ta clé puis clique sur le bouton de la clé, en haut de cette fenêtre."
                + " En attendant, je fouille directement dans le pack.)\nJe suis l'holo de Tilio ! Je connais le pack par cœur :"
                + " pose-moi une question, ou dis-moi quoi faire sur la map.", r);
        assertTrue(List.of("Salut !", "Yo !", "Coucou !").stream().anyMatch(demander("salut")::startsWith));
        assertTrue(demander("comment je me teleporte vers un pote").startsWith("Pour te téléporter vers quelqu'un :"));
        assertTrue(demander("c'est quoi one block").startsWith("« One Block »"));
        assertTrue(demander("a quoi sert ce truc", "[En main] « Projecteur d'holo » (holoyoan:projecteur)\ninfobulle : Pose-le")
                .startsWith("Ce que tu tiens, c'est « Projecteur d'holo », ça vient du mod HoloYoan. Son infobulle dit : Pose-le"));
        assertTrue(demander("xqzw plonk").contains("Sans ma connexion"));
        assertTrue(ia.requetes.isEmpty());

        // A refused key: the service is asked, then the fallback answers (its reason was already given).
        Cle.ecrire("sk-ant-mauvaise-" + "m".repeat(80));
        assertTrue(List.of("Avec plaisir !", "De rien, c'est normal !", "Pas de souci !").contains(demander("merci")));
        assertEquals(1, ia.requetes.size());

        HoloConfig.MODE_SECOURS.set(false);
        Cle.ecrire("sk-court");
        assertTrue(demander("merci").startsWith("Ma clé IA est coupée (8 caractères"));
        Cle.ecrire("");
        assertTrue(demander("merci").startsWith("Il me manque ma clé pour réfléchir !"));
    }
}
