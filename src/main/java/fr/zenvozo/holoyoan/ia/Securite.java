/*
 * Sorts a command proposed by the AI into OK, CONFIRMER or INTERDIT, using three config values
 * read on each call: a forbidden-root list, a to-confirm list and a block-volume threshold.
 * classer cuts the command at each " run " via morceaux and reduces each part to its root word,
 * then checks that root against the lists. For fill, clone and fillbiome it asks volume for the
 * region size, using the caller's position to resolve ~ coordinates.
 */
package fr.zenvozo.holoyoan.ia;

import fr.zenvozo.holoyoan.HoloConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.world.phys.Vec3;

/** Classement de sécurité des commandes proposées par l'IA. */
public final class Securite {

    public enum Classe { OK, CONFIRMER, INTERDIT }

    /**
     * raison is empty for OK; otherwise it is a short French text naming the root or the block
     * count.
     */
    public record Verdict(Classe classe, String raison) {}

    private Securite() {
    }

    /**
     * Classe une commande (suite de sous-commandes `run` comprise). La position sert à
     * évaluer la valeur des bornes relatives simples (~ ~ ~) pour le volume fill/clone.
     */
    public static Verdict classer(String commande, Vec3 pos) {
        List<String> interdites = minuscules(HoloConfig.lire(HoloConfig.COMMANDES_INTERDITES));
        List<String> aConfirmer = minuscules(HoloConfig.lire(HoloConfig.COMMANDES_A_CONFIRMER));
        int seuil = HoloConfig.lire(HoloConfig.VOLUME_CONFIRMATION);

        // The verdict starts as OK and is replaced by each part that needs confirming, while later
        // OK parts leave it unchanged. The reason returned is therefore the one from the last
        // confirming part.
        Verdict pire = new Verdict(Classe.OK, "");
        for (String morceau : morceaux(commande)) {
            String[] mots = morceau.trim().split("\\s+");
            // A blank part trims to "" and splits into [""], hence the isEmpty check.
            if (mots.length == 0 || mots[0].isEmpty()) {
                continue;
            }
            String racine = mots[0].toLowerCase(Locale.ROOT);
            if (racine.startsWith("/")) {
                racine = racine.substring(1);
            }
            // 10 is the length of "minecraft:", so "/minecraft:fill" reduces to "fill".
            if (racine.startsWith("minecraft:")) {
                racine = racine.substring(10);
            }
            // A forbidden root returns at once, even if an earlier part already needed confirming.
            if (interdites.contains(racine)) {
                return new Verdict(Classe.INTERDIT, "/" + racine + " est interdite pour l'holo");
            }
            if (aConfirmer.contains(racine)) {
                // The size check applies only to these roots, and only when they appear in the
                // to-confirm list. A volume within the threshold leaves the verdict unchanged.
                if (racine.equals("fill") || racine.equals("clone") || racine.equals("fillbiome")) {
                    long v = volume(mots, pos);
                    // -1 means the size could not be computed (for example with ^ coordinates),
                    // and that always asks for confirmation.
                    if (v < 0 || v > seuil) {
                        pire = new Verdict(Classe.CONFIRMER, v < 0 ? "zone de blocs" : v + " blocs");
                    }
                } else {
                    pire = new Verdict(Classe.CONFIRMER, "/" + racine);
                }
            }
        }
        return pire;
    }

    /** Découpe une commande imbriquée par `run` en ses sous-commandes. */
    private static List<String> morceaux(String commande) {
        List<String> l = new ArrayList<>();
        String reste = commande;
        int i;
        // The match on " run " ignores case and needs the surrounding spaces, and i + 5 skips
        // those five characters. For example, "execute as @a run say hi" gives ["execute as @a",
        // "say hi"].
        while ((i = indexRun(reste)) >= 0) {
            l.add(reste.substring(0, i));
            reste = reste.substring(i + 5);
        }
        l.add(reste);
        return l;
    }

    private static int indexRun(String s) {
        String b = s.toLowerCase(Locale.ROOT);
        int i = b.indexOf(" run ");
        return i;
    }

    /**
     * Volume de la zone d'un fill/clone, d'après les coordonnées des mots de la
     * commande. -1 si impossible à calculer (coordonnées locales, mots manquants…).
     */
    private static long volume(String[] mots, Vec3 pos) {
        // Needs the root word plus six coordinates.
        if (mots.length < 7) {
            return -1;
        }
        double[] c = new double[6];
        for (int i = 0; i < 6; i++) {
            String m = mots[1 + i];
            // Indices 0 and 3 are x, 1 and 4 are y, 2 and 5 are z.
            double base = i % 3 == 0 ? pos.x : i % 3 == 1 ? pos.y : pos.z;
            try {
                // Caret coordinates depend on facing, which is not known here, so the size is
                // reported as uncomputable.
                if (m.startsWith("^")) {
                    return -1;
                }
                if (m.startsWith("~")) {
                    // A bare "~" is the position itself, and "~-3" adds -3 to it.
                    c[i] = base + (m.length() > 1 ? Double.parseDouble(m.substring(1)) : 0);
                } else {
                    c[i] = Double.parseDouble(m);
                }
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        // Each corner is floored to its block and the span is counted inclusively. With pos.x =
        // 3.5, "~" and "~9" give 3.5 and 12.5, which floor to 3 and 12, so dx = 10; "~ ~ ~ ~9 ~9
        // ~9" therefore gives 1000.
        long dx = (long) Math.abs(Math.floor(c[0]) - Math.floor(c[3])) + 1;
        long dy = (long) Math.abs(Math.floor(c[1]) - Math.floor(c[4])) + 1;
        long dz = (long) Math.abs(Math.floor(c[2]) - Math.floor(c[5])) + 1;
        return dx * dy * dz;
    }

    private static List<String> minuscules(List<? extends String> l) {
        List<String> r = new ArrayList<>();
        for (String s : l) {
            r.add(s.trim().toLowerCase(Locale.ROOT));
        }
        return r;
    }
}
