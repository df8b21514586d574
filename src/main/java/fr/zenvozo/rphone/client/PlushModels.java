/*
 * Registers and draws articulated plush models made of separate baked parts. registerModels must
 * run on ModelEvent.RegisterAdditional so that each variant and part has a full and a "_far" model
 * baked. render later fetches those models from the model manager using the same ids built by
 * modelId. render turns the whole figure by body yaw and centres the unit cube on the entity. It
 * then draws each part at its pivot from PIVOTS with that part's own rotation, all into one cutout
 * buffer on the block atlas.
 */
package fr.zenvozo.rphone.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.neoforged.neoforge.client.event.ModelEvent;

/**
 * Chargement + rendu des plushies articulées :
 *  - modèles baked, une partie par modèle,
 *  - UV dans l'atlas de blocs.
 * Chaque variante a plusieurs parties (head, body, arm_l/r, leg_l/r). On les enregistre
 * pour être baked, puis on les rend avec des rotations Y/X appliquées sur des pivots
 * (origines du modèle normalisées).
 */
public final class PlushModels {
    private PlushModels() {}

    /**
     * These names must match both the model file names and the keys in PIVOTS.
     */
    public static final String[] VARIANTS = {"talcado", "awariz"};
    public static final String[] PARTS = {"head", "body", "arm_l", "arm_r", "leg_l", "leg_r"};

    /** Pivots (origine normalisée) par variante et par partie. */
    private static final Map<String, Map<String, float[]>> PIVOTS = Map.of(
            "talcado", Map.of(
                    "head",  new float[]{0.4986F, 0.4032F, 0.5174F},
                    "body",  new float[]{0.4986F, 0.0132F, 0.5174F},
                    "arm_l", new float[]{0.3777F, 0.3798F, 0.5018F},
                    "arm_r", new float[]{0.6195F, 0.3798F, 0.5018F},
                    "leg_l", new float[]{0.4362F, 0.2394F, 0.4940F},
                    "leg_r", new float[]{0.5610F, 0.2394F, 0.4940F}),
            "awariz", Map.of(
                    "head",  new float[]{0.5006F, 0.4206F, 0.5198F},
                    "body",  new float[]{0.5006F, 0.0072F, 0.5198F},
                    "arm_l", new float[]{0.3719F, 0.3816F, 0.5042F},
                    "arm_r", new float[]{0.6293F, 0.3816F, 0.5042F},
                    "leg_l", new float[]{0.4382F, 0.2334F, 0.4964F},
                    "leg_r", new float[]{0.5630F, 0.2334F, 0.4964F})
    );

    /** ResourceLocation d'un modèle baked : rphone:plush/<variant>_<part>. far = version légère (de loin). */
    public static ResourceLocation modelId(String variant, String part) { return modelId(variant, part, false); }
    /**
     * For example, ("awariz", "head", true) gives rphone:plush/awariz_head_far.
     */
    public static ResourceLocation modelId(String variant, String part, boolean far) {
        return ResourceLocation.fromNamespaceAndPath("rphone", "plush/" + variant + "_" + part + (far ? "_far" : ""));
    }

    /** À appeler sur ModelEvent.RegisterAdditional pour forcer le chargement/bake. */
    public static void registerModels(ModelEvent.RegisterAdditional event) {
        // 2 variants × 6 parts × 2 detail levels gives 24 registrations.
        for (String v : VARIANTS)
            for (String p : PARTS) {
                event.register(ModelResourceLocation.standalone(modelId(v, p, false)));
                event.register(ModelResourceLocation.standalone(modelId(v, p, true))); // version légère (LOD)
            }
    }

    private static BakedModel model(String variant, String part, boolean far) {
        return Minecraft.getInstance().getModelManager().getModel(ModelResourceLocation.standalone(modelId(variant, part, far)));
    }

    /**
     * Rend une plushie articulée. limbSwing/limbAmount pilotés par la marche.
     * Les parties sont dessinées dans le repère normalisé du modèle ([0..1]³).
     */
    public static void render(String variant, PoseStack pose, MultiBufferSource buffers, int light,
                              float bodyYaw, float headYaw, float headPitch,
                              float limbSwing, float limbAmount, float scale) {
        render(variant, pose, buffers, light, bodyYaw, headYaw, headPitch, limbSwing, limbAmount, scale, false);
    }

    public static void render(String variant, PoseStack pose, MultiBufferSource buffers, int light,
                              float bodyYaw, float headYaw, float headPitch,
                              float limbSwing, float limbAmount, float scale, boolean far) {
        // An unknown variant borrows talcado's pivots, but its models are still looked up under
        // its own name.
        Map<String, float[]> piv = PIVOTS.getOrDefault(variant, PIVOTS.get("talcado"));
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(
                TextureAtlas.LOCATION_BLOCKS));

        pose.pushPose();
        // Yaw is negated so the model turns the same way the entity faces.
        pose.mulPose(Axis.YP.rotationDegrees(-bodyYaw));
        pose.scale(scale, scale, scale);
        // Parts are modelled in a 0..1 cube, so shifting by half in X and Z centres the figure on
        // the entity, with its feet left at y = 0.
        pose.translate(-0.5, 0.0, -0.5);

        // Corps (fixe).
        float[] b = piv.get("body");
        pose.pushPose(); pose.translate(b[0], b[1], b[2]); part(vc, pose, model(variant, "body", far), light); pose.popPose();

        // Tête (suit la direction de la tête).
        float[] h = piv.get("head");
        pose.pushPose();
        pose.translate(h[0], h[1], h[2]);
        // Head yaw is taken relative to the body and wrapped into -180..180: a head yaw of 350 and
        // a body yaw of 10 give -20, not 340.
        pose.mulPose(Axis.YP.rotationDegrees(-Mth.wrapDegrees(headYaw - bodyYaw)));
        // Pitch is halved, then limited: a pitch of 70 becomes 35 and then 25 degrees.
        pose.mulPose(Axis.XP.rotationDegrees(Mth.clamp(headPitch * 0.5F, -25F, 25F)));
        part(vc, pose, model(variant, "head", far), light);
        pose.popPose();

        // Membres : bras opposés entre eux, jambes opposées entre elles.
        float armR = Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 2.0F * limbAmount * 0.5F;
        // The +π offset puts the two arms half a cycle apart. Multiplying by 2.0 and then 0.5
        // makes the arm peak equal to limbAmount in radians, so about ±1 rad at full walk speed.
        float armL = Mth.cos(limbSwing * 0.6662F) * 2.0F * limbAmount * 0.5F;
        // Each leg shares its phase with the opposite arm, and the legs reach a peak of 1.4 ×
        // limbAmount radians.
        float legR =  Mth.cos(limbSwing * 0.6662F) * 1.4F * limbAmount;
        float legL =  Mth.cos(limbSwing * 0.6662F + (float) Math.PI) * 1.4F * limbAmount;

        limb(vc, pose, model(variant, "arm_l", far), piv.get("arm_l"), armL, light);
        limb(vc, pose, model(variant, "arm_r", far), piv.get("arm_r"), armR, light);
        limb(vc, pose, model(variant, "leg_l", far), piv.get("leg_l"), legL, light);
        limb(vc, pose, model(variant, "leg_r", far), piv.get("leg_r"), legR, light);

        pose.popPose();
    }

    /**
     * xRot is in radians, unlike the head pitch, which is in degrees. The part is drawn from its
     * pivot, so it swings around that point.
     */
    private static void limb(VertexConsumer vc, PoseStack pose, BakedModel m, float[] p, float xRot, int light) {
        pose.pushPose();
        pose.translate(p[0], p[1], p[2]);
        pose.mulPose(Axis.XP.rotation(xRot));
        part(vc, pose, m, light);
        pose.popPose();
    }

    private static void part(VertexConsumer vc, PoseStack pose, BakedModel m, int light) {
        if (m == null) return;
        // A null side asks only for quads that are not tied to a cull face. The fixed seed keeps
        // any random quad choice the same from frame to frame.
        List<BakedQuad> quads = m.getQuads(null, null, RandomSource.create(42));
        // The tint is white at full alpha with no overlay, so colours come straight from the
        // atlas.
        for (BakedQuad quad : quads)
            vc.putBulkData(pose.last(), quad, 1f, 1f, 1f, 1f, light, OverlayTexture.NO_OVERLAY);
    }
}
