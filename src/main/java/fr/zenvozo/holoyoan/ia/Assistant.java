/*
 * Takes a player's question on the server thread, checks access, the busy flag and an hourly
 * quota, then hands the work to a lazily created pool of four daemon threads. On that pool,
 * traiter runs the tool loop: it copies the stored history, makes a streamed model call, runs any
 * requested tools, appends their results and calls again until a final answer or the per-question
 * cap. Per-player state lives in Conversation objects held in a concurrent map keyed by UUID. The
 * occupe flag allows one request per player and is cleared in traiter's finally block. Every
 * message a worker sends goes through server.execute, so the network send happens on the server
 * thread.
 */
package fr.zenvozo.holoyoan.ia;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fr.zenvozo.holoyoan.HoloConfig;
import fr.zenvozo.holoyoan.HoloYoan;
import fr.zenvozo.holoyoan.bloc.ProjecteurBlockEntity;
import fr.zenvozo.holoyoan.entite.HoloAppel;
import fr.zenvozo.holoyoan.net.Net;
import fr.zenvozo.holoyoan.net.S2CFlux;
import fr.zenvozo.holoyoan.serveur.Droits;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Orchestration d'HoloBot : prise des questions, conversation par joueur, boucle des outils.
 *
 * <p>Les fils de travail ne sont créés qu'à la première question. Une requête à la fois par
 * joueur.
 */
public final class Assistant {
    /**
     * Entries are created by the first accepted question, removed by oublier on disconnect and all
     * dropped by arreter.
     */
    private static final Map<UUID, Conversation> CONVERSATIONS = new ConcurrentHashMap<>();

    /**
     * Volatile so the double-checked read in travail() sees a fully built pool, and so arreter can
     * null it for a later rebuild.
     */
    private static volatile ExecutorService travail;

    /**
     * If this many model calls pass without a final answer, the conversation is reset rather than
     * saved.
     */
    private static final int TOURS_MAX_PAR_QUESTION = 14;
    /**
     * Once c.tours (completed questions) reaches this, the next question starts a fresh
     * discussion.
     */
    private static final int TOURS_MAX_PAR_DISCUSSION = 30;
    /**
     * 1,200,000 ms is 20 minutes of inactivity before the next question resets the discussion.
     */
    private static final long PAUSE_NOUVELLE_DISCUSSION_MS = 1_200_000L;

    private Assistant() {
    }

    /**
     * Double-checked lazy creation: the lock is taken only while the field is null. Threads are
     * daemons named "HoloYoan-IA", so they never keep the JVM alive. After arreter nulls the
     * field, the next call builds a new pool.
     */
    private static ExecutorService travail() {
        ExecutorService t = travail;
        if (t == null) {
            synchronized (Assistant.class) {
                if (travail == null) {
                    ThreadPoolExecutor e = (ThreadPoolExecutor) Executors.newFixedThreadPool(4, r -> {
                        Thread th = new Thread(r, "HoloYoan-IA");
                        th.setDaemon(true);
                        return th;
                    });
                    travail = e;
                }
                t = travail;
            }
        }
        return t;
    }

    /** Arrêt du serveur : plus personne à prévenir, on jette tout et on éteint les fils. */
    public static void arreter() {
        for (Conversation c : CONVERSATIONS.values()) {
            c.annulerConfirmation();
        }
        CONVERSATIONS.clear();
        // The field is nulled before shutdownNow, so a later question builds a fresh pool instead
        // of submitting to the stopped one.
        ExecutorService t = travail;
        travail = null;
        if (t != null) {
            t.shutdownNow();
        }
    }

    /** Déconnexion : on ne garde pas l'historique du joueur. */
    public static void oublier(UUID joueur) {
        // remove hands back the conversation, so its pending confirmation can be cancelled even
        // though the entry is gone.
        Conversation c = CONVERSATIONS.remove(joueur);
        if (c != null) {
            c.annulerConfirmation();
        }
    }

    /**
     * Une question d'un joueur. Tout passe ici, y compris les refus.
     *
     * @param projecteur projecteur le plus proche, ou null si le joueur parle dans le vide
     */
    public static void question(ServerPlayer p, String texte, BlockPos projecteur, int entite, String contexteClient) {
        MinecraftServer server = p.getServer();
        if (server == null) {
            return;
        }
        // Blank or whitespace-only text is dropped silently, with no reply sent.
        String q = texte.trim();
        if (q.isEmpty()) {
            return;
        }
        // Access is checked before computeIfAbsent, so a refused player never gets a map entry.
        if (!Droits.autorise(p)) {
            envoyerSurServeur(p, (byte) 4, 0,
                "Tu n'as pas accès à l'holo de Mirabelle.");
            return;
        }
        Conversation c = CONVERSATIONS.computeIfAbsent(p.getUUID(), Conversation::new);
        if (c.occupe) {
            envoyerSurServeur(p, (byte) 4, 0,
                "Attends, je réponds encore !");
            return;
        }
        long maintenant = System.currentTimeMillis();
        // Rolling one-hour window. Timestamps are only ever appended with the current time, so the
        // deque stays oldest-first and expired ones (older than 3,600,000 ms) sit at the front.
        // Example: with a limit of 10 and ten questions in the past hour, the eleventh is refused
        // and not recorded.
        while (!c.questions.isEmpty() && maintenant - c.questions.peekFirst() > 3_600_000) {
            c.questions.pollFirst();
        }
        if (c.questions.size() >= HoloConfig.lire(HoloConfig.QUESTIONS_PAR_HEURE)) {
            envoyerSurServeur(p, (byte) 4, 0,
                "Tu m'as posé trop de questions cette heure-ci, fais une pause !");
            return;
        }
        // Recorded before submission, so a question the pool then rejects still counts toward the
        // quota.
        c.questions.addLast(maintenant);

        // A non-null systeme means a discussion already exists. Example: the last activity was 21
        // minutes ago, so history is reset and the client gets the type 7 message with empty text.
        if (c.systeme != null && (maintenant - c.derniereActivite > PAUSE_NOUVELLE_DISCUSSION_MS
                || c.tours >= TOURS_MAX_PAR_DISCUSSION)) {
            c.reinitialiser();
            // Discussion trop ancienne ou trop longue : on repart de zéro et on prévient le client.
            envoyerSurServeur(p, (byte) 7, 0, "");
        }
        // Set before submitting, so the worker and animer read this question's projector and call
        // entity. occupe stays true until traiter's finally block.
        c.derniereActivite = maintenant;
        c.projecteur = projecteur;
        c.entiteAppel = entite;
        c.occupe = true;

        // The worker gets both the context-enriched message for the API and the raw question,
        // which the fallback path uses.
        String message = Contexte.decrire(p, contexteClient) + "\n[Question] " + q;
        HoloYoan.LOGGER.info("Holo : question de {} : {}", p.getGameProfile().getName(),
            q.length() > 200 ? q.substring(0, 200) + "..." : q);

        // The start signal and the mouth animation go out before any work is queued.
        envoyerSurServeur(p, (byte) 0, 0, "");
        animer(server, c);
        try {
            // submit can throw, for example once arreter has shut the pool down. occupe is then
            // cleared so the player can ask again.
            travail().submit(() -> traiter(server, c, message, q, contexteClient));
        } catch (Exception e) {
            c.occupe = false;
            envoyerSurServeur(p, (byte) 4, 0,
                "Je suis en train de redémarrer, réessaie.");
        }
    }

    /** Réponse du joueur à une demande de confirmation. */
    public static void confirmation(ServerPlayer p, int id, boolean oui) {
        // Ignored when the player has no conversation.
        Conversation c = CONVERSATIONS.get(p.getUUID());
        if (c != null) {
            c.repondreConfirmation(id, oui);
        }
    }

    /** Le joueur démarre une nouvelle discussion : on jette l'historique, sauf pendant une réponse. */
    public static void nouvelleDiscussion(ServerPlayer p) {
        Conversation c = CONVERSATIONS.get(p.getUUID());
        // Skipped while occupe is set, so a running worker's history is not reset underneath it.
        if (c != null && !c.occupe) {
            c.reinitialiser();
        }
        // Le client est prévenu dans tous les cas.
        envoyerSurServeur(p, (byte) 7, 0, "");
    }

    // ---- Thread d'IA ----

    private static void traiter(MinecraftServer server, Conversation c, String message,
                                String question, String contexteClient) {
        // Read once, so every failure branch of this question applies the same fallback choice.
        boolean secours = HoloConfig.lire(HoloConfig.MODE_SECOURS);
        try {
            // With no key, or a key under 60 characters, no API call is made: either the fallback
            // answers or the player gets a message.
            String cle = Cle.lire();
            if (cle == null) {
                if (secours) {
                    Secours.repondre(server, c, question, contexteClient, "pas de cle");
                    return;
                }
                envoyer(server, c.joueur, (byte) 4, 0, "Il me manque ma clé pour réfléchir ! Copie ta clé puis clique sur le bouton de la clé, en haut de cette fenêtre.");
                return;
            }
            if (cle.length() < 60) {
                // Clé trop courte : sans doute coupée au collage.
                HoloYoan.LOGGER.warn("Holo : la cle de l'IA est coupee ({} caracteres)", cle.length());
                if (secours) {
                    Secours.repondre(server, c, question, contexteClient, "cle coupee");
                    return;
                }
                envoyer(server, c.joueur, (byte) 4, 0, Secours.etat("cle coupee"));
                return;
            }

            c.actionSecours = null;
            // Première question de la discussion : on prépare le prompt système et les outils.
            if (c.systeme == null) {
                // modeleModerne is false only when the lowercased model name contains the checked
                // substring. It then stays fixed for the discussion, like the system prompt and
                // the tool list.
                String modele = HoloConfig.lire(HoloConfig.MODELE).trim();
                c.modeleModerne = !modele.toLowerCase(Locale.ROOT).contains("haiku");
                c.systeme = construireSysteme(server);
                c.outils = Outils.definitions(c.modeleModerne,
                    HoloConfig.lire(HoloConfig.INTERNET));
                c.messages = new JsonArray();
                c.tours = 0;
            }
            // Work happens on a deep copy. c.messages is replaced only when the loop reaches a
            // final answer, so an aborted question leaves no half-finished tool exchange in the
            // stored history.
            JsonArray historique = c.messages.deepCopy();
            historique.add(message("user", texte(message)));

            boolean termine = false;
            for (int tour = 0; tour < TOURS_MAX_PAR_QUESTION; tour++) {
                ApiClaude.Reponse r = appelerAvecReprise(server, c, cle, historique);
                // After a refusal, an apology is streamed, the conversation is reset and the end
                // signal is sent. The finally block still clears occupe.
                if ("refusal".equals(r.arret)) {
                    envoyer(server, c.joueur, (byte) 1, 0, "\nDésolé, je ne peux pas t'aider pour ça.");
                    c.reinitialiser();
                    envoyer(server, c.joueur, (byte) 3, 0, "");
                    return;
                }

                // Seuls les appels d'outils venant après la dernière bascule sont exécutés.
                int bascule = ApiClaude.derniereBascule(r.contenu);
                JsonArray outilsDemandes = new JsonArray();
                // Collection starts after the index derniereBascule returns, and only blocks typed
                // tool_use are kept.
                for (int i = bascule + 1; i < r.contenu.size(); i++) {
                    JsonObject b = r.contenu.get(i).getAsJsonObject();
                    if ("tool_use".equals(ApiClaude.chaine(b, "type"))) {
                        outilsDemandes.add(b.deepCopy());
                    }
                }

                // pourHistorique decides what is stored. An empty result adds nothing and is
                // treated as a finished answer.
                JsonArray contenu = ApiClaude.pourHistorique(r.contenu);
                if (contenu.size() == 0) {
                    // Réponse vide : on n'ajoute rien de l'assistant à l'historique.
                    termine = true;
                    break;
                }
                historique.add(message("assistant", contenu));

                // Tools run one after another, with a status line before each. All results go back
                // in a single user message, then the loop calls the model again.
                if ("tool_use".equals(r.arret) && outilsDemandes.size() > 0) {
                    JsonArray resultats = new JsonArray();
                    for (JsonElement e : outilsDemandes) {
                        JsonObject b = e.getAsJsonObject();
                        etat(server, c, Outils.etat(ApiClaude.chaine(b, "name")));
                        resultats.add(Outils.executer(server, c, b));
                    }
                    historique.add(message("user", resultats));
                    etat(server, c, "Je réfléchis");
                } else if ("pause_turn".equals(r.arret)) {
                    // Pause côté API : on relance avec l'historique tel quel.
                } else if ("max_tokens".equals(r.arret) && outilsDemandes.size() > 0) {
                    // L'appel d'outil a été coupé en plein milieu : le bloc ne se ferme pas comme il faut, l'API refuserait la requête suivante.
                    break;
                } else {
                    // Covers end_turn, max_tokens without tool calls, and any other stop reason.
                    termine = true;
                    break;
                }
            }

            // Only a finished question commits history and counts toward the 30-question cap.
            // Example: 14 tool rounds without an answer means a reset, but the end signal is still
            // sent.
            if (termine) {
                c.messages = historique;
                c.tours++;
            } else {
                c.reinitialiser();
            }
            c.derniereActivite = System.currentTimeMillis();
            envoyer(server, c.joueur, (byte) 3, 0, "");
        } catch (ApiErreur e) {
            // The history copy is discarded, so the stored conversation is unchanged by the
            // failure.
            HoloYoan.LOGGER.warn("Holo : erreur de l'IA : {}", e.getMessage());
            if (secours) {
                Secours.repondre(server, c, question, contexteClient, e.phraseJoueur());
                return;
            }
            envoyer(server, c.joueur, (byte) 4, 0, e.phraseJoueur());
        } catch (IOException e) {
            HoloYoan.LOGGER.warn("Holo : pas de connexion a l'IA : {}", e.toString());
            if (secours) {
                Secours.repondre(server, c, question, contexteClient, "pas d'internet");
                return;
            }
            envoyer(server, c.joueur, (byte) 4, 0, "Je capte pas internet là. Vérifie la connexion du serveur et réessaie.");
        } catch (InterruptedException e) {
            // No message is sent. The interrupt flag is restored for the pool thread.
            Thread.currentThread().interrupt();
        } catch (Throwable t) {
            HoloYoan.LOGGER.error("Holo : bug inattendu", t);
            c.reinitialiser();
            envoyer(server, c.joueur, (byte) 4, 0, "Oups, j'ai buggé. Repose ta question.");
        } finally {
            // Runs on every path, including the early returns, so occupe is always cleared once
            // traiter exits.
            c.annulerConfirmation();
            c.occupe = false;
        }
    }

    /**
     * First builds the prompt on the worker thread. If that throws anything, the Pack cache is
     * cleared and the build is rerun through Outils.surServeur.
     */
    private static String construireSysteme(MinecraftServer server) throws Exception {
        try {
            return Prompt.systeme(server);
        } catch (Throwable t) {
            // Échec de la lecture hors du fil du serveur : on oublie le pack et on la refait sur ce fil.
            HoloYoan.LOGGER.warn("Holo : lecture du pack refaite sur le fil du serveur ({})", t.toString());
            Pack.oublier();
            return Outils.surServeur(server, () -> Prompt.systeme(server));
        }
    }

    /** Options bêta demandées quand les options avancées sont actives. */
    private static final String BETAS = "server-side-fallback-2026-07-01,thinking-binding-controls-2026-08-01";
    /** Bascule globale si l'API les refuse. Non persistée : on réessaie au redémarrage. */
    private static volatile boolean optionsRefusees;

    /** Appel API streamé, avec repli d'options avancées et une reprise sur micro-panne réseau. */
    private static ApiClaude.Reponse appelerAvecReprise(MinecraftServer server, Conversation c,
            String cle, JsonArray historique)
            throws ApiErreur, IOException, InterruptedException {
        // The attempt counter is shared by both error kinds. A retryable API error gets up to two
        // retries, waiting 2500 ms and then 5000 ms (essai goes 0→1, then 1→2; at 2 it throws). An
        // IOException is retried once after 1500 ms, and only while essai is still 0. No retry
        // happens once text has reached the player (aEcrit), which would show it twice.
        int essai = 0;
        while (true) {
            // Recomputed on each pass, so a retry right after optionsRefusees is set goes out
            // without the advanced options.
            boolean avancees = c.modeleModerne
                && HoloConfig.lire(HoloConfig.OPTIONS_AVANCEES)
                && !optionsRefusees;
            JsonObject req = requete(c, historique, avancees);
            // A new listener for each attempt, so aEcrit reflects only that attempt.
            Ecouteur e = new Ecouteur(server, c);
            try {
                ApiClaude.Reponse r = ApiClaude.appeler(cle, req, avancees ? BETAS : null, e);
                // Flushed on both success and failure, so buffered text is never left unsent.
                e.vider();
                return r;
            } catch (ApiErreur err) {
                e.vider();
                String d = err.detail.toLowerCase(Locale.ROOT);
                // A 400 naming one of these features turns the options off globally. That retry
                // does not use up an attempt.
                if (avancees && err.statut == 400 && (d.contains("fallback") || d.contains("block_binding")
                        || d.contains("beta") || d.contains("thinking"))) {
                    HoloYoan.LOGGER.warn("Holo : l'API refuse les options avancees ({}), on continue sans", err.detail);
                    optionsRefusees = true;
                    continue;
                }
                if (err.statut == 400) {
                    HoloYoan.LOGGER.warn("Holo : requete refusee (400) : {}", err.detail);
                }
                if (err.reessayable && essai++ < 2 && !e.aEcrit) {
                    Thread.sleep(2500L * essai);
                    continue;
                }
                throw err;
            } catch (IOException io) {
                e.vider();
                if (essai++ < 1 && !e.aEcrit) {
                    Thread.sleep(1500);
                    continue;
                }
                throw io;
            }
        }
    }

    /**
     * The system prompt is a single text block with a one-hour ephemeral cache, plus a top-level
     * cache_control. Effort and adaptive thinking are added only for modeleModerne. block_binding
     * and fallbacks are added only when avancees is true.
     */
    private static JsonObject requete(Conversation c, JsonArray historique, boolean avancees) {
        JsonObject r = new JsonObject();
        String modele = HoloConfig.lire(HoloConfig.MODELE).trim();
        r.addProperty("model", modele);
        // Reaching this limit gives the max_tokens stop reason that traiter handles.
        r.addProperty("max_tokens", 8000);
        r.addProperty("stream", true);

        JsonArray systeme = new JsonArray();
        JsonObject bloc = new JsonObject();
        bloc.addProperty("type", "text");
        bloc.addProperty("text", c.systeme);
        JsonObject cache = new JsonObject();
        cache.addProperty("type", "ephemeral");
        cache.addProperty("ttl", "1h");
        bloc.add("cache_control", cache);
        systeme.add(bloc);
        r.add("system", systeme);

        r.add("tools", c.outils);
        r.add("messages", historique);
        JsonObject cacheAuto = new JsonObject();
        cacheAuto.addProperty("type", "ephemeral");
        r.add("cache_control", cacheAuto);

        if (c.modeleModerne) {
            JsonObject sortie = new JsonObject();
            sortie.addProperty("effort", HoloConfig.lire(HoloConfig.EFFORT).trim()
                .toLowerCase(Locale.ROOT));
            r.add("output_config", sortie);
            JsonObject reflexion = new JsonObject();
            reflexion.addProperty("type", "adaptive");
            if (avancees) {
                JsonObject liaison = new JsonObject();
                liaison.addProperty("prefix_mismatch_behavior", "drop_block");
                reflexion.add("block_binding", liaison);
            }
            r.add("thinking", reflexion);
            if (avancees) {
                r.addProperty("fallbacks", "default");
            }
        }
        return r;
    }

    private static JsonObject message(String role, JsonElement contenu) {
        JsonObject m = new JsonObject();
        m.addProperty("role", role);
        m.add("content", contenu);
        return m;
    }

    /**
     * Wraps a string in a one-element array holding a single text block, the shape used for
     * message content.
     */
    private static JsonArray texte(String t) {
        JsonArray a = new JsonArray();
        JsonObject b = new JsonObject();
        b.addProperty("type", "text");
        b.addProperty("text", t);
        a.add(b);
        return a;
    }

    /**
     * Batches streamed text so at most one send goes out per 60 ms, and restarts the mouth
     * animation every second. Example: dernierEnvoi starts at 0, so the first chunk is sent at
     * once; chunks 20 ms and 40 ms later are buffered, and one 70 ms later sends all three.
     */
    private static final class Ecouteur implements ApiClaude.Ecouteur {
        final MinecraftServer server;
        final Conversation c;
        final StringBuilder tampon = new StringBuilder();
        long dernierEnvoi;
        long derniereAnim;
        boolean aEcrit;

        Ecouteur(MinecraftServer server, Conversation c) {
            this.server = server;
            this.c = c;
        }

        @Override
        public void texte(String morceau) {
            aEcrit = true;
            tampon.append(morceau);
            long t = System.currentTimeMillis();
            if (t - dernierEnvoi > 60) {
                vider();
            }
            // Relance périodique de l'anim, qui sinon s'éteindrait au bout de quelques secondes.
            if (t - derniereAnim > 1000) {
                derniereAnim = t;
                Assistant.animer(server, c);
            }
        }

        @Override
        public void outil(String nom) {
            // Pending text is flushed first, so the tool status line arrives after the text that
            // came before it.
            vider();
            Assistant.etat(server, c, Outils.etat(nom));
        }

        void vider() {
            // An empty buffer sends nothing and does not touch dernierEnvoi.
            if (tampon.length() == 0) {
                return;
            }
            String s = tampon.toString();
            tampon.setLength(0);
            dernierEnvoi = System.currentTimeMillis();
            Assistant.envoyer(server, c.joueur, (byte) 1, 0, s);
        }
    }

    static void etat(MinecraftServer server, Conversation c, String texte) {
        envoyer(server, c.joueur, (byte) 2, 0, texte);
    }

    /** Envoi vers le joueur, depuis n'importe quel thread : tout repasse par le fil du serveur. */
    static void envoyer(MinecraftServer server, UUID joueur, byte type, int n, String texte) {
        // The player is looked up on the server thread, so a message for someone who disconnected
        // in the meantime is dropped.
        server.execute(() -> {
            ServerPlayer p = server.getPlayerList().getPlayer(joueur);
            if (p != null) {
                Net.flux(p, new S2CFlux(type, n, texte));
            }
        });
    }

    /** Même envoi, direct, pour les appels faits depuis le fil du serveur. */
    public static void envoyerSurServeur(ServerPlayer p, byte type, int n, String texte) {
        // No thread switch, so this is only for callers already on the server thread, as in
        // question and nouvelleDiscussion.
        Net.flux(p, new S2CFlux(type, n, texte));
    }

    /** Holo parle : relance l'anim de bouche, du projecteur comme de l'appel. */
    private static void animer(MinecraftServer server, Conversation c) {
        // c.projecteur and c.entiteAppel are read when the task runs, so they reflect the latest
        // question. The projector is only touched if its chunk is loaded.
        server.execute(() -> {
            ServerPlayer p = server.getPlayerList().getPlayer(c.joueur);
            if (p == null) {
                return;
            }
            BlockPos pos = c.projecteur;
            if (pos != null && p.serverLevel().isLoaded(pos)) {
                BlockEntity entiteBloc = p.serverLevel().getBlockEntity(pos);
                if (entiteBloc instanceof ProjecteurBlockEntity be) {
                    be.parler(50);
                }
            }
            // A negative id means no call entity. Any entity that is not a HoloAppel is ignored.
            if (c.entiteAppel >= 0) {
                Entity entite = p.serverLevel().getEntity(c.entiteAppel);
                if (entite instanceof HoloAppel appel) {
                    appel.parler(50);
                }
            }
        });
    }
}
