package fr.zenvozo.amelioration;

import java.io.IOException;

import net.minecraft.network.chat.Component;

/** Erreur portant une clé de traduction (cf. {@link Txt}) : le joueur voit le
 *  message localisé correspondant. */
public class ErreurTraduite extends IOException {

    private final String cle;
    private final Object[] args;

    public ErreurTraduite(String cle, Object... args) {
        // The key doubles as the plain message, so getMessage() and logs show the key rather than
        // the translated text.
        super(cle);
        this.cle = cle;
        this.args = args;
    }

    public Component message() {
        return Txt.t(cle, args);
    }
}
