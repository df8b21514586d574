package fr.zenvozo.frappealien.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import fr.zenvozo.frappealien.client.scene.Aliens;
import fr.zenvozo.frappealien.client.scene.Bazooka;
import fr.zenvozo.frappealien.client.scene.Tuiles;
import fr.zenvozo.frappealien.client.scene.Vaisseau;
import fr.zenvozo.frappealien.client.scene.Voxels;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Scène spatiale de la frappe : vaisseau, bazooka et aliens, avec les courbes
 * d'animation partagées par les autres effets client.
 */
public final class SceneEspace {
    /** Altitude du vaisseau au-dessus de la cible. */
    public static final double ALTITUDE = 300.0;
    /** Tangage du bazooka au tir, en degrés. */
    public static final double TANGAGE_TIR = -65.0;
    /** Retrait horizontal du vaisseau par rapport à la cible, selon l'angle du tir. */
    public static final double RECUL_VAISSEAU = 23.0 + 294.3 / Math.tan(Math.toRadians(65.0));
    /** Distance du vaisseau avant son arrivée. */
    public static final double DISTANCE_ARRIVEE = 760.0;

    /** Éclairage maximal. */
    private static final int LUMIERE = LightTexture.pack(15, 15);
    /**
     * The models are created together on the first draw, so checking vaisseau alone is enough.
     */
    private static Vaisseau vaisseau;
    private static Bazooka bazooka;
    private static Aliens aliens;
    private static Voxels cubeTemoin;

    private SceneEspace() {
    }

    /** Interpolation douce (smoothstep) sur [0, 1]. */
    private static float doux(double k) {
        k = Mth.clamp(k, 0, 1);
        // Smoothstep has zero slope at both ends. For example, k=0.25 gives 0.15625.
        return (float) (k * k * (3 - 2 * k));
    }

    /** Repère local du vaisseau (x, y vers le haut, z) → monde. */
    public static Vec3 monde(FrappeClient f, double x, double y, double z) {
        return f.sujet.vaisseau(x, z, y);
    }

    /** Distance restante avant l'arrivée du vaisseau, puis petit rebond. */
    public static double arrivee(double t) {
        // The ship waits 760 blocks out until t=50.
        if (t < 50) return DISTANCE_ARRIVEE;
        if (t < 64) {
            double k = (t - 50) / 14.0;
            // Quartic ease-in to 0 at t=64. For example, t=57 gives k=0.5 and 760/16=47.5.
            return DISTANCE_ARRIVEE * Math.pow(1 - k, 4);
        }
        // rebond amorti.
        double s = t - 64;
        // The bounce starts at 0 (sin 0 = 0) and goes negative, so the ship overshoots. Its
        // amplitude shrinks by a factor e every 4 ticks.
        return -3.0 * Math.exp(-s / 4.0) * Math.sin(s * 0.9);
    }

    /** Ouverture de la porte, de t=104 à t=126. */
    public static float porte(double t) {
        return doux((t - 104) / 22.0);
    }

    /** Sortie de la passerelle, de t=128 à t=148. */
    public static float passerelle(double t) {
        return doux((t - 128) / 20.0);
    }

    /** Tangage du bazooka : s'abaisse de t=170 à t=196, remonte à partir de t=436. */
    public static float tangage(double t) {
        // The pitch goes from 0 to -65° over t=170..196 and back over t=436..461. For example,
        // t=183 gives -32.5°.
        float k = doux((t - 170) / 26.0);
        float remonte = doux((t - 436) / 25.0);
        return (float) (TANGAGE_TIR * k * (1 - remonte));
    }

    /** Recul du bazooka au tir (visuel seulement). */
    public static float recul(double t) {
        if (t < 246) return 0;
        double s = t - 246;
        // Zero at s=0, so there is no jump at t=246. It peaks near 0.8·e^-0.2 ≈ 0.65 at s=1, then
        // decays.
        return (float) (0.8 * Math.exp(-s / 5.0) * Math.min(s, 1.0));
    }

    /** Charge du bazooka, de t=196 à t=246. */
    public static float charge(double t) {
        // Linear from 0 to 1. For example, t=221 gives 0.5.
        return (float) Mth.clamp((t - 196) / 50.0, 0, 1);
    }

    /** Alien B : avance vers l'avant du vaisseau de t=146 à t=192. */
    public static Vec3 alienB(double t) {
        float k = doux((t - 146) / 46.0);
        // B goes from x=4.0 to 20.9.
        return new Vec3(4.0 + 16.9 * k, -3.0, -0.85);
    }

    /** Alien C : avance à côté de B. */
    public static Vec3 alienC(double t) {
        float k = doux((t - 146) / 46.0);
        // C covers the same 16.9, so it stays 2.3 behind B.
        return new Vec3(1.7 + 16.900000000000002 * k, -3.0, 0.85);
    }

    /** Alien A : deux déplacements, de t=78 à t=96 puis de t=112 à t=124. */
    public static Vec3 alienA(double t) {
        float k1 = doux((t - 78) / 18.0);
        float k2 = doux((t - 112) / 12.0);
        // x goes 6.0 → 11.2, then back to 9.2. z goes -0.3 → 1.5 → 2.3.
        double x = 6.0 + 5.199999999999999 * k1 + -2.0 * k2;
        double z = -0.3 + 1.8 * k1 + 0.7999999999999998 * k2;
        return new Vec3(x, -3.0, z);
    }

    /** Pivot du bazooka, porté par l'alien B (repère local). */
    public static Vec3 pivot(double t) {
        Vec3 b = alienB(t);
        // z=0 puts the pivot midway between B (z=-0.85) and C (z=0.85), 0.2 ahead and 1.42 up.
        return new Vec3(b.x + 0.2, b.y + 1.42, 0.0);
    }

    /** Bouche du bazooka, en coordonnées monde. */
    public static Vec3 bouche(FrappeClient f, double t) {
        Vec3 p = pivot(t);
        double a = Math.toRadians(tangage(t));
        // The barrel length is 4.5, shortened by the recoil, as in the drawing.
        double r = 4.5f - recul(t);
        return monde(f, p.x + r * Math.cos(a), p.y + r * Math.sin(a), p.z);
    }

    /** Direction du tir selon le tangage du bazooka. */
    public static Vec3 directionTir(FrappeClient f, double t) {
        double a = Math.toRadians(tangage(t));
        // Tilts the forward vector in the vertical plane. A negative pitch points downward.
        return f.sujet.avant.scale(Math.cos(a)).add(0, Math.sin(a), 0).normalize();
    }


    /** Vrai pendant un déplacement, hors de son premier et dernier tick. */
    private static boolean marche(double t, double debut, double duree) {
        // The legs stay still on the first and last tick of a move.
        return t > debut + 1 && t < debut + duree - 1;
    }

    public static void dessiner(PoseStack ps, MultiBufferSource buffers, Vec3 cam, float partial) {
        FrappeClient f = FrappeClient.principale();
        if (f == null) {
            return;
        }
        double t = f.t(partial);
        // The scene is drawn from the ship's approach (t=50) up to t=536, matching
        // FrappeClient.finie.
        if (t < 50 || t > 536) {
            return;
        }
        // Trop loin : rien à dessiner.
        if (cam.distanceTo(f.centreVaisseau) > 260) {
            return;
        }

        if (vaisseau == null) {
            vaisseau = new Vaisseau();
            bazooka = new Bazooka();
            aliens = new Aliens();
        }

        Vec3 fw = f.sujet.avant;
        Vec3 c = f.centreVaisseau.add(fw.scale(arrivee(t)));
        // Yaw that turns the model's +X axis toward fw.
        float lacetVaisseau = (float) Math.toDegrees(Math.atan2(-fw.z, fw.x));
        // Cycles 0..3, advancing every 3 ticks.
        int phase = (int) (t / 3.0) % 4;

        // — vaisseau —
        ps.pushPose();
        // The pose stack is camera-relative, so world positions are shifted by cam.
        ps.translate(c.x - cam.x, c.y - cam.y, c.z - cam.z);
        ps.mulPose(Axis.YP.rotationDegrees(lacetVaisseau));
        vaisseau.dessiner(ps, buffers, LUMIERE, porte(t), passerelle(t), phase);

        // — bazooka, dans le repère du vaisseau —
        Vec3 p = pivot(t);
        // The bazooka is nested in the ship's pose so it follows the arrival offset and the yaw.
        // This is why the stack is popped twice.
        ps.pushPose();
        ps.translate(p.x, p.y, p.z);
        ps.mulPose(Axis.ZP.rotationDegrees(tangage(t)));
        // The recoil is applied after the rotation, so it runs along the barrel.
        ps.translate(-recul(t), 0, 0);
        bazooka.dessiner(ps, buffers, LUMIERE, charge(t), t >= 246 && t < 426);
        ps.popPose();
        ps.popPose();

        // — aliens —
        if (t < 64) return;
        // The alien model uses a different yaw convention, atan2(-x, z).
        float lacetDevant = (float) Math.toDegrees(Mth.atan2(-fw.x, fw.z));
        Vec3 sd = f.sujet.droite;
        float lacetDroite = (float) Math.toDegrees(Mth.atan2(-sd.x, sd.z));

        float tg = tangage(t), rec = recul(t);
        // ±34° swing with a period of 2π/0.7 ≈ 9 ticks.
        float balance = (float) Math.sin(t * 0.7) * 34;

        // Alien B tient le bazooka, alien C l'épaule.
        boolean marcheBC = marche(t, 146, 46);
        // Opposite phases for the two legs. C gets them swapped.
        float jambeD = marcheBC ? balance : 0;
        float jambeG = marcheBC ? -balance : 0;
        // B's arms follow the bazooka pitch.
        Aliens.Pose poseB = new Aliens.Pose(
                10 + tg * 0.15f, 0,
                -118, 0, -28,
                -55 - tg * 0.5f, 0, 12,
                jambeD, jambeG,
                -14 * rec, 0);
        Aliens.Pose poseC = new Aliens.Pose(
                6 - tg * 0.3f, 0,
                -50 + tg * 0.5f, 0, -12, -118 + tg * 1.0f, 0, 28,
                jambeG, jambeD, -10 * rec, 0);
        dessinerAlien(ps, buffers, f, cam, alienB(t), lacetDevant, poseB);
        dessinerAlien(ps, buffers, f, cam, alienC(t), lacetDevant, poseC);

        // Alien A : marche, puis appuie entre t=96 et t=110.
        boolean marcheA1 = marche(t, 78, 18);
        boolean marcheA2 = marche(t, 112, 12);
        float balA = (marcheA1 || marcheA2) ? balance : 0;
        boolean appuie = t >= 96 && t < 110;
        float brasA = appuie ? -78 : -balA * 0.8f;
        float brasAG = appuie ? 8 : balA * 0.8f;
        float teteA = t > 124 ? 22 : 0;
        // Angled 15° during the first walk, turned to the right side while pressing.
        float lacetA = marcheA1 ? lacetDevant + 15
                : appuie ? lacetDroite
                : lacetDevant;
        Aliens.Pose poseA = new Aliens.Pose(
                teteA, 0, brasA, 0, 0, brasAG, 0, 0, balA, -balA, 0, 0);
        dessinerAlien(ps, buffers, f, cam, alienA(t), lacetA, poseA);

        // Alien assis, la tête qui oscille lentement.
        float teteP = (float) Math.sin(t * 0.05) * 20;
        Aliens.Pose poseP = new Aliens.Pose(
                6, teteP, -65, 0, 0, -65, 0, 0, -85, -85, 0, 0);
        dessinerAlien(ps, buffers, f, cam, new Vec3(0.3, 1.6, 0.0), lacetDevant, poseP);
    }

    private static void dessinerAlien(PoseStack ps, MultiBufferSource buffers, FrappeClient f,
                                      Vec3 cam, Vec3 local, float lacet, Aliens.Pose pose) {
        Vec3 w = monde(f, local.x, local.y, local.z);
        ps.pushPose();
        ps.translate(w.x - cam.x, w.y - cam.y, w.z - cam.z);
        aliens.dessiner(ps, buffers, LUMIERE, lacet, 1f, pose);
        ps.popPose();
    }

    /** Cube témoin 3 × 3 × 3, dessiné devant la caméra. */
    public static void temoin(PoseStack ps, MultiBufferSource buffers, Camera camera) {
        if (cubeTemoin == null) {
            // Built once and kept, unlike the per-frame transforms.
            cubeTemoin = new Voxels(3, 3, 3, 1f, -1.5f, -1.5f, -1.5f);
            cubeTemoin.boite(0, 0, 0, 2, 2, 2, 9);
            cubeTemoin.cuire();
        }
        // The point is relative to the camera: 6 blocks along the view direction.
        Vec3 devant = new Vec3(camera.getLookVector()).scale(6.0);
        ps.pushPose();
        ps.translate(devant.x, devant.y, devant.z);
        cubeTemoin.dessiner(ps, buffers.getBuffer(RenderType.entityCutoutNoCull(Tuiles.ATLAS)),
                LUMIERE, 0, 1f);
        ps.popPose();
    }

    /** Carré magenta dessiné directement, sans texture, pour tester le rendu. */
    public static void temoinDirect(PoseStack ps, Camera camera) {
        Vec3 devant = new Vec3(camera.getLookVector()).scale(5.0)
                .add(new Vec3(camera.getLeftVector()).scale(-2.0));
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        // Culling is off so the quad shows from either side. It is turned back on afterwards.
        RenderSystem.disableCull();
        Tesselator tess = Tesselator.getInstance();
        BufferBuilder bb = tess.begin(
                VertexFormat.Mode.QUADS,
                DefaultVertexFormat.POSITION_COLOR);
        Matrix4f m = ps.last().pose();
        float x = (float) devant.x, y = (float) devant.y, z = (float) devant.z;
        bb.addVertex(m, x - 1, y - 1, z).setColor(255, 0, 255, 255);
        bb.addVertex(m, x + 1, y - 1, z).setColor(255, 0, 255, 255);
        bb.addVertex(m, x + 1, y + 1, z).setColor(255, 0, 255, 255);
        bb.addVertex(m, x - 1, y + 1, z).setColor(255, 0, 255, 255);
        BufferUploader.drawWithShader(bb.buildOrThrow());
        RenderSystem.enableCull();
    }

}
