/*
 * Draws the entity with its GeckoLib model, then adds a held item, a raised name tag and billboard
 * icons on top. `render` first lets the parent draw the model, which calls `renderRecursively` for
 * each bone. When the main-hand item isn't empty, the one bone matching the current posture gets
 * that item, drawn in the bone's own frame. After the model, `render` adds the looping sleep icons
 * when `getPose2()` is 7. It then adds a single exclamation or question quad driven by the
 * `getAlerte`/`getPerplexe` counters. Every icon quad faces the camera and uses full-bright light.
 */
package fr.zenvozo.rphone.raoull.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.zenvozo.rphone.raoull.RaoullEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Rendu de Raoull : le modele GeckoLib, l'objet tenu dans la patte (debout) ou dans
 * la gueule (a quatre pattes), et les icones d'alerte, de reflexion et de sommeil.
 */
public class RaoullRenderer extends GeoEntityRenderer<RaoullEntity> {

    /** Les icones au-dessus de la tete. */
    private static final ResourceLocation EXCLAMATION = ResourceLocation.fromNamespaceAndPath(
            "rphone", "textures/entity/raoull_exclamation.png");
    private static final ResourceLocation QUESTION = ResourceLocation.fromNamespaceAndPath(
            "rphone", "textures/entity/raoull_question.png");
    private static final ResourceLocation ZZZ = ResourceLocation.fromNamespaceAndPath(
            "rphone", "textures/entity/raoull_zzz.png");

    /**
     * Sets the model and a shadow radius of 0.45 blocks.
     */
    public RaoullRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new RaoullModel());
        this.shadowRadius = 0.45F;
    }

    @Override
    public void renderRecursively(PoseStack poseStack, RaoullEntity animatable,
            GeoBone bone, RenderType renderType, MultiBufferSource bufferSource,
            VertexConsumer buffer, boolean isReRender, float partialTick,
            int packedLight, int packedOverlay, int colour) {
        // Rendu standard du modele via super.
        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource,
                buffer, isReRender, partialTick, packedLight, packedOverlay, colour);

        // L'objet tenu n'est dessine que lors de la passe normale, pas lors d'un re-rendu.
        if (isReRender) return;

        // With an empty hand nothing extra is drawn on any bone, so the name checks below are
        // skipped.
        net.minecraft.world.item.ItemStack held = animatable.getMainHandItem();
        if (held.isEmpty()) return;

        boolean bipedal = animatable.surDeuxPattes();
        String boneName = bone.getName();

        // Un seul os porte l'objet : la patte en position debout, la gueule sinon.
        if (bipedal) {
            // This runs for every bone, so each bone whose name doesn't match returns here and
            // draws no item.
            if (!"objet_patte".equals(boneName)) return;
        } else {
            if (!"objet_gueule".equals(boneName)) return;
        }

        // Placer la matrice dans le repere de l'os, puis dessiner l'item.
        poseStack.pushPose();
        // These five calls rebuild the bone's transform: move to the bone, then to its pivot,
        // rotate, scale, and move back. The order keeps rotation and scale centred on the pivot
        // rather than the origin.
        software.bernie.geckolib.util.RenderUtil.translateMatrixToBone(poseStack, bone);
        software.bernie.geckolib.util.RenderUtil.translateToPivotPoint(poseStack, bone);
        software.bernie.geckolib.util.RenderUtil.rotateMatrixAroundBone(poseStack, bone);
        software.bernie.geckolib.util.RenderUtil.scaleMatrixForBone(poseStack, bone);
        software.bernie.geckolib.util.RenderUtil.translateAwayFromPivotPoint(poseStack, bone);

        if (bipedal) {
            // Debout : l'item dans le repere de la main droite, incline de -90°.
            poseStack.mulPose(com.mojang.math.Axis.XP.rotationDegrees(-90f));
            // After the -90° tilt about X, the item is pushed 0.05 along Z and drawn at
            // three-quarter size in the third-person right-hand display.
            poseStack.translate(0.0, 0.0, -0.05);
            poseStack.scale(0.75f, 0.75f, 0.75f);
            net.minecraft.client.Minecraft.getInstance().getItemRenderer().renderStatic(
                    held,
                    net.minecraft.world.item.ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                    packedLight, OverlayTexture.NO_OVERLAY,
                    poseStack, bufferSource, animatable.level(), animatable.getId());
        } else {
            // A quatre pattes : l'item tenu dans la gueule, tourne et reduit.
            poseStack.mulPose(com.mojang.math.Axis.YP.rotationDegrees(90f));
            poseStack.mulPose(com.mojang.math.Axis.ZP.rotationDegrees(-30f));
            poseStack.scale(0.55f, 0.55f, 0.55f);
            net.minecraft.client.Minecraft.getInstance().getItemRenderer().renderStatic(
                    held,
                    net.minecraft.world.item.ItemDisplayContext.GROUND,
                    packedLight, OverlayTexture.NO_OVERLAY,
                    poseStack, bufferSource, animatable.level(), animatable.getId());
        }
        // Popping restores the bone-only transform so later bones are unaffected. The following
        // `getBuffer` call asks for the model's render type again, because the item renderer has
        // requested its own buffers in between.
        poseStack.popPose();

        // Reprendre le buffer du modele apres le rendu de l'item.
        bufferSource.getBuffer(renderType);
    }

    /**
     * Eleve le nom affiche quand Raoull se tient sur deux pattes.
     */
    @Override
    protected void renderNameTag(RaoullEntity animatable, net.minecraft.network.chat.Component displayName,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, float partialTick) {
        poseStack.pushPose();
        // Only the upright posture lifts the tag, by 0.45 blocks. The push/pop keeps this shift
        // from leaking into later drawing.
        if (animatable.surDeuxPattes()) {
            poseStack.translate(0.0, 0.45, 0.0);
        }
        super.renderNameTag(animatable, displayName, poseStack, bufferSource, packedLight, partialTick);
        poseStack.popPose();
    }

    /**
     * Les icones d'alerte / de reflexion, dessinees comme un quad tourne vers la
     * camera au-dessus de la tete.
     */
    @Override
    public void render(RaoullEntity animatable, float entityYaw, float partialTick,
            PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The parent call draws the model, including the held item through `renderRecursively`,
        // before any icons are added.
        super.render(animatable, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        // Les "zzz" sont dessines quand la pose vaut 7.
        if (animatable.getPose2() == 7) {
            zzz(animatable, partialTick, poseStack, bufferSource);
        }
        int alerte = animatable.getAlerte();
        int perplexe = animatable.getPerplexe();
        // The icon is shown only while one of the two counters is positive.
        if (alerte <= 0 && perplexe <= 0) return;
        // When both counters are positive the question icon wins, and only its counter drives the
        // timing.
        boolean perplexity = perplexe > 0;
        // The age is the elapsed time measured from the counter's start value, 40 or 100. For
        // example, perplexe 38 gives age 2.
        int age = perplexity ? (40 - perplexe) : (100 - alerte);
        float t = age + partialTick;
        // Apparition avec depassement, puis maintien ; disparition sur les derniers ticks.
        float pop = t < 3f ? (t / 3f) * 1.25f : (t < 6f ? 1.25f - (( t - 3f) / 3f) * 0.25f : 1.0f);
        // The icon shrinks to nothing over the last six ticks of the counter: alerte 3 gives 0.5.
        float fin = perplexity ? Math.min(1f, perplexe / 6f) : Math.min(1f, alerte / 6f);
        // For example, with t≥6 and alerte 3, size is 0.42 × 1 × 0.5 = 0.21.
        float taille = 0.42f * pop * fin;
        // This skips a quad too small to see, such as on the very first frame where t is 0 and pop
        // is 0.
        if (taille <= 0.01f) return;

        poseStack.pushPose();
        // The height depends on posture. A sine bob of amplitude 0.04 repeats about every 25 ticks
        // (2π/0.25).
        double haut = animatable.surDeuxPattes() ? 2.10 : 1.25;
        poseStack.translate(0.0, haut + Mth.sin(t * 0.25F) * 0.04, 0.0);
        // Applying the camera orientation and then a 180° turn about Y leaves the quad facing the
        // viewer.
        poseStack.mulPose(this.entityRenderDispatcher.cameraOrientation());
        poseStack.mulPose(com.mojang.math.Axis.YP.rotationDegrees(180f));
        poseStack.scale(taille, taille, taille);
        VertexConsumer vc = bufferSource.getBuffer(
                RenderType.entityCutoutNoCull(perplexity ? QUESTION : EXCLAMATION));
        Matrix4f m = poseStack.last().pose();
        // 0xF000F0 packs maximum block and sky light, so the icons ignore world lighting.
        int l = 0xF000F0;
        // The corners form a unit square centred on the origin. The bottom corners take v=1 so the
        // texture appears upright.
        vc.addVertex(m, -0.5F, -0.5F, 0.0F).setColor(255, 255, 255, 255)
                .setUv(0.0F, 1.0F).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(l).setNormal(0.0F, 1.0F, 0.0F);
        vc.addVertex(m, 0.5F, -0.5F, 0.0F).setColor(255, 255, 255, 255)
                .setUv(1.0F, 1.0F).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(l).setNormal(0.0F, 1.0F, 0.0F);
        vc.addVertex(m, 0.5F, 0.5F, 0.0F).setColor(255, 255, 255, 255)
                .setUv(1.0F, 0.0F).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(l).setNormal(0.0F, 1.0F, 0.0F);
        vc.addVertex(m, -0.5F, 0.5F, 0.0F).setColor(255, 255, 255, 255)
                .setUv(0.0F, 0.0F).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(l).setNormal(0.0F, 1.0F, 0.0F);
        poseStack.popPose();
    }

    /**
     * Trois "zzz" qui montent, grandissent et s'estompent en cycle continu, tournes
     * vers la camera. Leur position suit l'orientation du corps.
     */
    private void zzz(RaoullEntity animatable, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource) {
        // The animation is based on `tickCount` plus partial tick, so it runs continuously and
        // isn't tied to any counter.
        float t = animatable.tickCount + partialTick;
        float yaw = animatable.yBodyRot * Mth.DEG_TO_RAD;
        VertexConsumer vc = bufferSource.getBuffer(RenderType.entityTranslucent(ZZZ));
        for (int i = 0; i < 3; i++) {
            // Each of the three icons is offset by a third of a 50-tick cycle. For example, at
            // t=25 icon 1 has phase 0.5+0.333=0.833.
            float phase = (t / 50f + i / 3f) % 1f; // 0 -> 1 montee continue
            // Opacity fades in over the first fifth of the phase and out over the last third.
            // Phase 0.833 gives min(4.17, 0.5) = 0.5, so a=127.
            float alpha = Math.min(1f, Math.min(phase * 5f, (1f - phase) * 3f));
            int a = (int) (255f * alpha);
            // An almost fully transparent icon is skipped rather than drawn.
            if (a <= 4) continue;
            // The size grows from 0.16 to 0.36 over one cycle.
            float size = 0.16f + phase * 0.20f;
            poseStack.pushPose();
            // The icon sits 0.45 out along the body's yaw direction (-sin, cos), sways sideways by
            // up to 0.08, and rises from 0.75 to 1.5.
            poseStack.translate(-Mth.sin(yaw) * 0.45 + Mth.sin(phase * 6f + i) * 0.08,
                    0.75 + phase * 0.75,
                    Mth.cos(yaw) * 0.45);
            poseStack.mulPose(this.entityRenderDispatcher.cameraOrientation());
            poseStack.mulPose(com.mojang.math.Axis.YP.rotationDegrees(180f));
            // After billboarding, each icon is tilted -12° about Z.
            poseStack.mulPose(com.mojang.math.Axis.ZP.rotationDegrees(-12f));
            poseStack.scale(size, size, size);
            Matrix4f m = poseStack.last().pose();
            int l = 0xF000F0;
            vc.addVertex(m, -0.5F, -0.5F, 0.0F).setColor(255, 255, 255, a).setUv(0.0F, 1.0F)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(l).setNormal(0.0F, 1.0F, 0.0F);
            vc.addVertex(m, 0.5F, -0.5F, 0.0F).setColor(255, 255, 255, a).setUv(1.0F, 1.0F)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(l).setNormal(0.0F, 1.0F, 0.0F);
            vc.addVertex(m, 0.5F, 0.5F, 0.0F).setColor(255, 255, 255, a).setUv(1.0F, 0.0F)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(l).setNormal(0.0F, 1.0F, 0.0F);
            vc.addVertex(m, -0.5F, 0.5F, 0.0F).setColor(255, 255, 255, a).setUv(0.0F, 0.0F)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(l).setNormal(0.0F, 1.0F, 0.0F);
            poseStack.popPose();
        }
    }
}
