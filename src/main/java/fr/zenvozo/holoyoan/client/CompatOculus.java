package fr.zenvozo.holoyoan.client;

import fr.zenvozo.holoyoan.HoloYoan;

import java.lang.reflect.Method;

/**
 * Interroge l'API d'Oculus/Iris par réflexion : dit si un pack de shaders tourne et si la passe
 * d'ombres est en cours. Si l'API est absente ou illisible, tout répond {@code false}.
 */
final class CompatOculus {
    private CompatOculus() {
    }

    /**
     * essaye limits the lookup to a single attempt. After any failure api stays null, and every
     * query then returns false.
     */
    private static boolean essaye;
    private static Object api;
    private static Method enUsage;
    private static Method ombres;

    private static void chercher() {
        if (essaye) {
            return;
        }
        essaye = true;
        try {
            Class<?> ca = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            api = ca.getMethod("getInstance").invoke(null);
            enUsage = ca.getMethod("isShaderPackInUse");
            ombres = ca.getMethod("isRenderingShadowPass");
        } catch (ClassNotFoundException e) {
            api = null; // API absente : cas ordinaire
        } catch (Throwable t) {
            api = null;
            HoloYoan.LOGGER.warn("Holo : Oculus present mais illisible ({})", t.toString());
        }
    }

    static boolean shaderActif() {
        chercher();
        if (api == null) {
            return false;
        }
        try {
            // A null result would throw on unboxing; it is caught below and returns false.
            return (Boolean) enUsage.invoke(api);
        } catch (Throwable t) {
            // After a failed call here, both queries return false for good. A failure in
            // passeOmbres keeps the API.
            api = null; // échec de l'appel : on n'insiste plus
            return false;
        }
    }

    static boolean passeOmbres() {
        chercher();
        if (api == null) {
            return false;
        }
        try {
            return (Boolean) ombres.invoke(api);
        } catch (Throwable t) {
            return false;
        }
    }
}
