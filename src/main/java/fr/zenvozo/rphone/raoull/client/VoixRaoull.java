package fr.zenvozo.rphone.raoull.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.sun.jna.Pointer;

import fr.zenvozo.rphone.RPhone;
import fr.zenvozo.rphone.RpClientConfig;
import fr.zenvozo.rphone.net.C2SRaoullOrdre;
import fr.zenvozo.rphone.net.Net;
import fr.zenvozo.rphone.raoull.Ordre;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.locating.IModFile;

/**
 * Raoull COMPREND : vosk reconnait les ordres francais au micro, entierement en local.
 *
 * Deux modes.
 *  - MAINTIEN (touche) : on parle tant qu'on tient la touche ; au
 *    relachement on envoie ce qui a ete dit.
 *  - VEILLE : Raoull ecoute en permanence. On appelle "raoull" (reveil)
 *    puis l'ordre ; "raoull" seul le reveille et il entend le prochain ordre
 *    pendant 7 s.
 *
 * Vosk est charge A LA DEMANDE. Sans pack voix, Raoull obeit au tchat quand meme.
 */
public final class VoixRaoull {

    private VoixRaoull() {}

    public enum Etat { ARRET, CHARGEMENT, ECOUTE, ATTEND_ORDRE, ERREUR }

    /**
     * The same rate opens the line and builds both recognizers; they must agree or vosk hears the
     * sound at the wrong speed.
     */
    private static final float FREQ = 16000.0f;
    /**
     * This one duration serves both the wait for an order after a lone call and the window for
     * completing a misunderstood phrase.
     */
    private static final long ATTENTE_MS = 7000;

    public static volatile boolean doitEcouter = false;
    public static volatile Etat etat = Etat.ARRET;
    public static volatile String message = "";
    public static volatile String dernier = "";
    public static volatile boolean dernierCompris = true;
    public static volatile long dernierQuand = 0;

    public static volatile float niveau = 0f;
    public static volatile boolean appuye = false;
    public static volatile boolean appuiTest = false;
    public static volatile String fichierEnCours = "";

    // bouton "Ecouter" des reglages : seulement le niveau du micro, rien n'est reconnu
    public static volatile boolean testMicro = false;
    public static volatile boolean testEnPanne = false;

    // change le micro a chaud : la boucle rouvre le micro choisi
    private static volatile boolean rouvrir = false;

    // "ordre a completer" : la phrase non comprise + l'heure limite pour la phrase suivante
    private static volatile String aCompleter = null;
    private static volatile long aCompleterFin = 0;

    // dictee utilisee pour parler AU micro dans la fenetre de l'holo (libre, sans grammaire)
    private static volatile boolean dictee = false;
    private static volatile Consumer<String> dicteePartiel;
    private static volatile Consumer<String> dicteePhrase;

    private static Thread fil;
    private static VoskNatif vosk;
    private static Pointer modele;

    public static synchronized void demarrer() {
        // The method is synchronized and only one loop thread ever exists; as a daemon it does not
        // keep the game running on exit.
        if (fil != null) return;
        fil = new Thread(VoixRaoull::boucle, "RPhone-Voix-Raoull");
        fil.setDaemon(true);
        fil.start();
    }

    private static void boucle() {
        Source micro = null;
        Pointer rec = null, bride = null;
        boolean brideEssayee = false;
        boolean appuiAvant = false;
        // reconnaissance LIBRE (tout le pack fr) + grammaire BRIDEE en parallele
        StringBuilder dit = new StringBuilder();
        StringBuilder ditBride = new StringBuilder();
        boolean alerteEnvoyee = false;
        boolean dicteeAvant = false;
        boolean attendOrdre = false;
        long attenteFin = 0;
        long dernierPartiel = 0;
        // 3200 bytes is 1600 samples of 16-bit mono at 16000 Hz, so each read carries 100 ms of
        // sound.
        final byte[] tampon = new byte[3200];
        while (true) {
            try {
                // Changing microphones closes the current line; a missing-microphone error is
                // lifted so the loop tries to open again.
                if (rouvrir) {
                    rouvrir = false;
                    if (micro != null) { micro.stop(); micro.close(); micro = null; }
                    if (etat == Etat.ERREUR && "rphone.raoull.voix.pas_de_micro".equals(message)) {
                        etat = Etat.ARRET;
                        message = "";
                    }
                }
                boolean appui = appuye;
                // The key release is handled first, before the stop and test checks, so an order
                // spoken under the key is sent even if listening was just switched off.
                if (!appui && appuiAvant) {
                    appuiAvant = false;
                    if (rec != null) {
                        // ce qui reste dans l'oreille au relachement
                        dit.append(' ').append(texte(vosk.vosk_recognizer_final_result(rec), "text"));
                        vosk.vosk_recognizer_reset(rec);
                    }
                    if (bride != null) {
                        ditBride.append(' ').append(texte(vosk.vosk_recognizer_final_result(bride), "text"));
                        vosk.vosk_recognizer_reset(bride);
                    }
                    String phrase = sansReveil(dit.toString());
                    // [unk] veut dire inconnu chez vosk
                    String phraseBride = sansReveil(ditBride.toString().replace("[unk]", " "));
                    RPhone.LOGGER.info("[RPhone] Raoull (touche) a entendu : {}{}",
                            phrase,
                            (phraseBride.isBlank() || phraseBride.equals(phrase))
                                    ? "" : "  (bride : " + phraseBride + ")");
                    // si la reconnaissance libre n'a rien donne, la voix bridee sert de repli
                    if (!phrase.isBlank() || !phraseBride.isBlank()) {
                        // The free phrase wins; the grammar phrase is used only when the free one
                        // is empty, and it is also passed along as a second chance.
                        envoyerOrdre(phrase.isBlank() ? phraseBride : phrase, phraseBride, false);
                    }
                    dit.setLength(0);
                    ditBride.setLength(0);
                }

                // test du micro : tout de suite, sans doitEcouter, niveau seulement
                boolean test = testMicro && !doitEcouter && !dictee;
                if (test) {
                    if (micro == null) micro = ouvrirSource();
                    if (micro == null) {
                        testEnPanne = true;
                        niveau = 0f;
                        Thread.sleep(500);
                        continue;
                    }
                    testEnPanne = false;
                    int lu = micro.read(tampon, 0, tampon.length);
                    // This is exponential smoothing: 60 % of the previous level plus 40 % of the
                    // new block, so the meter does not flicker.
                    if (lu > 0) niveau = niveau * 0.6f + niveauDe(tampon, lu) * 0.4f;
                    continue;
                }

                if ((!doitEcouter && !dictee) || etat == Etat.ERREUR) {
                    if (dicteeAvant) {
                        // on coupe le micro : on envoie la phrase que l'oreille tient encore
                        dicteeAvant = false;
                        finDictee(rec);
                    }
                    if (micro != null) { micro.stop(); micro.close(); micro = null; }
                    if (etat != Etat.ERREUR) etat = Etat.ARRET;
                    niveau = 0f;
                    Thread.sleep(250);
                    continue;
                }

                if (modele == null) {
                    etat = Etat.CHARGEMENT;
                    // A failed load switches to ERREUR; the check above then idles the loop. In
                    // this class only the missing-microphone error is ever cleared.
                    if (!charger()) { etat = Etat.ERREUR; continue; }
                }
                if (rec == null) rec = vosk.vosk_recognizer_new(modele, FREQ);
                // The grammar recognizer is tried once; on failure it stays null and every grammar
                // step below is skipped.
                if (!brideEssayee) {
                    brideEssayee = true;
                    try {
                        // reconnaissance bridee : la voix ne peut sortir que des
                        // mots de la grammaire
                        bride = vosk.vosk_recognizer_new_grm(
                                modele, FREQ, utf8(Comprehension.grammaire()));
                    } catch (Throwable t) {
                        RPhone.LOGGER.warn("[RPhone] Reconnaissance bridee de Raoull impossible : {}", t.toString());
                    }
                }
                if (micro == null) {
                    micro = ouvrirSource();
                    if (micro == null) {
                        etat = Etat.ERREUR;
                        message = "rphone.raoull.voix.pas_de_micro";
                        continue;
                    }
                    // Both recognizers restart when a line is opened, so nothing heard before the
                    // gap is mixed into the next phrase.
                    vosk.vosk_recognizer_reset(rec);
                    if (bride != null) vosk.vosk_recognizer_reset(bride);
                }

                if (dictee) {
                    // dictee pour l'holo : reconnaissance LIBRE, la grammaire ne s'applique pas
                    if (!dicteeAvant) {
                        dicteeAvant = true;
                        vosk.vosk_recognizer_reset(rec);
                        dernierPartiel = 0;
                    }
                    etat = Etat.ECOUTE;
                    int luD = micro.read(tampon, 0, tampon.length);
                    if (luD <= 0) continue;
                    niveau = niveau * 0.6f + niveauDe(tampon, luD) * 0.4f;
                    // A non-zero return means vosk closed an utterance and a full result can be
                    // read.
                    if (vosk.vosk_recognizer_accept_waveform(rec, tampon, luD) != 0) {
                        String t = texte(vosk.vosk_recognizer_result(rec), "text");
                        Consumer<String> c = dicteePhrase;
                        if (!t.isBlank() && c != null) {
                            RPhone.LOGGER.info("[RPhone] Dictee : {}", t);
                            c.accept(t);
                        }
                    } else if (System.currentTimeMillis() - dernierPartiel > 150) {
                        dernierPartiel = System.currentTimeMillis();
                        Consumer<String> c = dicteePartiel;
                        if (c != null) c.accept(texte(vosk.vosk_recognizer_partial_result(rec), "partial"));
                    }
                    continue;
                }
                if (dicteeAvant) {
                    // la dictee s'arrete mais l'ecoute de Raoull continue
                    dicteeAvant = false;
                    finDictee(rec);
                }

                // On the press edge only: both recognizers and both buffers start empty, then a
                // wake signal is sent.
                if (appui && !appuiAvant) {
                    appuiAvant = true;
                    vosk.vosk_recognizer_reset(rec);
                    if (bride != null) vosk.vosk_recognizer_reset(bride);
                    dit.setLength(0);
                    ditBride.setLength(0);
                    // la touche vaut un appel
                    envoyerReveil();
                }
                etat = (attendOrdre || appui) ? Etat.ATTEND_ORDRE : Etat.ECOUTE;

                int lu = micro.read(tampon, 0, tampon.length);
                if (lu <= 0) continue;
                niveau = niveau * 0.6f + niveauDe(tampon, lu) * 0.4f;
                // The wait for an order after a lone call lapses 7 s after the call.
                if (attendOrdre && System.currentTimeMillis() > attenteFin) attendOrdre = false;
                // The grammar recognizer is fed in every mode so its phrase covers the same audio
                // as the free one.
                if (bride != null) vosk.vosk_recognizer_accept_waveform(bride, tampon, lu);

                if (appui) {
                    // touche tenue : on ecoute tout, ce qui est transmis au relachement
                    if (vosk.vosk_recognizer_accept_waveform(rec, tampon, lu) != 0) {
                        dit.append(' ').append(texte(vosk.vosk_recognizer_result(rec), "text"));
                        if (bride != null) {
                            // When the free recognizer ends a phrase, the grammar one is finalized
                            // and reset too, keeping the two aligned phrase by phrase.
                            ditBride.append(' ').append(texte(vosk.vosk_recognizer_final_result(bride), "text"));
                            vosk.vosk_recognizer_reset(bride);
                        }
                    }
                    continue;
                }

                // veille : on attend une phrase complete de vosk
                if (vosk.vosk_recognizer_accept_waveform(rec, tampon, lu) != 0) {
                    String texte = texte(vosk.vosk_recognizer_result(rec), "text");
                    String texteBride = "";
                    if (bride != null) {
                        texteBride = texte(vosk.vosk_recognizer_final_result(bride), "text")
                                .replace("[unk]", " ").replaceAll("\\s+", " ").trim();
                        vosk.vosk_recognizer_reset(bride);
                    }
                    if (!texte.isBlank()) {
                        RPhone.LOGGER.info("[RPhone] Raoull a entendu : {}{}",
                                texte, (texteBride.isBlank() || texteBride.equals(texte))
                                        ? "" : "  (bride : " + texteBride + ")");
                    }
                    int i = indexReveil(texte);
                    // filet d'appel : si la reconnaissance libre a loupe le mot
                    // d'appel, la bridee le compte quand il ouvre sa phrase
                    int j = indexReveil(texteBride);
                    // The free text may carry the call after up to two words; the grammar text
                    // counts only when the call opens it.
                    boolean reveil = (i >= 0) || (j == 0);
                    // l'ordre de la voix bridee sert de repli quand la phrase
                    // libre ne donne aucun ordre
                    String ordreBride = (j >= 0) ? apresReveil(texteBride, j) : texteBride;
                    if (reveil) {
                        String ordre = (i >= 0) ? apresReveil(texte, i) : "";
                        if (ordre.isEmpty() && ordreBride.isEmpty()) {
                            // appel seul : Raoull attend l'ordre suivant
                            if (!alerteEnvoyee) envoyerReveil();
                            attendOrdre = true;
                            attenteFin = System.currentTimeMillis() + ATTENTE_MS;
                        } else {
                            // appel et ordre dans la meme phrase
                            envoyerOrdre(ordre.isEmpty() ? ordreBride : ordre, ordreBride, false);
                            attendOrdre = false;
                        }
                    } else if (attendOrdre && !texte.isBlank()) {
                        // apres un appel seul : la phrase est l'ordre
                        envoyerOrdre(texte, texteBride, false);
                        attendOrdre = false;
                    } else if (aCompleter != null
                            && System.currentTimeMillis() < aCompleterFin
                            && !texte.isBlank()) {
                        // la phrase precedente n'a pas ete comprise : la suite s'y joint
                        String debut = aCompleter;
                        aCompleter = null;
                        // This is sent as a continuation, so if it is still not understood it is
                        // not stored again.
                        envoyerOrdre(debut + " " + texte, debut + " " + texteBride, true);
                    }
                    // Every complete phrase re-arms the early wake detection from partials.
                    alerteEnvoyee = false;
                } else if (!alerteEnvoyee
                        && System.currentTimeMillis() - dernierPartiel > 150) {
                    // partiels lus au plus toutes les 150 ms pour reperer l'appel
                    dernierPartiel = System.currentTimeMillis();
                    String partiel = texte(vosk.vosk_recognizer_partial_result(rec), "partial");
                    if (indexReveil(partiel) >= 0) {
                        envoyerReveil();
                        alerteEnvoyee = true;
                    }
                }
            } catch (Throwable t) {
                RPhone.LOGGER.warn("[RPhone] Voix de Raoull : {}", t.toString());
                // On any error the line is closed and reopened on the next pass; an interrupt
                // during this pause ends the thread.
                if (micro != null) { try { micro.close(); } catch (Throwable ig) {} micro = null; }
                try { Thread.sleep(1000); } catch (InterruptedException e) { return; }
            }
        }
    }

    /** Dictee par micro pour l'holo : chargement a la demande, vrai seulement sous Windows 64 bits. */
    public static boolean dicteeDisponible() {
        if (!Platform.isWindows() || !Platform.is64Bit()) return false;
        // un micro manquant ne condamne pas la dictee : elle essaie de le rouvrir
        if (etat == Etat.ERREUR && !"rphone.raoull.voix.pas_de_micro".equals(message)) return false; 
        return modele != null || packVoixPresent();
    }

    /** Pourquoi la dictee ne part pas (bouton + statut de la fenetre de l'holo). */
    public static String dicteeProbleme() {
        if (!Platform.isWindows() || !Platform.is64Bit()) return "Le micro ne marche que sur Windows 64 bits.";
        if (modele == null && !packVoixPresent())
            return "Il manque le pack voix : dézippe rphone-voix-raoull.zip dans le dossier de ton instance.";
        if ("rphone.raoull.voix.pas_de_micro".equals(message))
            return "Pas de micro trouvé (RPhone > Réglages > Micro de Raoull).";
        if (etat == Etat.ERREUR) return "La voix est en panne (regarde logs/latest.log).";
        return "";
    }

    /** Ecoute libre au micro ; les partiels viennent le temps de la dictee, les phrases completes aussi. */
    public static void dicteeDemarrer(Consumer<String> partiel,
            Consumer<String> phrase) {
        dicteePartiel = partiel;
        dicteePhrase = phrase;
        // si le micro manquait, on essaie de le rouvrir
        if (etat == Etat.ERREUR && "rphone.raoull.voix.pas_de_micro".equals(message)) rouvrir = true;
        dictee = true;
        demarrer();
    }

    public static void dicteeArreter() {
        dictee = false;
    }

    /** Fin de dictee : la phrase que l'oreille tient encore, puis l'oreille repart a blanc. */
    private static void finDictee(Pointer rec) {
        Consumer<String> c = dicteePhrase;
        dicteePartiel = null;
        dicteePhrase = null;
        // The callbacks are cleared first, so no further text reaches the holo even when there is
        // no recognizer yet.
        if (rec == null || vosk == null) return;
        String t = texte(vosk.vosk_recognizer_final_result(rec), "text");
        vosk.vosk_recognizer_reset(rec);
        if (!t.isBlank() && c != null) c.accept(t);
    }

    /**
     * Pack voix dezippe dans rphone/voix, ou dll et modele ranges dans le jar du mod.
     */
    private static boolean packVoixPresent() {
        try {
            Path d = Minecraft.getInstance().gameDirectory.toPath().resolve("rphone").resolve("voix");
            if (Files.isRegularFile(d.resolve("libvosk.dll"))
                    && (Files.exists(d.resolve("modele-fr").resolve("rphone-ok.txt"))
                    || Files.isRegularFile(d.resolve("modele-fr.zip")))) return true;
            IModFile f = ModList.get().getModFileById("rphone").getFile();
            return dansJar(f, "modele-fr.zip") != null
                    && dansJar(f, "win32-x86-64", "libvosk.dll") != null;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Branche la dictee-micro dans la fenetre de l'holo, SI l'holo est installe.
     */
    public static void brancherHolo() {
        try {
            // The holo is reached by reflection, so it is not a required dependency.
            Class<?> api = Class.forName("fr.zenvozo.holoyoan.api.HoloApi");
            BooleanSupplier dispo = VoixRaoull::dicteeDisponible;
            BiConsumer<Consumer<String>, Consumer<String>> debut = VoixRaoull::dicteeDemarrer;
            Runnable fin = VoixRaoull::dicteeArreter;
            Supplier<String> pourquoi = VoixRaoull::dicteeProbleme;
            api.getMethod("brancherDictee", BooleanSupplier.class, BiConsumer.class, Runnable.class, Supplier.class)
                    .invoke(null, dispo, debut, fin, pourquoi);
            RPhone.LOGGER.info("[RPhone] Dictee au micro branchee dans la fenetre de l'holo");
        } catch (ClassNotFoundException pasHolo) {
            // holo absent : rien a brancher
        } catch (Throwable t) {
            RPhone.LOGGER.warn("[RPhone] Dictee de l'holo impossible : {}", t.toString());
        }
    }

    // ---- reveil ----

    /** Position du mot "raoull" dans le texte reconnu, ou -1 si ce n'est pas un appel. */
    static int indexReveil(String texte) {
        if (texte == null || texte.isEmpty()) return -1;
        // Padding with spaces lets a variant match at the start or end as a whole word. The
        // returned index is where the word starts in the unpadded text: "ok raoul allume" gives 3.
        String t = " " + texte + " ";
        // les variantes du mot d'appel telles que vosk peut les ecrire
        for (String m : new String[] { " raoul ", " raoule ", " raoult ", " raouls ", " rahoul ", " raoull ", " raul " }) {
            // Variants are tried in list order, and the first one found is kept even if another
            // one appears earlier in the text.
            int i = t.indexOf(m);
            // l'appel peut suivre au plus deux mots
            if (i >= 0) {
                String avant = t.substring(0, i).trim();
                // The call counts only when at most two words come before it; a call later in the
                // sentence is ignored.
                if (avant.isEmpty() || avant.split(" ").length <= 2) return i;
            }
        }
        return -1;
    }

    static void envoyerReveil() {
        // This runs on the game thread, and nothing is sent without a server connection.
        Minecraft.getInstance().execute(() -> {
            if (Minecraft.getInstance().getConnection() != null)
                Net.toServer(new C2SRaoullOrdre(true, List.of()));
        });
    }

    /** "raoull tourne le son" -> "tourne le son". */
    private static String sansReveil(String t) {
        t = t.replaceAll("\\s+", " ").trim();
        int i = indexReveil(t);
        // The call is stripped only when it opens the phrase.
        return i == 0 ? apresReveil(t, 0) : t;
    }

    private static String apresReveil(String texte, int i) {
        String q = texte.substring(i).trim();
        // le mot de l'appel lui-meme ("raoule," "raoult !" ...) : il ne reste que l'ordre
        return q.replaceFirst("^\\S+\\s*", "").trim();
    }

    /** Envoie la phrase, sans repli sur la reconnaissance bridee. */
    static void envoyerOrdre(String phrase) { envoyerOrdre(phrase, "", false); }

    static void envoyerOrdre(String phrase, boolean suite) { envoyerOrdre(phrase, "", suite); }

    /**
     * Lit la phrase (elle fait foi pour l'action) avec le resultat de la
     * reconnaissance BRIDEE en repli : si aucun ordre ne se trouve dans la
     * phrase libre, on essaie la phrase bridee.
     * {@code suite} = la phrase complete une phrase precedente non comprise :
     * si elle n'est toujours pas comprise, elle n'est pas gardee.
     */
    static void envoyerOrdre(String phraseLibre, String phraseBride, boolean suite) {
        // This runs on the game thread because it reads the player, the crosshair target and the
        // connection.
        Minecraft.getInstance().execute(() -> {
            String phrase = phraseLibre;
            var mc = Minecraft.getInstance();
            if (mc.getConnection() == null || mc.player == null) return;
            BlockPos bloc = null;
            int entite = -1;
            HitResult h = mc.hitResult;
            if (h instanceof BlockHitResult bh && h.getType() == HitResult.Type.BLOCK) bloc = bh.getBlockPos();
            if (h instanceof EntityHitResult eh) entite = eh.getEntity().getId();
            // When the crosshair hit is not an entity, the picked entity under the crosshair is
            // used if there is one.
            if (entite < 0 && mc.crosshairPickEntity != null) entite = mc.crosshairPickEntity.getId();
            if (bloc == null) {
                // Without a block at reach, a block up to 24 blocks away on the line of sight is
                // used, ignoring fluids.
                HitResult loin = mc.player.pick(24, 1f, false);
                if (loin instanceof BlockHitResult lb && loin.getType() == HitResult.Type.BLOCK) bloc = lb.getBlockPos();
            }
            List<Ordre> ordres = Comprehension
                .comprendre(phrase, bloc, entite);
            // The grammar phrase is tried only if the free one gave no order and the two texts
            // differ.
            if (ordres.isEmpty() && phraseBride != null && !phraseBride.isBlank()
                    && !phraseBride.equals(phrase)) {
                List<Ordre> autres = Comprehension
                    .comprendre(phraseBride, bloc, entite);
                if (!autres.isEmpty()) {
                    RPhone.LOGGER.info("[RPhone] Raoull : 2e chance (reconnaissance bridee) « {} »", phraseBride);
                    ordres = autres;
                    phrase = phraseBride;
                }
            }
            RPhone.LOGGER.info("[RPhone] Raoull comprend « {} » -> {}", phrase,
                ordres.stream().map(o -> o.action()
                    + (o.objet().isEmpty() ? "" : "(" + o.objet() + ")")
                    // la cible entre crochets
                    + (o.cible() == Ordre.Cible.AUCUNE && o.cibleType().isEmpty() ? ""
                        : "[" + o.cible() + (o.cibleType().isEmpty() ? "" : " " + o.cibleType()) + "]"))
                    .toList());
            String vu = phrase;
            dernier = vu;
            dernierCompris = !ordres.isEmpty();
            // phrase non comprise : gardee 7 s pour etre completee par la
            // suivante, sauf si c'etait deja une suite
            aCompleter = ordres.isEmpty() && !suite ? vu : null;
            aCompleterFin = System.currentTimeMillis() + ATTENTE_MS;
            dernierQuand = System.currentTimeMillis();
            Net.toServer(new C2SRaoullOrdre(false, ordres));
        });
    }

    // ---- reconnaissance vosk ----

    private static String texte(Pointer p, String champ) {
        if (p == null) return "";
        try {
            // The recognizer returns a zero-terminated JSON text in native memory; it is read as
            // UTF-8.
            JsonObject o = JsonParser.parseString(p.getString(0, "UTF-8")).getAsJsonObject();
            // A missing field or unreadable JSON gives an empty string, never null.
            return o.has(champ) ? o.get(champ).getAsString().trim() : "";
        } catch (Exception e) {
            return "";
        }
    }

    private static float niveauDe(byte[] b, int n) {
        long somme = 0;
        for (int i = 0; i + 1 < n; i += 2) {
            // This decodes one little-endian signed 16-bit sample; the short cast keeps the sign
            // of the high byte.
            int v = (short) ((b[i] & 0xff) | (b[i + 1] << 8));
            somme += (long) v * v;
        }
        // Dividing by at least 1 avoids a division by zero when fewer than two bytes were read.
        double rms = Math.sqrt(somme / Math.max(1.0, n / 2.0));
        // The level is clamped to 0..1 with 6000 as full scale; for example, a steady amplitude of
        // 3000 gives 0.5.
        return (float) Math.min(1.0, rms / 6000.0);
    }

    private interface Source { int read(byte[] b, int off, int len); void stop(); void close(); }

    private static final class SourceMicro implements Source {
        private final TargetDataLine l;
        SourceMicro(TargetDataLine l) { this.l = l; }
        public int read(byte[] b, int off, int len) { return l.read(b, off, len); }
        public void stop() { l.stop(); }
        public void close() { l.close(); }
    }

    /** Test du modele : des fichiers wav separes par ";", lus l'un apres l'autre. */
    private static final class SourceFichiers implements Source {
        private final ArrayDeque<File> fichiers = new ArrayDeque<>();
        private AudioInputStream courant;
        /**
         * 128000 bytes at 32000 bytes per second is 4 s of zero samples before the first file.
         */
        private int silence = 128000; // 4 s de silence au debut

        SourceFichiers(String liste) {
            for (String f : liste.split(";")) if (!f.isBlank()) fichiers.add(new File(f.trim()));
        }

        public int read(byte[] b, int off, int len) {
            // This paces the files like a live microphone: 16000 Hz × 2 bytes is 32000 bytes per
            // second, so a 3200-byte read sleeps 100 ms.
            try { Thread.sleep(len * 1000L / 32000L); } catch (InterruptedException ig) {}
            try {
                if (silence > 0) {
                    int n = Math.min(len, silence);
                    Arrays.fill(b, off, off + n, (byte) 0);
                    silence -= n;
                    return n;
                }
                if (courant == null) {
                    File f = fichiers.poll();
                    // With the list exhausted, silence is returned forever, so the loop keeps
                    // running instead of seeing an end of stream.
                    if (f == null) { Arrays.fill(b, off, off + len, (byte) 0); return len; }
                    // The file's bytes go to vosk unconverted, so a test wav must already be 16
                    // kHz, 16-bit, mono, little-endian.
                    courant = AudioSystem.getAudioInputStream(f);
                    fichierEnCours = f.getName();
                    RPhone.LOGGER.info("[RPhone] Test voix Raoull : {}", f.getName());
                }
                int n = courant.read(b, off, len);
                if (n > 0) return n;
                courant.close();
                courant = null;
                fichierEnCours = "";
                // 96000 bytes is 3 s of silence between two files, which lets vosk close the
                // previous phrase.
                silence = 96000;
                // After one file ends, this call is served from the new silence, so it never
                // reaches the next file directly.
                return read(b, off, len);
            } catch (Exception e) {
                // A read error gives -1, and the loop skips that round without feeding vosk.
                return -1;
            }
        }

        public void stop() {}
        public void close() {}
    }

    private static Source ouvrirSource() {
        String test = System.getProperty("rphone.raoull.testWav");
        // A non-blank test property replaces the microphone with the listed wav files.
        if (test != null && !test.isBlank()) return new SourceFichiers(test);
        TargetDataLine l = ouvrirMicro();
        return l == null ? null : new SourceMicro(l);
    }

    private static TargetDataLine ouvrirMicro() {
        try {
            AudioFormat f = new AudioFormat(FREQ, 16, 1, true, false);
            DataLine.Info info = new DataLine.Info(TargetDataLine.class, f);
            TargetDataLine l = null;
            // le micro choisi dans les reglages ; pas de correspondance = micro de Windows
            String choisi = microChoisi();
            if (!choisi.isEmpty()) {
                // on prend le micro dont le nom RESSEMBLE le plus au choix
                Mixer.Info trouve = null;
                int meilleur = 0;
                for (Mixer.Info mi : AudioSystem.getMixerInfo()) {
                    try {
                        if (!AudioSystem.getMixer(mi).isLineSupported(info)) continue;
                    } catch (Throwable ig) {
                        continue;
                    }
                    int score = ressemblance(mi.getName(), choisi);
                    // The comparison is strict and starts at 0, so a score of 0 is never chosen,
                    // and on a tie the first mixer listed is kept.
                    if (score > meilleur) {
                        meilleur = score;
                        trouve = mi;
                    }
                }
                if (trouve != null) {
                    l = (TargetDataLine) AudioSystem.getMixer(trouve).getLine(info);
                    RPhone.LOGGER.info("[RPhone] Micro de Raoull : {}", trouve.getName());
                } else {
                    RPhone.LOGGER.warn("[RPhone] Micro choisi pour Raoull introuvable ({}) : micro de Windows", choisi);
                }
            }
            if (l == null) {
                if (!AudioSystem.isLineSupported(info)) return null;
                l = (TargetDataLine) AudioSystem.getLine(info);
            }
            // 12800 bytes of line buffer is 400 ms of audio, four reads' worth.
            l.open(f, 12800);
            l.start();
            return l;
        } catch (Exception e) {
            RPhone.LOGGER.warn("[RPhone] Micro introuvable pour Raoull : {}", e.toString());
            return null;
        }
    }

    // ---- choix du micro (reglages) ----

    /** Cle du nom : minuscules, sans numero "(2- ", seules les lettres et les chiffres comptent. */
    static String cleMicro(String nom) {
        if (nom == null) return "";
        // A Windows-style device number is dropped before the key is built: "Microphone (2- USB
        // Audio)" becomes "microphoneusbaudio".
        return nom.toLowerCase(Locale.ROOT).replaceAll("\\(\\d+\\s*-\\s*", "(")
                .replaceAll("[^a-z0-9]", "");
    }

    /** Deux noms designent le meme micro. */
    public static boolean memeMicro(String a, String b) {
        // Two names that reduce to an empty key are never the same microphone.
        return !cleMicro(a).isEmpty() && cleMicro(a).equals(cleMicro(b));
    }

    /**
     * A quel point deux noms designent le MEME micro. 100 = meme nom ou meme cle ;
     * sinon le nombre de mots communs (au moins deux, sans les nombres), ou 0.
     */
    private static int ressemblance(String nom, String choisi) {
        if (nom.equals(choisi) || cleMicro(nom).equals(cleMicro(choisi))) return 100;
        Set<String> a = new HashSet<>(
                Arrays.asList(nom.toLowerCase(Locale.ROOT).split("[^a-z0-9]+")));
        int communs = 0;
        for (String m : choisi.toLowerCase(Locale.ROOT).split("[^a-z0-9]+")) {
            // Only words of at least two characters that are not plain numbers count: "Micro USB
            // Audio" against "Microphone (USB Audio Device)" scores 2.
            if (m.length() >= 2 && !m.matches("\\d+") && a.contains(m)) communs++;
        }
        return communs >= 2 ? communs : 0;
    }

    /** Nom du micro choisi ; vide = le micro de Windows. */
    public static String microChoisi() {
        try {
            String n = RpClientConfig.RAOULL_MICRO_NOM.get();
            return n == null ? "" : n.trim();
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Memorise le micro choisi tel qu'il est affiche, puis le fait rouvrir.
     */
    public static void choisirMicro(String nom) {
        RpClientConfig.RAOULL_MICRO_NOM.set(nom == null ? "" : nom);
        RpClientConfig.RAOULL_MICRO_NOM.save();
        // Only the flag is set; the listening thread closes and reopens the line itself on its
        // next pass.
        rouvrir = true; // la boucle repart sur le nouveau micro
        testEnPanne = false;
    }

    /** Les micros ECOUTABLES, les memes noms que cherche ouvrirMicro. */
    public static List<String> micros() {
        List<String> out = new ArrayList<>();
        try {
            DataLine.Info info = new DataLine.Info(TargetDataLine.class, new AudioFormat(FREQ, 16, 1, true, false));
            for (Mixer.Info mi : AudioSystem.getMixerInfo()) {
                String n = mi.getName();
                // les pilotes de capture generiques de Windows ("Primary Sound Capture Driver"
                // et sa traduction) sont ecartes
                String bas = n.toLowerCase(Locale.ROOT);
                // The generic Windows capture driver entries are left out of the list.
                if (bas.contains("primary sound capture") || bas.contains("pilote de capture")) continue;
                // les lignes "port ..." sont ecartees aussi
                if (bas.startsWith("port ")) continue;
                try {
                    // Only mixers that can capture in the reading format are listed, each name
                    // once.
                    if (AudioSystem.getMixer(mi).isLineSupported(info) && !out.contains(n)) out.add(n);
                } catch (Throwable ignore) {
                }
            }
        } catch (Throwable t) {
            RPhone.LOGGER.warn("[RPhone] Liste des micros impossible : {}", t.toString());
        }
        return out;
    }

    /** Le bouton Ecouter des reglages : vrai pour lancer le test, faux pour l'arreter. */
    public static void tester(boolean oui) {
        testMicro = oui;
        if (oui) demarrer();
        else testEnPanne = false;
    }

    // ---- chargement ----

    // Dans l'ordre : celles dont les autres dependent d'abord.
    private static final String[] DLLS = {
            "libwinpthread-1.dll", "libgcc_s_seh-1.dll", "libstdc++-6.dll", "libvosk.dll"
    };

    private static boolean charger() {
        try {
            if (!Platform.isWindows() || !Platform.is64Bit()) { message = "rphone.raoull.voix.windows"; return false; }
            Path dossier = Minecraft.getInstance().gameDirectory.toPath().resolve("rphone").resolve("voix");
            Files.createDirectories(dossier);
            // le jar du mod : les dll et le modele peuvent y etre ranges sous rphone_voix/
            IModFile fichier = ModList.get().getModFileById("rphone").getFile();

            Path dll = null;
            // Each dependency is loaded into the process before libvosk, which is itself loaded
            // through JNA further down.
            for (String nom : DLLS) {
                Path cible = dossier.resolve(nom);
                if (!Files.isRegularFile(cible)) {
                    Path dansJar = dansJar(fichier, "win32-x86-64", nom);
                    if (dansJar == null) return packManquant(dossier, nom);
                    Files.copy(dansJar, cible, StandardCopyOption.REPLACE_EXISTING);
                }
                // libvosk is only noted here; Native.load opens it once the model is ready.
                if (nom.equals("libvosk.dll")) dll = cible;
                else System.load(cible.toAbsolutePath().toString());
            }

            Path mod = dossier.resolve("modele-fr");
            Path marque = mod.resolve("rphone-ok.txt");
            // The marker is written only after a complete unzip, so an interrupted extraction is
            // redone on the next start, overwriting partial files.
            if (!Files.exists(marque)) {
                // un modele-fr.zip pose dans le dossier passe avant celui du jar
                Path zip = dossier.resolve("modele-fr.zip");
                if (!Files.isRegularFile(zip)) zip = dansJar(fichier, "modele-fr.zip");
                if (zip == null) return packManquant(dossier, "modele-fr");
                // This message is set before the long unzip so the user sees a first-time notice
                // meanwhile.
                message = "rphone.raoull.voix.premiere_fois";
                dezipper(zip, mod);
                Files.writeString(marque, "ok", StandardCharsets.UTF_8);
            }

            vosk = Native.load(dll.toAbsolutePath().toString(), VoskNatif.class);
            // This keeps vosk's own logging quiet.
            vosk.vosk_set_log_level(-1);
            modele = vosk.vosk_model_new(utf8(mod.toAbsolutePath().toString()));
            // A model that fails to open leaves modele null, so the next pass of the loop will try
            // again only if the error state is cleared.
            if (modele == null) { message = "rphone.raoull.voix.erreur"; return false; }
            message = "";
            RPhone.LOGGER.info("[RPhone] Voix de Raoull prete ({})", mod);
            return true;
        } catch (Throwable t) {
            RPhone.LOGGER.warn("[RPhone] Voix de Raoull impossible : {}", t.toString());
            message = "rphone.raoull.voix.erreur";
            return false;
        }
    }

    /** rphone_voix/... dans le jar que Minecraft a charge, ou null. */
    private static Path dansJar(IModFile fichier, String... chemin) {
        try {
            String[] tout = new String[chemin.length + 1];
            tout[0] = "rphone_voix";
            System.arraycopy(chemin, 0, tout, 1, chemin.length);
            Path p = fichier.findResource(tout);
            return (p != null && Files.isRegularFile(p)) ? p : null;
        } catch (Throwable t) {
            return null;
        }
    }

    private static boolean packManquant(Path dossier, String manque) {
        message = "rphone.raoull.voix.pack_manquant";
        RPhone.LOGGER.warn("[RPhone] Voix de Raoull : pack voix manquant ({} absent de {}). "
                + "Dezipper rphone-voix-raoull.zip dans le dossier de l'instance (il cree "
                + "rphone\\voix\\ : 4 dll + modele-fr\\). Raoull obeit au tchat quand meme.", manque, dossier);
        return false;
    }

    private static void dezipper(Path zip, Path vers) throws Exception {
        Files.createDirectories(vers);
        try (InputStream in = Files.newInputStream(zip); ZipInputStream z = new ZipInputStream(in)) {
            ZipEntry e;
            while ((e = z.getNextEntry()) != null) {
                String nom = e.getName();
                int barre = nom.indexOf('/');
                if (barre < 0) continue;
                // Entries at the zip root, which have no slash, are skipped along with the top
                // folder itself.
                nom = nom.substring(barre + 1); // on saute le dossier de tete du zip
                if (nom.isEmpty()) continue;
                Path cible = vers.resolve(nom).normalize();
                // After normalizing, an entry that would land outside the target folder (for
                // example through "..") is skipped.
                if (!cible.startsWith(vers)) continue; // on ne sort pas du dossier
                if (e.isDirectory()) { Files.createDirectories(cible); continue; }
                Files.createDirectories(cible.getParent());
                try (OutputStream out = Files.newOutputStream(cible)) { z.transferTo(out); }
            }
        }
    }

    /**
     * vosk takes C strings, so a zero byte is added after the UTF-8 bytes; the new array is
     * already zero-filled.
     */
    private static byte[] utf8(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        byte[] r = new byte[b.length + 1];
        System.arraycopy(b, 0, r, 0, b.length);
        return r;
    }

    /** Vrai si le modele a deja ete dezippe dans rphone/voix. */
    static boolean modeleSorti(File gameDir) {
        return new File(gameDir, "rphone/voix/modele-fr/rphone-ok.txt").isFile();
    }

}
