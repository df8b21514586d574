package fr.zenvozo.holoyoan.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.zenvozo.holoyoan.HoloConfig;
import fr.zenvozo.holoyoan.HoloYoan;

import java.io.InputStream;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.FastColor;

/**
 * Le corps de l'hologramme : le modèle de joueur, posé et animé, avec sous les pieds un socle de
 * lumière (projecteur ou appel, selon le mode).
 * Avec le shader d'hologramme : corps translucide et halo ; sinon, la texture cyan translucide
 * préparée à partir du skin original.
 */
public final class RenduHolo {
    /**
     * Public, and also the fallback texture when the cyan copy cannot be built.
     */
    public static final ResourceLocation SKIN =
            ResourceLocation.fromNamespaceAndPath("holoyoan", "textures/entity/zenvozo.png");

    /** Lequel des deux socles dessiner. */
    public enum Mode {PROJECTEUR, APPEL}

    private static final ResourceLocation FAISCEAU =
            ResourceLocation.fromNamespaceAndPath("holoyoan", "textures/misc/faisceau.png");
    private static final ResourceLocation ANNEAU =
            ResourceLocation.fromNamespaceAndPath("holoyoan", "textures/misc/anneau.png");
    private static final ResourceLocation SKIN_CYAN =
            ResourceLocation.fromNamespaceAndPath("holoyoan", "dynamique/skin_cyan");
    /** Éclairé au maximum : l'hologramme émet sa propre lumière. */
    private static final int LUMIERE = 0x00F000F0;

    /**
     * One model is shared by every hologram, so each draw must set the full pose again before
     * rendering.
     */
    private static PlayerModel<AbstractClientPlayer> modele;
    private static boolean skinCyanPret;
    /** Texture rendue par skinCyan une fois la préparation tentée : SKIN_CYAN ou SKIN. */
    private static ResourceLocation skinCyanTex = SKIN;

    private RenduHolo() {
    }

    /**
     * Built on first use. oublierModele clears it so it is rebuilt from the model layers present
     * at that time. young = false keeps adult proportions.
     */
    private static PlayerModel<AbstractClientPlayer> modele() {
        if (modele == null) {
            modele = new PlayerModel<>(
                    Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PLAYER), false);
            modele.young = false;
        }
        return modele;
    }

    /** Oublie le modèle et le skin cyan : ils seront refaits au prochain dessin. */
    static void oublierModele() {
        modele = null;
        // Cleared too, so the cyan texture is prepared and registered again.
        skinCyanPret = false;
    }

    /** Shader d'hologramme utilisé ? (shaders chargés + pas "effet simple" + pas de shader Oculus) */
    static boolean avecShader() {
        return ShadersHolo.pret()
                && !HoloConfig.lire(HoloConfig.EFFET_SIMPLE)
                && !CompatOculus.shaderActif();
    }

    /**
     * L'origine est aux pieds. {@code parle} (0..1) anime la tête, le buste et les bras.
     */
    public static void dessiner(PoseStack ps, MultiBufferSource buf,
                                float lacetCorps, float lacetTete, float tangage, float temps,
                                float apparition, float disparition, float parle, float echelle,
                                Mode mode) {
        // Nothing is drawn during the shadow pass.
        if (CompatOculus.passeOmbres()) {
            return;
        }
        // The visible fraction is the product of both phases: apparition 0.5 and disparition 0.5
        // give 0.25. Below 0.002 the drawing is skipped.
        float present = apparition * (1f - disparition);
        if (present <= 0.002f) {
            return;
        }
        boolean shader = avecShader();

        // Scintillement pendant l'apparition et la disparition.
        float alpha = 1f;
        if (apparition < 1f) {
            // The noise is sampled on whole steps of temps × 28, so it changes 28 times per unit
            // of time. When it is at or below 0.3, alpha drops to 20%. The same temps always gives
            // the same flicker.
            alpha *= apparition * (hasard((int) (temps * 28f)) > 0.3f ? 1f : 0.2f);
        }
        if (disparition > 0f) {
            alpha *= (1f - disparition)
                    * (hasard((int) (temps * 34f) + 7) > 0.25f ? 1f : 0.3f);
        }

        // Popped at the end of the method. Socle, float, stretch and flip transforms never leak to
        // the caller.
        ps.pushPose();
        // The base is drawn before the float and the stretch, so it stays at the feet at full
        // size.
        socle(ps, buf, temps, present, echelle, mode, shader, apparition, disparition);

        // Flottaison : légère oscillation verticale, un peu plus haute en mode projecteur.
        float flotte = (mode == Mode.PROJECTEUR ? 0.04f : 0.015f)
                + (float) Math.sin(temps * 1.7) * 0.018f;
        // In projector mode the lift stays between 0.022 and 0.058 (0.04 ± 0.018), then is
        // multiplied by echelle.
        ps.translate(0f, flotte * echelle, 0f);

        // Apparition : l'hologramme s'étire en hauteur ; extinction : il s'allonge et s'amincit
        // en colonne.
        float eAp = easeOut(Math.min(1f, apparition * 1.15f));
        // Because of the 1.15 factor, full height is reached at apparition ≈ 0.87. At disparition
        // 1 the height is 1.7 and the width 0.1.
        float hauteur = eAp * (1f + 0.7f * disparition * disparition);
        float largeur = 1f - 0.9f * disparition * disparition;
        ps.scale(largeur, hauteur, largeur);

        PlayerModel<AbstractClientPlayer> m = modele();
        poser(m, temps, lacetTete, tangage, parle);
        // Oriente le corps selon son lacet.
        ps.mulPose(Axis.YP.rotationDegrees(180f - lacetCorps));
        // Les modèles d'entité se dessinent retournés : échelle négative en X et Y.
        ps.scale(-echelle, -echelle, echelle);
        // This is the same offset used for living entities. After the Y flip, it brings the
        // model's feet to the origin.
        ps.translate(0f, -1.501f, 0f);

        // shader is true only when avecShader() saw both ShadersHolo instances loaded. TypesHolo
        // relies on them.
        if (shader) {
            // Corps translucide + surcouche de halo qui déborde légèrement.
            m.renderToBuffer(ps, buf.getBuffer(TypesHolo.holo(SKIN)), LUMIERE,
                    OverlayTexture.NO_OVERLAY, couleur(1f, 1f, 1f, 0.95f * alpha));
            // The halo grows around height 0.75 in model space instead of from one end: 4.5% wider
            // and 2.5% taller.
            ps.pushPose();
            ps.translate(0f, 0.75f, 0f);
            ps.scale(1.045f, 1.025f, 1.045f);
            ps.translate(0f, -0.75f, 0f);
            m.renderToBuffer(ps, buf.getBuffer(TypesHolo.halo(SKIN)), LUMIERE,
                    OverlayTexture.NO_OVERLAY, couleur(0.6f, 0.9f, 1f, 0.32f * alpha));
            ps.popPose();
        } else {
            // This may be the original SKIN if the cyan copy could not be prepared.
            ResourceLocation tex = skinCyan();
            m.renderToBuffer(ps, buf.getBuffer(RenderType.entityTranslucentEmissive(tex)),
                    LUMIERE, OverlayTexture.NO_OVERLAY, couleur(1f, 1f, 1f, 0.82f * alpha));
        }
        ps.popPose();
    }

    /** Pose : tête orientée, respiration, gestes du buste et des bras quand il parle. */
    private static void poser(PlayerModel<AbstractClientPlayer> m, float t, float lacetTete,
                              float tangage, float parle) {
        float respire = (float) Math.sin(t * 1.3);
        // Tête orientée dans des limites ; corps droit.
        m.head.yRot = rad(clamp(lacetTete, -70f, 70f));
        m.head.xRot = rad(clamp(tangage, -35f, 35f)) + parle * 0.07f * (float) Math.sin(t * 7.5);
        m.head.zRot = parle * 0.04f * (float) Math.sin(t * 3.1);
        m.body.xRot = 0f;
        m.body.yRot = parle * 0.05f * (float) Math.sin(t * 2.3); // le buste parle avec
        m.body.zRot = 0f;

        // Bras au repos (respiration), passant aux gestes selon parle.
        float bdX = 0.05f * (float) Math.sin(t * 1.1);
        float bdZ = 0.07f + 0.03f * respire;
        float bgX = -0.05f * (float) Math.sin(t * 1.1);
        float bgZ = -0.07f - 0.03f * respire;
        float gX = -0.62f + 0.32f * (float) Math.sin(t * 5.6); // va-et-vient
        float gZ = 0.16f + 0.10f * (float) Math.sin(t * 3.7);
        // parle 0 gives the resting arms and 1 the full gesture. lerp does not clamp, so values
        // outside 0..1 overshoot.
        m.rightArm.xRot = lerp(parle, bdX, gX);
        m.rightArm.yRot = lerp(parle, 0f, -0.35f);
        m.rightArm.zRot = lerp(parle, bdZ, gZ);
        m.leftArm.xRot = lerp(parle, bgX, -0.22f + 0.14f * (float) Math.sin(t * 4.4 + 1.3));
        m.leftArm.yRot = lerp(parle, 0f, 0.18f);
        m.leftArm.zRot = lerp(parle, bgZ, -0.12f);
        m.rightLeg.xRot = 0f;
        m.rightLeg.yRot = 0f;
        m.rightLeg.zRot = 0.02f;
        m.leftLeg.xRot = 0f;
        m.leftLeg.yRot = 0f;
        m.leftLeg.zRot = -0.02f;

        // The outer layers copy their base part. This must come after the base rotations, or the
        // layers lag by one pose.
        m.hat.copyFrom(m.head);
        m.jacket.copyFrom(m.body);
        m.rightSleeve.copyFrom(m.rightArm);
        m.leftSleeve.copyFrom(m.leftArm);
        m.rightPants.copyFrom(m.rightLeg);
        m.leftPants.copyFrom(m.leftLeg);
    }

    /** Socle de lumière ; y = 0 est aux pieds. */
    private static void socle(PoseStack ps, MultiBufferSource buf, float temps, float present,
                              float echelle, Mode mode, boolean shader, float apparition,
                              float disparition) {
        RenderType anneau = shader
                ? TypesHolo.lumiere(ANNEAU)
                : RenderType.entityTranslucentEmissive(ANNEAU);
        RenderType faisceau = shader
                ? TypesHolo.lumiere(FAISCEAU)
                : RenderType.entityTranslucentEmissive(FAISCEAU);
        // The ring radius never falls below 0.36 × 0.6 = 0.216, however small echelle is.
        if (mode == Mode.PROJECTEUR) {
            // Anneau tournant et petit faisceau sous les pieds.
            anneau(ps, buf.getBuffer(anneau), 0.012f, 0.36f * Math.max(0.6f, echelle),
                    temps * 25f, 0.9f * present);
            cone(ps, buf.getBuffer(faisceau), 0f, 0.10f, 0.62f * echelle, 0.40f * echelle,
                    temps, 0.55f * present);
        } else {
            anneau(ps, buf.getBuffer(anneau), 0.02f, 0.55f * echelle, temps * 18f, 0.85f * present);
            // La colonne de lumière ne se montre que pendant l'apparition et la disparition.
            float colonne = Math.max(1f - apparition, disparition);
            // colonne is the larger of (1 - apparition) and disparition. For example, apparition
            // 0.8 gives 0.2. Near zero the cone is skipped.
            if (colonne > 0.01f) {
                cone(ps, buf.getBuffer(faisceau), 0f, 0.42f * echelle, 2.3f * echelle, 0.42f * echelle,
                        temps, 0.90f * colonne);
            }
        }
    }

    /** Disque horizontal faisant tourner la texture d'anneau. */
    private static void anneau(PoseStack ps, VertexConsumer vc, float y, float r, float angle,
                               float a) {
        ps.pushPose();
        // The angle is in degrees: temps × 25 in projector mode and temps × 18 in call mode.
        ps.mulPose(Axis.YP.rotationDegrees(angle));
        PoseStack.Pose m = ps.last();
        sommet(vc, m, -r, y, -r, 0f, 0f, a);
        sommet(vc, m, -r, y, r, 0f, 1f, a);
        sommet(vc, m, r, y, r, 1f, 1f, a);
        sommet(vc, m, r, y, -r, 1f, 0f, a);
        ps.popPose();
    }

    /** Cône de lumière : rayon {@code r0} à {@code y0}, rayon {@code r1} à {@code y1}. */
    private static void cone(PoseStack ps, VertexConsumer vc, float y0, float r0, float y1,
                             float r1, float temps, float a) {
        PoseStack.Pose m = ps.last();
        // Each segment is one quad, with v = 1 at y0 and v = 0 at y1. u moves by 0.15 per unit of
        // temps, so the texture scrolls around the cone.
        int segments = 14;
        float decalage = temps * 0.15f;
        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2 * i / segments;
            double a1 = Math.PI * 2 * (i + 1) / segments;
            float x0 = (float) Math.cos(a0);
            float z0 = (float) Math.sin(a0);
            float x1 = (float) Math.cos(a1);
            float z1 = (float) Math.sin(a1);
            float u0 = i / (float) segments + decalage;
            float u1 = (i + 1) / (float) segments + decalage;
            sommet(vc, m, x0 * r0, y0, z0 * r0, u0, 1f, a);
            sommet(vc, m, x1 * r0, y0, z1 * r0, u1, 1f, a);
            sommet(vc, m, x1 * r1, y1, z1 * r1, u1, 0f, a);
            sommet(vc, m, x0 * r1, y1, z0 * r1, u0, 0f, a);
        }
    }

    private static void sommet(VertexConsumer vc, PoseStack.Pose m, float x, float y, float z,
                               float u, float v, float a) {
        // The normal points straight up and the light is at maximum, so the base's brightness does
        // not depend on the scene.
        vc.addVertex(m, x, y, z).setColor(1f, 1f, 1f, a).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LUMIERE).setNormal(m, 0, 1, 0);
    }

    private static int couleur(float r, float g, float b, float a) {
        // Only alpha is clamped, because flicker and phase products feed it. r, g and b are passed
        // as given.
        return FastColor.ARGB32.colorFromFloat(clamp(a, 0f, 1f), r, g, b);
    }

    /** Skin teinté en cyan translucide, préparé une fois (l'original reste la fallback). */
    private static ResourceLocation skinCyan() {
        // The flag is set before loading, so preparation is attempted only once until
        // oublierModele.
        if (skinCyanPret) {
            return skinCyanTex;
        }
        skinCyanPret = true;
        skinCyanTex = SKIN;
        Minecraft mc = Minecraft.getInstance();
        try {
            Optional<Resource> res = mc.getResourceManager().getResource(SKIN);
            if (res.isEmpty()) {
                return SKIN;
            }
            NativeImage img;
            try (InputStream in = res.get().open()) {
                img = NativeImage.read(in);
            }
            // Teinte cyan selon la luminance, une ligne sur deux assombrie.
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    // The pixel is packed ABGR: red in the low byte and blue in bits 16 to 23.
                    int abgr = img.getPixelRGBA(x, y);
                    int a = (abgr >>> 24) & 0xFF;
                    if (a == 0) {
                        continue;
                    }
                    int r = abgr & 0xFF;
                    int g = (abgr >> 8) & 0xFF;
                    int b = (abgr >> 16) & 0xFF;
                    // The weights are the Rec. 601 luma weights. k goes from 0.30 (black) to 1.0
                    // (white), times 0.78 on odd rows. White gives (114, 234, 255); black gives
                    // (34, 70, 85).
                    float lum = (r * 0.299f + g * 0.587f + b * 0.114f) / 255f;
                    float k = 0.30f + 0.70f * lum;
                    if ((y & 1) == 1) {
                        k *= 0.78f; // lignes de scan
                    }
                    int nr = Math.min(255, (int) (255f * k * 0.45f));
                    int ng = Math.min(255, (int) (255f * k * 0.92f));
                    int nb = Math.min(255, (int) (255f * Math.min(1f, k * 1.12f)));
                    // Alpha is kept, and transparent pixels were skipped, so the silhouette stays
                    // the same. The result is written back in the same ABGR order.
                    img.setPixelRGBA(x, y, (a << 24) | (nb << 16) | (ng << 8) | nr);
                }
            }
            mc.getTextureManager().register(SKIN_CYAN, new DynamicTexture(img));
            skinCyanTex = SKIN_CYAN;
            return SKIN_CYAN;
        } catch (Exception e) {
            HoloYoan.LOGGER.warn("Holo : skin cyan impossible ({})", e.toString());
            return SKIN;
        }
    }

    /** Bruit déterministe [0,1] selon un entier (scintillement reproductible). */
    static float hasard(int n) {
        // The int multiplications wrap around. Only the low 16 bits are kept, and dividing by
        // 65535 gives a result from 0 to 1 inclusive.
        int h = n * 374761393 + 668265263;
        h = (h ^ (h >>> 13)) * 1274126177;
        return ((h ^ (h >>> 16)) & 0xffff) / 65535f;
    }

    static float easeOut(float x) {
        // The input is clamped to 0..1, then a cubic ease-out is applied: 0.5 gives 0.875.
        float c = Math.max(0f, Math.min(1f, x));
        return 1f - (1f - c) * (1f - c) * (1f - c);
    }

    static float lerp(float k, float a, float b) {
        return a + (b - a) * k;
    }

    static float clamp(float v, float a, float b) {
        return Math.max(a, Math.min(b, v));
    }

    private static float rad(float d) {
        return (float) Math.toRadians(d);
    }
}
