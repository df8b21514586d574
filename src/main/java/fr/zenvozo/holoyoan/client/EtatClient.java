package fr.zenvozo.holoyoan.client;

import fr.zenvozo.holoyoan.Registre;
import fr.zenvozo.holoyoan.net.S2CFlux;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.FormattedCharSequence;

/**
 * État de la conversation côté client, alimenté par les flux du serveur.
 */
public final class EtatClient {
    private EtatClient() {
    }

    public enum Genre { JOUEUR, HOLO, ACTION, ACTION_RATEE, ERREUR, SEPARATEUR }

    /**
     * texte grows as chunks stream in. affiche counts the characters already shown and starts at
     * the full length when toutDeSuite is set.
     */
    public static final class Bulle {
        public final Genre genre;
        public final StringBuilder texte = new StringBuilder();
        public float affiche; // nombre de caractères déjà affichés
        /** Cache de mise en page tenu par l'écran. */
        String cacheTexte;
        int cacheLargeur = -1;
        List<FormattedCharSequence> cacheLignes;
        /** Action proposée par un marqueur [[FAIS-LE: …]], ou {@code null}. */
        public String proposition;
        public boolean propositionFaite;
        /** Zone du bouton de proposition, calculée par l'écran. */
        int[] zoneFaisLe;
        /** Zones cliquables des commandes, remplies par l'écran. */
        final List<Object[]> zonesCommandes = new ArrayList<>();
        /** Second cache de mise en page, distinct du premier. */
        String cacheRicheTexte;
        int cacheRicheLargeur = -1;
        List<Object[]> cacheRiche;

        Bulle(Genre genre, String texte, boolean toutDeSuite) {
            this.genre = genre;
            this.texte.append(texte);
            if (toutDeSuite) {
                this.affiche = this.texte.length();
            }
        }
    }

    /**
     * ajouter caps this list at 80 entries, dropping the oldest first.
     */
    public static final List<Bulle> BULLES = new ArrayList<>();
    public static boolean attente;
    public static String etat = "";
    public static int confirmationId = -1;
    public static String confirmationTexte = "";

    private static Bulle courante;
    private static boolean sautAvantTexte;

    /** Marqueur [[FAIS-LE: …]] que l'IA place dans un message qui propose une action. */
    private static final Pattern MARQUEUR = Pattern.compile(
            "\\[\\[\\s*FAIS[- ]LE\\s*:?\\s*(.*?)\\]\\]", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);

    /**
     * Types: 0 waiting, 1 text chunk, 2 step, 3 end, 4 error, 5 confirmation, 6 action result, 7
     * new discussion. Any other type is ignored.
     */
    public static void recevoir(S2CFlux m) {
        switch (m.type) {
            case 0 -> {
                // Attente d'une réponse
                attente = true;
                etat = "Je réfléchis";
                courante = null;
                sautAvantTexte = false;
            }
            case 1 -> {
                // Morceau de texte de la réponse
                if (courante == null) {
                    courante = new Bulle(Genre.HOLO, "", false);
                    ajouter(courante);
                    // Only the first chunk of a new bubble has its leading whitespace stripped.
                    String t = m.texte.stripLeading();
                    courante.texte.append(t);
                } else {
                    // Après une étape, le texte qui suit repart à la ligne s'il aurait été collé.
                    if (sautAvantTexte && courante.texte.length() > 0
                            && !Character.isWhitespace(courante.texte.charAt(courante.texte.length() - 1))
                            && !m.texte.isEmpty() && !Character.isWhitespace(m.texte.charAt(0))) {
                        // For example, "voilà" followed by "ensuite" after a step becomes
                        // "voilà\nensuite". "voilà " or " ensuite" is joined as is.
                        courante.texte.append('\n');
                    }
                    courante.texte.append(m.texte);
                }
                // Only the first chunk after a step can receive the newline.
                sautAvantTexte = false;
                etat = "";
            }
            case 2 -> {
                // Étape en cours
                etat = m.texte;
                sautAvantTexte = true;
            }
            case 3 -> {
                // Fin de la réponse : on relève une éventuelle proposition
                if (courante != null) {
                    // The proposition is read from the full text at the end, so a marker split
                    // across chunks is still found.
                    courante.proposition = proposition(courante.texte.toString());
                }
                attente = false;
                etat = "";
                courante = null;
                // Both end and error drop any pending confirmation; -1 means none.
                confirmationId = -1;
            }
            case 4 -> {
                ajouter(new Bulle(Genre.ERREUR, m.texte, false));
                attente = false;
                etat = "";
                courante = null;
                confirmationId = -1;
            }
            case 5 -> {
                // Confirmation demandée
                confirmationId = m.valeur;
                confirmationTexte = m.texte;
                jouer(Registre.SON_CONFIRMATION.get(), 1.0f);
            }
            case 6 -> {
                // Action faite (valeur 1) ou ratée
                ajouter(new Bulle(m.valeur == 1 ? Genre.ACTION : Genre.ACTION_RATEE, m.texte, true));
                courante = null; // le prochain texte ouvre un nouveau message sous l'action
            }
            case 7 -> {
                // Adds no separator to an empty list or right after another separator.
                if (!BULLES.isEmpty() && BULLES.get(BULLES.size() - 1).genre != Genre.SEPARATEUR) {
                    ajouter(new Bulle(Genre.SEPARATEUR, "Nouvelle discussion", true));
                }
            }
            default -> {
            }
        }
    }

    public static void question(String texte) {
        for (Bulle b : BULLES) {
            b.propositionFaite = true; // les propositions précédentes ne sont plus offertes
        }
        ajouter(new Bulle(Genre.JOUEUR, texte, true));
        attente = true;
        etat = "Je réfléchis";
        courante = null;
    }

    /** Le texte d'un message, marqueurs [[FAIS-LE: …]] et ** retirés. */
    public static String visible(String texte) {
        // For example, "Fais **ça** [[FAIS-LE: x]]" becomes "Fais ça". An unfinished "Bon
        // [[FAIS-L" becomes "Bon".
        String t = MARQUEUR.matcher(texte).replaceAll("").replace("**", "");
        // Un marqueur encore incomplet ne doit pas s'afficher : on coupe dès « [[ ».
        int i = t.indexOf("[[");
        if (i >= 0) {
            t = t.substring(0, i);
        }
        return t.stripTrailing();
    }

    /** L'action du dernier marqueur, ou {@code null} si le message n'est pas une proposition. */
    static String proposition(String texte) {
        Matcher m = MARQUEUR.matcher(texte);
        String p = null;
        // The last marker wins. A blank action yields null.
        while (m.find()) {
            p = m.group(1).trim();
        }
        return p == null || p.isEmpty() ? null : p;
    }

    static void message(String texte) {
        ajouter(new Bulle(Genre.HOLO, texte, false));
    }

    private static void ajouter(Bulle b) {
        BULLES.add(b);
        while (BULLES.size() > 80) {
            BULLES.remove(0);
        }
    }

    static void jouer(SoundEvent son, float hauteur) {
        Minecraft.getInstance().getSoundManager().play(
                SimpleSoundInstance.forUI(son, hauteur, 0.6f));
    }

    /**
     * Leaves sautAvantTexte and confirmationTexte as they are.
     */
    static void vider() {
        BULLES.clear();
        attente = false;
        etat = "";
        confirmationId = -1;
        courante = null;
    }
}
