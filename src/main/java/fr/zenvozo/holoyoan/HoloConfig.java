/*
 * Declares the mod's configuration in one static block. A builder pushes three sections (AI,
 * commands, display), defines each typed value with its default and range, pops back after each
 * section, and finally builds SPEC, which the mod registers as a common config. Values are then
 * read through lire, which falls back to the default while the config is not loaded. Each push
 * needs its matching pop before build, or later keys nest in the wrong table.
 */
package fr.zenvozo.holoyoan;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Réglages de l'holo (config/holoyoan-common.toml). Commune au serveur et au client : MODE_F1 et
 * EFFET_SIMPLE servent à l'écran et au rendu.
 */
public final class HoloConfig {

    /**
     * Static fields and helpers only; never instantiated.
     */
    private HoloConfig() {
    }

    /**
     * Assigned at the end of the static block, once every value below has been defined on the
     * builder.
     */
    public static final ModConfigSpec SPEC;

    // --- IA ---
    public static final ModConfigSpec.ConfigValue<String> URL_API;
    public static final ModConfigSpec.ConfigValue<String> MODELE;
    public static final ModConfigSpec.ConfigValue<String> EFFORT;
    public static final ModConfigSpec.ConfigValue<String> CONSIGNES;
    public static final ModConfigSpec.BooleanValue MODE_SECOURS;
    public static final ModConfigSpec.BooleanValue INTERNET;
    public static final ModConfigSpec.BooleanValue OPTIONS_AVANCEES;
    public static final ModConfigSpec.IntValue QUESTIONS_PAR_HEURE;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> PERSONNAGES;
    /**
     * Per its config comment, an empty list lets everyone speak; entries are only checked to be
     * strings.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> JOUEURS_AUTORISES;

    // --- Sécurité des commandes ---
    public static final ModConfigSpec.BooleanValue CONFIRMATION;
    /**
     * Threshold in blocks for fill, clone and fillbiome: with the default 4096, a 16×16×16 fill
     * (4096 blocks) is at the limit, while 17×16×16 (4352) goes beyond it.
     */
    public static final ModConfigSpec.IntValue VOLUME_CONFIRMATION;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> COMMANDES_INTERDITES;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> COMMANDES_A_CONFIRMER;

    // --- Affichage (client) ---
    public static final ModConfigSpec.BooleanValue MODE_F1;
    public static final ModConfigSpec.BooleanValue EFFET_SIMPLE;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // push opens the TOML table ia, so every define up to the matching pop lands in it, giving
        // keys such as ia.urlApi.
        b.comment("L'IA qui fait parler l'holo").push("ia");
        URL_API = b.comment("Adresse de l'API de l'IA (sans /v1/messages)")
                .define("urlApi", "https://api.anthropic.com");
        MODELE = b.comment("Modele de l'IA (un modele haiku n'a ni reflexion ni lecture de pages)")
                .define("modele", "claude-sonnet-4-5");
        EFFORT = b.comment("Effort de reflexion : low, medium ou high")
                .define("effort", "medium");
        CONSIGNES = b.comment("Consignes en plus pour l'holo, ajoutees a ses instructions")
                .define("consignes", "");
        MODE_SECOURS = b.comment("Sans IA (pas de cle, pas d'internet, erreur), l'holo repond quand meme avec ce qu'il trouve dans le pack")
                .define("modeSecours", true);
        INTERNET = b.comment("L'holo peut chercher sur internet")
                .define("internet", true);
        OPTIONS_AVANCEES = b.comment("Options beta de l'API (modele de secours cote serveur, liaison de la reflexion)")
                .define("optionsAvancees", true);
        QUESTIONS_PAR_HEURE = b.comment("Nombre maximal de questions par joueur et par heure")
                .defineInRange("questionsParHeure", 60, 0, 10000);
        // Empty lists are accepted; the validator only checks that each element is a String, and
        // the supplier gives the empty string for a newly added entry.
        PERSONNAGES = b.comment("Les personnages de la ville. Format : pseudoMinecraft=PrenomRP")
                .defineListAllowEmpty("personnages", List.of(), () -> "", o -> o instanceof String);
        JOUEURS_AUTORISES = b.comment("Pseudos qui ont le droit de parler a l'holo (vide = tout le monde)")
                .defineListAllowEmpty("joueursAutorises", List.of(), () -> "", o -> o instanceof String);
        // Closes ia so the next section starts at the root.
        b.pop();

        b.comment("Les commandes lancees par l'holo").push("commandes");
        CONFIRMATION = b.comment("Le joueur confirme (Oui / Non) les commandes a confirmer avant que l'holo les lance")
                .define("confirmation", true);
        VOLUME_CONFIRMATION = b.comment("fill, clone et fillbiome ne sont confirmes qu'au-dela de ce nombre de blocs")
                .defineInRange("volumeConfirmation", 4096, 0, Integer.MAX_VALUE);
        // Default list of command names the holo refuses, kept under commandes.interdites.
        COMMANDES_INTERDITES = b.comment("Commandes que l'holo ne lance jamais")
                .defineListAllowEmpty("interdites", List.of("stop", "op", "deop", "ban", "ban-ip", "pardon",
                        "pardon-ip", "kick", "whitelist", "save-off", "reload", "publish", "debug", "perf", "jfr",
                        "transfer"), () -> "", o -> o instanceof String);
        COMMANDES_A_CONFIRMER = b.comment("Commandes que le joueur doit confirmer")
                .defineListAllowEmpty("aConfirmer", List.of("fill", "clone", "fillbiome", "kill", "clear",
                        "gamerule", "difficulty", "worldborder", "setworldspawn", "spreadplayers"),
                        () -> "", o -> o instanceof String);
        // Closes commandes before the display section.
        b.pop();

        b.comment("Affichage").push("affichage");
        MODE_F1 = b.comment("Cache l'interface du jeu (comme F1) pendant qu'on parle a l'holo")
                .define("modeF1", true);
        EFFET_SIMPLE = b.comment("Hologramme sans shader (pour les cartes graphiques qui les refusent)")
                .define("effetSimple", false);
        b.pop();

        // Built last, after every value has been defined.
        SPEC = b.build();
    }

    /** La valeur d'un réglage, ou sa valeur par défaut tant que la config n'est pas chargée. */
    public static <T> T lire(ModConfigSpec.ConfigValue<T> valeur) {
        // get() throws IllegalStateException while the config is not loaded, and the catch then
        // returns the value declared in the static block.
        try {
            return valeur.get();
        } catch (IllegalStateException e) {
            return valeur.getDefault();
        }
    }
}
