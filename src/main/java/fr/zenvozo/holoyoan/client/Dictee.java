/*
 * Holds four callbacks, installed together by brancher, and exposes them to the holo screen's
 * dictation. It reports whether dictation is plugged in and usable, gives a user-facing reason
 * when it is not, and forwards start and stop calls, which do nothing until something is plugged
 * in.
 */
package fr.zenvozo.holoyoan.client;

import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Porte de dictée : la reconnaissance vocale est branchée de l'extérieur par {@link #brancher}.
 * Tant qu'elle ne l'est pas, la dictée est indisponible.
 */
public final class Dictee {

    private Dictee() {
    }

    /**
     * Volatile so values set by brancher are seen by readers on any thread; each reader copies a
     * field into a local first, so its null check and its call see the same value.
     */
    private static volatile BooleanSupplier disponible;
    private static volatile BiConsumer<Consumer<String>, Consumer<String>> demarrer;
    private static volatile Runnable arreter;
    private static volatile Supplier<String> probleme;

    /** Branche la reconnaissance vocale fournie de l'extérieur. */
    public static void brancher(BooleanSupplier dispo,
            BiConsumer<Consumer<String>, Consumer<String>> debut, Runnable fin,
            Supplier<String> pourquoi) {
        disponible = dispo;
        demarrer = debut;
        arreter = fin;
        probleme = pourquoi;
    }

    static boolean branchee() {
        // Only the start callback decides whether dictation counts as plugged in; the other three
        // may stay null.
        return demarrer != null;
    }

    static boolean disponible() {
        BooleanSupplier d = disponible;
        // Once plugged in, a null availability check counts as available.
        return branchee() && (d == null || d.getAsBoolean());
    }

    static String probleme() {
        if (!branchee()) {
            return "Pas de micro ici : il faut le RPhone (sa reconnaissance vocale sert à la dictée).";
        }
        Supplier<String> p = probleme;
        // A null supplier, or a null or empty message from it, falls back to the generic sentence
        // below.
        String s = p == null ? "" : p.get();
        return s == null || s.isEmpty() ? "Le micro ne marche pas pour le moment." : s;
    }

    static void demarrer(Consumer<String> partiel, Consumer<String> phrase) {
        var d = demarrer;
        if (d != null) {
            d.accept(partiel, phrase);
        }
    }

    static void arreter() {
        var a = arreter;
        if (a != null) {
            a.run();
        }
    }
}
