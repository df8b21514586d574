package fr.zenvozo.frappealien.client.fx;

/**
 * Intensités des effets plein écran. Toutes ces valeurs sont remises à zéro
 * par {@link #raz()} puis alimentées par {@link EffetsFrappe} selon le temps
 * du chrono.
 */
public final class EcranFx {

    /** Tremblement de caméra. */
    public float secousse;

    /** Aberration chromatique (0 = nulle). */
    public float aberration;

    /** Flou de zoom radial (0..1). */
    public float zoomFlou;

    /** Bloom (halo des zones lumineuses). */
    public float bloom = 0.35f;
    /**
     * Threshold of the bloom pass, restored to 0.85 by raz().
     */
    public float seuilBloom = 0.85f;

    /** Désaturation (monochrome progressif, 0..1). */
    public float desature;

    /** Lignes de vitesse du trajet spatial (0..1). */
    public float lignesVitesse;

    /** Grain de pellicule (0..1). */
    public float grain;

    /** Renforcement du contraste (0..1). */
    public float contraste;

    /** Flash d'écran additif (RGB + alpha). */
    public float flashR, flashG, flashB, flashA;

    /** Vignette teintée. */
    public float vignetteR, vignetteG, vignetteB, vignetteA;

    /** Remet tout à zéro (appelé en début de frame). */
    public void raz() {
        contraste = 0f;
        grain = 0f;
        lignesVitesse = 0f;
        desature = 0f;
        zoomFlou = 0f;
        aberration = 0f;
        secousse = 0f;
        // Bloom and its threshold go back to their initial values rather than to zero. Keep these
        // two numbers in step with the field initializers, or bloom will differ between the first
        // frame and later ones.
        bloom = 0.35f;
        seuilBloom = 0.85f;
        flashA = 0f;
        flashB = 0f;
        flashG = 0f;
        flashR = 0f;
        vignetteA = 0f;
        vignetteB = 0f;
        vignetteG = 0f;
        vignetteR = 0f;
    }

    /** Empile un flash ; la couleur reste celle du flash le plus fort. */
    public void flash(float r, float g, float b, float a) {
        // The comparison is strict, so between equal alphas the earlier caller keeps the colour.
        // Any alpha at or below 0 is ignored after raz(). Alphas never add up; only the strongest
        // one counts.
        if (a > flashA) {
            flashR = r;
            flashG = g;
            flashB = b;
            flashA = a;
        }
    }

    /** Empile une vignette ; la couleur reste celle de la plus forte. */
    public void vignette(float r, float g, float b, float a) {
        if (a > vignetteA) {
            vignetteR = r;
            vignetteG = g;
            vignetteB = b;
            vignetteA = a;
        }
    }

    /** Vrai si au moins un effet a une intensité notable. */
    public boolean actif() {
        // Bloom and its threshold are left out, so their nonzero defaults alone never make the
        // screen count as active.
        return secousse > 0.001f || aberration > 0.001f || zoomFlou > 0.001f
            || desature > 0.001f || lignesVitesse > 0.001f || grain > 0.001f
            || flashA > 0.001f || vignetteA > 0.001f || contraste > 0.001f;
    }
}
