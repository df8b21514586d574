package fr.zenvozo.rphone.bombe;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Réglages de la bombe.
 */
public final class BombeConfig {

    /** Temps minimum, en secondes, avant l'explosion. Le vrai temps est tiré
     *  au hasard ENTRE min et max. */
    public static ModConfigSpec.IntValue DUREE_MIN;
    /** Temps maximum, en secondes, avant l'explosion. */
    public static ModConfigSpec.IntValue DUREE_MAX;
    /** true = l'explosion CASSE les blocs (comme une TNT).
     *  false = ZÉRO bloc cassé. */
    public static ModConfigSpec.BooleanValue CASSE_BLOCS;

    private BombeConfig() {}

    public static void definir(ModConfigSpec.Builder b) {
        b.push("bombe");

        // Each bound is limited to 5..600 on its own, and nothing here keeps min at or below max.
        // BombeItem.use raises max to min when max is set lower.
        DUREE_MIN = b.comment(
                "Temps minimum avant l'explosion (secondes). Le vrai temps est tire au hasard entre min et max.")
                .defineInRange("dureeMin", 15, 5, 600);

        DUREE_MAX = b.comment(
                "Temps maximum avant l'explosion (secondes).")
                .defineInRange("dureeMax", 45, 5, 600);

        CASSE_BLOCS = b.comment(
                "true = l'explosion casse les blocs (comme une TNT). false = elle ne casse rien (pour la ville).")
                .define("casseBlocs", false);

        b.pop();
    }
}
