package fr.zenvozo.amelioration.client;

import net.minecraft.client.resources.language.I18n;

/**
 * Raccourci de traduction cote CLIENT : cle courte -> texte traduit localement.
 */
public final class Tr {

    private Tr() {
    }

    /** Texte traduit de la cle courte (sans le prefixe {@code amelioration.}). */
    public static String s(String cle, Object... args) {
        // Prefixes amelioration. and formats args in the client's current language.
        return I18n.get("amelioration." + cle, args);
    }
}
