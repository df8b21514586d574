package fr.zenvozo.rphone;

import java.util.Arrays;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client config spec. The values can only be read once this spec has been registered and the file
 * loaded.
 */
public final class RpClientConfig {

    public static final ModConfigSpec SPEC;

    // Themes par personnage, appliques la 1re fois qu'un pseudo ouvre le tel sur ce PC.
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DEFAULT_THEMES;
    // Couleur de fond des cartes de conversation, par personnage (teinte tres claire).
    public static final ModConfigSpec.ConfigValue<List<? extends String>> MESSAGE_COLORS;

    // Micro de Raoull active ou non (rien ne part sur internet).
    public static final ModConfigSpec.BooleanValue RAOULL_MICRO;
    // Nom du micro ecoute : vide = micro par defaut de Windows.
    public static final ModConfigSpec.ConfigValue<String> RAOULL_MICRO_NOM;

    // Joueur transforme en monstre (Woodwalkers) : false = son pseudo ne se voit pas,
    // true = laisser Woodwalkers / hiddennames decider.
    public static final ModConfigSpec.BooleanValue PSEUDO_TRANSFORME;

    // Themes par defaut, appliques la 1re fois que le pseudo ouvre le tel sur ce PC.
    // Format de chaque ligne : pseudoMinecraft=barre,fond (indices).
    // Si on ajoute un pseudo ici, penser a l'ajouter dans la liste .toml de la version installee.
    public static final String[] BUILTIN_THEMES = {
            "Pomelo_crew=0,0",
            "Bidule=3,3",
            "Orivane=5,2",
            "Simply_Teal_=1,3",
            "Lumo_Varessi=2,0",
            "_KORVEL_=2,0",
            "Brindel=7,0"
    };
    /**
     * Values are RRGGBB hex with no leading '#'.
     */
    public static final String[] BUILTIN_COLORS = {
            "Pomelo_crew=FFF6D5",
            "_KORVEL_=E2F7E4",
            "Lumo_Varessi=E2F7E4",
            "Brindel=ECEEF0",
            "Bidule=FCE7F0",
            "Simply_Teal_=E4EEFB",
            "Orivane=FDEEDC"
    };

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.push("personnages");
        // The default is the built-in list, so a new file starts with every built-in line. The
        // validator only checks the type: lines without '=' are kept but never match in find. The
        // "" supplier gives new list elements their default.
        DEFAULT_THEMES = b.comment(
                "Theme du telephone par personnage, applique la PREMIERE fois qu'il ouvre le tel sur ce PC.",
                "Format : pseudoMinecraft=barre,fond",
                "Barres : 0 jaune, 1 bleu, 2 vert, 3 rose, 4 violet, 5 orange, 6 ardoise, 7 rouge",
                "Fonds  : 0 cyan clair, 1 blanc, 2 creme, 3 bleu pale, 4 lavande, 5 sombre"
        ).defineList("themesParJoueur", java.util.List.of(BUILTIN_THEMES), () -> "", o -> o instanceof String);
        MESSAGE_COLORS = b.comment(
                "Couleur de fond des cartes de conversation, par personnage (teintes tres claires).",
                "Format : pseudoMinecraft=RRGGBB. Un pseudo absent garde le blanc."
        ).defineList("couleursParJoueur", java.util.List.of(BUILTIN_COLORS), () -> "", o -> o instanceof String);
        b.pop();

        b.push("raoull");
        RAOULL_MICRO = b.comment(
                "Le micro ecoute « Raoul » quand Raoull est pres de toi (rien ne part sur internet).",
                "false = jamais de micro (on peut aussi le couper en jeu avec la touche J)."
        ).define("micro", true);
        RAOULL_MICRO_NOM = b.comment(
                "Le micro qu'ecoute Raoull (nom du peripherique Windows). Vide = le micro par defaut de Windows.",
                "Se choisit dans le telephone : Reglages > Micro de Raoull."
        ).define("nomDuMicro", "");
        b.pop();

        b.push("transformations");
        PSEUDO_TRANSFORME = b.comment(
                "Joueur transforme en monstre avec Woodwalkers : false = son pseudo ne se voit PAS",
                "(ni a travers les blocs, ni en face). true = laisser Woodwalkers / hiddennames decider."
        ).define("pseudoVisible", false);
        b.pop();

        // Build only after every define, with each push closed by its pop; anything defined
        // afterwards is not part of SPEC.
        SPEC = b.build();
    }

    private RpClientConfig() {}

    // Cherche la valeur d'un pseudo : config d'abord, defauts integres ensuite.
    public static String lookup(List<? extends String> configured, String[] builtin, String pseudo) {
        // The config wins whenever it has a line for the name, even one with nothing after '='.
        // Only a name missing from the config falls back to the built-ins.
        String fromConfig = find(configured, pseudo);
        return fromConfig != null ? fromConfig : find(Arrays.asList(builtin), pseudo);
    }

    private static String find(List<? extends String> entries, String pseudo) {
        // A null list or name gives "not found" instead of an exception.
        if (entries == null || pseudo == null) {
            return null;
        }
        for (String entry : entries) {
            int sep = entry.indexOf('=');
            // sep > 0 skips lines with no '=' or a leading '='. Names are trimmed and compared
            // case-insensitively, and the first match wins when a name repeats, e.g. " Steve =
            // 1,2" with pseudo "steve" gives "1,2".
            if (sep > 0 && entry.substring(0, sep).trim().equalsIgnoreCase(pseudo.trim())) {
                return entry.substring(sep + 1).trim();
            }
        }
        return null;
    }
}
