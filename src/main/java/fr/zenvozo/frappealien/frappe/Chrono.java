package fr.zenvozo.frappealien.frappe;

/**
 * Instants, in ticks counted from the shot. The server acts on EVAC, IMPACT, BRAISES and FIN.
 */
public final class Chrono {

    public static final int TIR = 0;
    public static final int VERROU = 8;
    public static final int MONTEE = 20;
    public static final int ARRIVEE = 50;
    public static final int ARRIVE = 64;
    public static final int ESPACE = 64;
    public static final int PORTE = 104;
    public static final int SORTIE = 146;
    public static final int CHARGE = 196;
    public static final int FEU = 246;
    public static final int PLAN_LARGE = 262;
    public static final int DESCENTE = 306;
    public static final int EVAC = 318;
    public static final int IMPACT = 326;
    public static final int FIN_FAISCEAU = 426;
    public static final int BRAISES = 456;
    public static final int FIN = 496;

    /** Rayon du grand trou, en blocs. */
    public static final double RAYON = 50.0;

    /** Profondeur du trou, en blocs, sous la surface du sol. */
    public static final int PROFONDEUR = 32;

    /** Temps, en ticks, pour que le trou se creuse du centre jusqu'au bord. */
    public static final int DUREE_CREUSAGE = 90;

    /** Portee, en blocs. */
    public static final double PORTEE = 120.0;

    /** Duree de recharge, en ticks. */
    public static final int RECHARGE = 400;

    /** Instant a partir duquel une frappe n'est plus consideree en cours. */
    public static final int LIBRE = 386;

    private Chrono() {
    }

    /**
     * Rayon du faisceau, en blocs, a un instant donne. Le faisceau grandit, tient
     * a pleine largeur puis s'amenuise avant de disparaitre.
     */
    public static double rayonLaser(double t) {
        if (t < IMPACT) {
            return 0.0;
        }
        // Linear growth over 12 ticks. For example, at t = 332 the radius is 50 * 6/12 = 25.
        if (t < IMPACT + 12) {
            return RAYON * Math.min(1.0, (t - IMPACT) / 12.0);
        }
        if (t < FIN_FAISCEAU) {
            return RAYON;
        }
        // Fades over 30 ticks after FIN_FAISCEAU. At t = 441, k = 0.5 and the radius is about 50 *
        // 0.31 = 15.4. From t = 456 on, it is 0.
        double k = Math.min(1.0, (t - FIN_FAISCEAU) / 30.0);
        return RAYON * Math.pow(1.0 - k, 1.7);
    }

    /** Rayon sur lequel le trou se creuse, en blocs, a un instant donne. */
    public static double rayonCreuse(double t) {
        if (t < IMPACT) {
            return 0.0;
        }
        // Full radius is reached at t = 326 + 90 = 416, before the beam narrows. At t = 371 the
        // radius is 25.
        return RAYON * Math.min(1.0, (t - IMPACT) / (double) DUREE_CREUSAGE);
    }
}
