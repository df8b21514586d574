/*
 * Builds the mod's common NeoForge config spec once, in a static initializer. It has a "durees"
 * section with one bounded seconds entry per choice that has a positive default, followed by a
 * "reglages" section for menu access, ground restoration, meteorite damage, crocodile lifetime and
 * jump level. SPEC is built only after every value is defined, and PortailsChoix registers it.
 * duree() serves lookups and falls back to the enum default when there is no entry or no loaded
 * config.
 */
package fr.zenvozo.portailschoix;

import java.util.EnumMap;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Réglages communs : durée de chaque effet et quelques autres réglages.
 */
public final class Config {
    public static final ModConfigSpec SPEC;

    /**
     * This map only holds choices with a positive default, so a missing key means the choice has
     * no configurable duration.
     */
    private static final Map<Choix, ModConfigSpec.IntValue> DUREES = new EnumMap<>(Choix.class);

    public static final ModConfigSpec.BooleanValue MENU_OP_SEULEMENT;
    public static final ModConfigSpec.IntValue RESTAURATION_SOL;   // traînées de feu/glace (secondes)
    public static final ModConfigSpec.DoubleValue DEGATS_METEORITE;
    public static final ModConfigSpec.IntValue VIE_CROCODILES;     // secondes (0 = jamais)
    public static final ModConfigSpec.IntValue SAUT_NIVEAU;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.comment("Duree de chaque effet, en secondes").push("durees");
        for (Choix c : Choix.values()) {
            // Choices with a 0 default, such as POULETS or TAPIS, are skipped here.
            if (c.dureeDefaut > 0) {
                DUREES.put(c, b.comment(c.nom + " : " + c.description).defineInRange(c.id, c.dureeDefaut, 1, 3600));
            }
        }
        // pop() closes "durees" before "reglages" opens, so the settings are not nested inside the
        // durations section.
        b.pop().push("reglages");
        MENU_OP_SEULEMENT = b.comment("Le menu des choix (clic droit sur le cadre) ne s'ouvre qu'en creatif ou pour les OP",
                "(pendant le tournage, en survie, personne ne l'ouvre par erreur)")
                .define("menu_op_seulement", true);
        RESTAURATION_SOL = b.comment("Traces de feu / glace : le sol redevient normal au bout de ... secondes (0 = jamais)")
                .defineInRange("restauration_sol", 30, 0, 3600);
        DEGATS_METEORITE = b.comment("Degats d'une meteorite qui tombe a cote d'un joueur (en demi-coeurs, 0 = aucun)")
                .defineInRange("degats_meteorite", 3.0, 0.0, 40.0);
        VIE_CROCODILES = b.comment("Les crocodiles disparaissent au bout de ... secondes (0 = jamais)")
                .defineInRange("vie_crocodiles", 15, 0, 3600);
        SAUT_NIVEAU = b.comment("Super saut : niveau de l'effet Saut ameliore (10 = environ 12 blocs)")
                .defineInRange("saut_niveau", 10, 1, 60);
        b.pop();
        // The spec must be built after every define call, because values defined later would not
        // belong to it.
        SPEC = b.build();
    }

    private Config() {}

    /** Durée du choix en secondes (config chargée si possible, défaut sinon). */
    public static int duree(Choix c) {
        ModConfigSpec.IntValue v = DUREES.get(c);
        if (v == null) return c.dureeDefaut;
        try {
            return v.get();
        } catch (IllegalStateException jamaisCharge) {
            return c.dureeDefaut;
        }
    }
}
