package fr.zenvozo.amelioration;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Aide à créer des textes traduits. Chaque message a une clé dans les fichiers de
 *  langue, préfixée par {@link #P}. */
public final class Txt {

    public static final String P = "amelioration.";

    private Txt() {}

    public static MutableComponent t(String cle, Object... args) {
        return Component.translatable(P + cle, args);
    }

    /** Rend un message d'erreur lisible par le joueur : remonte la chaîne des causes
     *  jusqu'à une {@link ErreurTraduite} (clé de traduction), sinon montre le texte. */
    public static Component erreur(Throwable e) {
        // Walks getCause() until null; the first ErreurTraduite found wins, however deeply it is
        // wrapped.
        for (Throwable x = e; x != null; x = x.getCause()) {
            if (x instanceof ErreurTraduite et) {
                return et.message();
            }
        }
        // Falls back to the outer exception's message, not the cause's; String.valueOf turns a
        // null message into "null".
        return Component.literal(String.valueOf(e.getMessage()));
    }
}
