package fr.zenvozo.frappealien.client.fx;

import fr.zenvozo.frappealien.client.FrappeClient;
import fr.zenvozo.frappealien.client.SceneEspace;
import fr.zenvozo.frappealien.client.cine.Cinematique;
import fr.zenvozo.frappealien.frappe.Chrono;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Calcule à chaque frame les effets plein écran de la frappe (secousses,
 * aberration chromatique, vignette, flash…) et remplit la liste des passes
 * monde ({@code Passe}), selon le temps du chrono en secondes.
 */
public final class EffetsFrappe {

    /** Rayon de la Terre de la scène spatiale. */
    public static final double RAYON_TERRE = 6000.0;

    /** Altitude du vaisseau au-dessus de la surface de la Terre. */
    public static final double ALTITUDE_TERRE = 1200.0;

    /**
     * One shared instance and one shared list are refilled by every preparer call. References
     * returned by ecran() and passes() see the next frame's values.
     */
    private static final EcranFx ECRAN = new EcranFx();
    private static final List<Passe> PASSES = new ArrayList<>();

    /** Secousse de caméra recalculée à chaque préparation. */
    private static float SECOUSSE_CAMERA;

    private EffetsFrappe() {
    }

    /** Effets plein écran de la frame en cours. */
    public static EcranFx ecran() {
        return ECRAN;
    }

    /** Passes monde de la frame en cours. */
    public static List<Passe> passes() {
        return PASSES;
    }

    /** Amplitude de secousse à appliquer à la caméra (0 hors frappe). */
    public static float secousseCamera() {
        return SECOUSSE_CAMERA;
    }

    // --- utilitaires d'animation ---------------------------------------

    /** Rampe 0→1 (montée sur {@code montee} s), plateau de
     *  {@code plateau} s, décroissance sur {@code chute} s jusqu'à 0. */
    private static float fenetre(double t, double debut, double montee, double plateau, double chute) {
        // A value of chute at 0 would divide by zero.
        if (t < debut) return 0f;
        double s = t - debut;
        if (s < montee) return (float) (s / montee);
        if (s < montee + plateau) return 1f;
        double k = (s - montee - plateau) / chute;
        return (float) Math.max(0, 1 - k);
    }

    /** Décroissance exponentielle depuis un temps de déclenchement (vaut 1 au déclenchement). */
    private static float decroit(double t, double depuis, double vie) {
        if (t < depuis) return 0f;
        // This gives 1 at the trigger and e⁻¹ ≈ 0.37 after one lifetime. Before the trigger the
        // value is 0, a jump.
        return (float) Math.exp(-(t - depuis) / vie);
    }

    /** Ease-in-out smoothstep (départ et arrivée en douceur). */
    private static float doux(double k) {
        // Because of the clamp, out-of-range inputs give 0 or 1. For example doux(0.5) = 0.5.
        k = net.minecraft.util.Mth.clamp(k, 0, 1);
        return (float) (k * k * (3 - 2 * k));
    }

    /**
     * Prépare toutes les passes et tous les effets plein écran de la frame.
     */
    public static void preparer(float partial) {
        // Everything is reset before the early returns, so a skipped frame carries no effect over
        // from the previous one.
        ECRAN.raz();
        PASSES.clear();
        SECOUSSE_CAMERA = 0f;
        FrappeClient f = FrappeClient.principale();
        Minecraft mc = Minecraft.getInstance();
        if (f == null || mc.level == null || mc.player == null) return;
        double t = f.t(partial);
        if (t < 0 || t > 536.0) return;
        boolean cine = Cinematique.enCours();
        Vec3 cam = Cinematique.positionCamera();
        Vec3 bouche = SceneEspace.bouche(f, t);
        Vec3 dir = SceneEspace.directionTir(f, t);
        Vec3 cible = f.cible;
        double distJoueur = mc.player.position().distanceTo(cible);
        // Intensité des effets liés à la proximité (joueur exposé).
        float pres = cine ? 1f : (float) net.minecraft.util.Mth.clamp(1.4 - distJoueur / 260.0, 0, 1);
        // Fondu vers la scène spatiale pendant la montée de la caméra cinématique.
        float fondu = 0f;
        if (cine && t >= 20 && t < 326) {
            // The fade starts when the camera is 40 blocks above the target and completes at 190.
            // From t = 50 to 326 it is held at 1.
            if (t < 50) fondu = doux((cam.y - cible.y - 40) / 150.0);
            else fondu = 1f;
        }

        // --- scène spatiale --------------------------------------------
        Vec3 terreCentre = new Vec3(cible.x, f.centreVaisseau.y - ALTITUDE_TERRE - RAYON_TERRE, cible.z);
        Vec3 soleil = f.sujet.avant.scale(-0.45).add(f.sujet.droite.scale(0.62)).add(0, 0.64, 0).normalize();
        // Faisceau en scène spatiale : s'allume au tir, s'éteint quand le
        // rayon au sol arrive.
        float feuEspace = 0f;
        if (t >= 246 && t < 326) {
            feuEspace = (float) net.minecraft.util.Mth.clamp((t - 246) / 2.0, 0, 1)
                * (1f - doux((t - 318) / 8.0));
        }
        // Charge de bouche en scène espace.
        float charge = SceneEspace.charge(t);
        // Before the shot this is charge squared. After it, a spike of 2.2 decays with a 5 s life,
        // so the value can exceed 1.
        float chargeK = charge * charge * (t < 246 ? 1f : 0f) + 2.2f * decroit(t, 246, 5);
        // Traînée du vaisseau à son arrivée en scène espace.
        Vec3 vaisseauPos = f.centreVaisseau.add(f.sujet.avant.scale(SceneEspace.arrivee(t)));
        float trainee = 0f;
        if (t >= 52 && t < 74) trainee = t < 64 ? 1f : decroit(t, 64, 3);
        Vec3 traineeFin = vaisseauPos.add(f.sujet.avant.scale(t < 64 ? 260 : 60 * decroit(t, 64, 3)));
        // Point d'impact du faisceau sur la sphère terrestre.
        Vec3 finEspace = intersectionTerre(bouche, dir, terreCentre);
        // This starts 3 s after the shot at 249 and reaches full strength at 255. chocTerre is
        // negative before 250 and grows 11 per second.
        float impactTerre = t >= 249 && t < 326 ? Math.min(1f, (float) ((t - 246 - 3) / 6.0)) : 0f;
        float chocTerre = (float) ((t - 246 - 4) * 11.0);
        if (fondu > 0.001f || feuEspace > 0.001f || chargeK > 0.001f || trainee > 0.001f) {
            // These copies exist because the lambda needs effectively final locals, and several of
            // the originals are reassigned above.
            float fFondu = fondu, fFeu = feuEspace, fCharge = chargeK, fTrainee = trainee,
                fImpact = impactTerre, fChoc = chocTerre;
            PASSES.add(new Passe("espace", p -> {
                p.f1("Fondu", fFondu);
                p.f1("Loin", 60);
                p.f3("TerreCentre", terreCentre);
                p.f1("TerreRayon", (float) RAYON_TERRE);
                p.f3("Soleil", soleil);
                int jour = fr.zenvozo.frappealien.client.fx.TexturesFx.id("terre_jour.jpg");
                int nuit = fr.zenvozo.frappealien.client.fx.TexturesFx.id("terre_nuit.jpg");
                int nuages = fr.zenvozo.frappealien.client.fx.TexturesFx.id("nuages.jpg");
                // An id of 0 counts as not loaded. TerreOk drops to 0 if any of the three textures
                // is missing, but all of them are still bound.
                boolean ok = jour != 0 && nuit != 0 && nuages != 0;
                p.texture("TerreJour", 2, jour);
                p.texture("TerreNuit", 3, nuit);
                p.texture("Nuages", 4, nuages);
                p.f1("TerreOk", ok ? 1f : 0f);
                p.f3("FaisceauA", bouche);
                p.f3("FaisceauB", finEspace);
                p.f1("FaisceauR", 2.6f);
                p.f1("FaisceauK", fFeu);
                p.f3("ChargePos", bouche);
                p.f1("ChargeK", fCharge);
                p.f3("TraineeA", vaisseauPos);
                p.f3("TraineeB", traineeFin);
                p.f1("TraineeK", fTrainee);
                p.f3("ImpactTerre", finEspace);
                p.f1("ImpactK", fImpact);
                p.f1("ChocTerre", fChoc);
            }));
        }

        // --- scène au sol : rayon, onde de choc, dôme, chaleur, désignation
        double rayonSol = Chrono.rayonLaser(t);
        float arrivee = doux((t - 318) / 8.0);
        float faisceauK = 0f;
        Vec3 finSol = cible;
        // From 318 to 326 the beam end slides from the muzzle to the target. It then stays full
        // until 426 and fades out by 458.
        if (t >= 318 && t < 458) {
            faisceauK = t < 326 ? arrivee : 1f;
            if (t < 326) finSol = bouche.lerp(cible, arrivee);
            if (t >= 426) faisceauK = 1f - doux((t - 426) / 32.0);
        }
        // The drawn beam is 40 % of the laser radius, never below 3.
        float rayonDessin = (float) Math.max(3, rayonSol * 0.40);
        float choc = (float) ((t - 326) * 5.0);
        // choc is negative before 326, which is harmless because chocK is 0 there.
        float chocK = t >= 326 ? decroit(t, 326, 24) : 0f;
        // Dôme d'impact qui grandit et s'estompe.
        float dome = (float) (12.0 + (t - 326) * 3.2);
        float domeK = t >= 326 ? decroit(t, 326, 9) : 0f;
        // Heat rises over 10 s from 326, then fades between 456 and 516.
        float chaleur = t >= 326 ? Math.min(1f, (float) ((t - 326) / 10.0)) * (1f - doux((t - 456) / 60.0)) : 0f;
        // This is 0 before 8, rises to 1 at 12, holds until 326 and is back to 0 at 327.
        float marque = fenetre(t, 8, 4, 314, 1);
        // Up by 9, held until 18, gone at 30. desH meanwhile rises from 0 to 520 between 8 and 13.
        float desK = fenetre(t, 8, 1, 9, 12);
        double desH = 520.0 * doux((t - 8) / 5.0);
        Vec3 desA = cible.add(0, desH, 0);
        // Éclair de désignation.
        float eclairK = fenetre(t, 0, 1, 3, 4);
        Vec3 eclairA = Vec3.ZERO, eclairB = Vec3.ZERO;
        if (eclairK > 0.001f) {
            Entity tireur = mc.level.getEntity(f.tireurId);
            Vec3 main = tireur != null
                ? tireur.getEyePosition(partial).add(tireur.getViewVector(partial).scale(0.8)).add(0, -0.25, 0)
                : f.tireurDepart.add(0, 1.4, 0);
            // In first person the bolt starts 1.4 ahead, 0.36 to the right (horizontal
            // perpendicular of the view) and 0.34 below the eye of the local player.
            if (tireur == mc.player && !cine && mc.options.getCameraType().isFirstPerson()) {
                Vec3 regard = tireur.getViewVector(partial);
                Vec3 droite = new Vec3(-regard.z, 0, regard.x).normalize();
                main = tireur.getEyePosition(partial).add(regard.scale(1.4)).add(droite.scale(0.36)).add(0, -0.34, 0);
            }
            eclairA = main;
            eclairB = main.lerp(cible.add(0, 1, 0), Math.min(1, t / 2.5));
        }
        if (faisceauK > 0.001f || chocK > 0.001f || chaleur > 0.001f || marque > 0.001f
            || desK > 0.001f || eclairK > 0.001f || domeK > 0.001f) {
            float fK = faisceauK, fChoc = choc, fChocK = chocK, fChaleur = chaleur,
                fMarque = marque, fDes = desK, fEcl = eclairK, fDome = dome, fDomeK = domeK;
            Vec3 fFin = finSol, fA = eclairA, fB = eclairB, fDesA = desA;
            PASSES.add(new Passe("rayon", p -> {
                p.f3("FaisceauA", bouche);
                p.f3("FaisceauB", fFin);
                p.f1("FaisceauR", rayonDessin);
                p.f1("FaisceauK", fK);
                p.f1("Choc", fChoc);
                p.f1("ChocK", fChocK);
                p.f1("Dome", fDome);
                p.f1("DomeK", fDomeK);
                p.f1("Sol", (float) cible.y + 0.30f);
                p.f1("Chaleur", fChaleur);
                p.f3("DesA", fDesA);
                p.f3("DesB", cible);
                p.f1("DesK", fDes);
                p.f1("Marque", fMarque);
                p.f3("EclairA", fA);
                p.f3("EclairB", fB);
                p.f1("EclairK", fEcl);
            }));
        }

        // --- effets plein écran ----------------------------------------
        ECRAN.lignesVitesse = Cinematique.lignesVitesse();
        // Montée de la caméra cinématique vers l'espace : flou de zoom et aberration.
        if (cine && t >= 20 && t < 50) {
            float k = (float) ((t - 20) / 30.0);
            // sin(kπ) peaks at t = 35, giving zoom blur 0.7 and aberration 0.35.
            ECRAN.zoomFlou = Math.max(ECRAN.zoomFlou, (float) Math.sin(k * Math.PI) * 0.7f);
            ECRAN.aberration = Math.max(ECRAN.aberration, 0.35f * (float) Math.sin(k * Math.PI));
        }
        if (cine && t >= 64) {
            float d = decroit(t, 64, 6);
            ECRAN.flash(0.7f, 0.9f, 1f, d * 0.45f);
            ECRAN.secousse = Math.max(ECRAN.secousse, d * 0.7f);
            ECRAN.aberration = Math.max(ECRAN.aberration, d * 0.6f);
        }
        // Charge de l'arme : tension croissante avant le tir spatial.
        if (t >= 196 && t < 246) {
            ECRAN.aberration = Math.max(ECRAN.aberration, charge * charge * 0.5f);
            ECRAN.secousse = Math.max(ECRAN.secousse, charge * charge * charge * 0.3f);
            ECRAN.vignette(0.05f, 0.25f, 0.1f, charge * 0.5f);
            // Bloom is assigned, not maxed, so a later block in the same frame would overwrite it.
            // The time ranges here do not overlap.
            ECRAN.bloom = 0.35f + 0.4f * charge;
        }
        // Tir spatial : flash en cinématique seulement, secousse atténuée
        // hors cinématique.
        if (t >= 246) {
            float d = decroit(t, 246, 7);
            // Outside the cinematic the alpha is 0, which flash() ignores.
            ECRAN.flash(0.75f, 1f, 0.8f, d * 1.0f * (cine ? 1f : 0f));
            ECRAN.secousse = Math.max(ECRAN.secousse, d * 0.9f * (cine ? 1f : pres * 0.3f));
            ECRAN.aberration = Math.max(ECRAN.aberration, d * 1.0f);
            ECRAN.zoomFlou = Math.max(ECRAN.zoomFlou, d * 0.5f);
        }
        // Descente du rayon vers le sol : montée du flou et flash blanc.
        if (cine && t >= 306 && t < 326) {
            float k = (float) ((t - 306) / 20.0);
            ECRAN.zoomFlou = Math.max(ECRAN.zoomFlou, 0.3f + 0.7f * k);
            ECRAN.aberration = Math.max(ECRAN.aberration, 0.5f + 0.8f * k);
            // The white flash ramps between 322 and 326 up to 1.3, above 1.
            ECRAN.flash(1f, 1f, 1f, doux((t - 322) / 4.0) * 1.3f);
            ECRAN.bloom = 0.8f;
        }
        // Impact au sol : flash et secousse, tremblement tenu jusqu'à 426 s
        // puis décroissance.
        if (t >= 326) {
            float d = decroit(t, 326, 5);
            ECRAN.flash(0.85f, 1f, 0.9f, d * 0.9f * pres);
            float tenue = t < 426 ? 0.3f : 0f;
            // A 0.3 tremor is held until 426, then replaced by a 0.6 tail with a 25 s life.
            float fin = decroit(t, 426, 25) * 0.6f * (t >= 426 ? 1f : 0f);
            ECRAN.secousse = Math.max(ECRAN.secousse, (d * 1.4f + tenue + fin) * pres);
            ECRAN.aberration = Math.max(ECRAN.aberration, (d * 0.8f + tenue * 0.5f) * pres);
            ECRAN.zoomFlou = Math.max(ECRAN.zoomFlou, d * 0.4f * pres);
            if (t < 456) {
                ECRAN.bloom = 0.35f + 0.12f * faisceauK;
                ECRAN.contraste = 0.18f * faisceauK * pres;
                ECRAN.vignette(0.02f, 0.06f, 0.03f, 0.45f * faisceauK * pres);
            }
        }
        // Fin du rayon : désaturation et grain progressifs.
        if (t >= 426) {
            // Full at 446, held until 476, zero at 516.
            float k = fenetre(t, 426, 20, 30, 40);
            ECRAN.desature = Math.max(ECRAN.desature, 0.35f * k * pres);
            ECRAN.grain = Math.max(ECRAN.grain, 0.35f * k * pres);
        }
        // Copied last, once every block above has raised the shake.
        SECOUSSE_CAMERA = ECRAN.secousse;
    }

    /** Impact du rayon sur la sphère terrestre (sinon à 3000 blocs de la bouche). */
    private static Vec3 intersectionTerre(Vec3 a, Vec3 dir, Vec3 centre) {
        Vec3 oc = a.subtract(centre);
        // The quadratic assumes dir has unit length.
        double b = oc.dot(dir);
        double c = oc.dot(oc) - RAYON_TERRE * RAYON_TERRE;
        double h = b * b - c;
        if (h > 0) {
            // This is the nearer root only. A miss, a tangent, or an origin inside the sphere
            // (negative root) falls back to 3000 blocks along dir.
            double t = -b - Math.sqrt(h);
            if (t > 0) return a.add(dir.scale(t));
        }
        return a.add(dir.scale(3000));
    }
}
