package fr.zenvozo.amelioration.client;

import net.minecraft.client.resources.language.I18n;

/**
 * Accès aux textes de l'écran côté client : résout les clés d'interface
 * au moment de l'affichage, donc dans la langue du client.
 */
public final class Tr {

    private Tr() {
    }

    /**
     * Texte traduit sous la clé {@code amelioration.<cle>}.
     */
    public static String s(String cle, Object... args) {
        // For example, s("ecran.requis") resolves the key "amelioration.ecran.requis".
        return I18n.m_118938_("amelioration." + cle, args);
    }
}
