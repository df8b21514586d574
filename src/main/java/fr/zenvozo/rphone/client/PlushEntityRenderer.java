/*
 * Draws a plush entity each frame by interpolating its body yaw, head yaw, head pitch and walk
 * animation between the previous and current tick. These values and the entity's variant go to
 * PlushModels.render, with a flag that picks the lighter model set beyond the configured distance.
 */
package fr.zenvozo.rphone.client;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.zenvozo.rphone.RpConfig;
import fr.zenvozo.rphone.entity.PlushEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Rend la plushie via des modèles baked articulés (voir PlushModels). */
public class PlushEntityRenderer extends EntityRenderer<PlushEntity> {

    public PlushEntityRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.3F;
    }

    @Override
    public void render(PlushEntity e, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        float bodyYaw = Mth.rotLerp(partialTick, e.yBodyRotO, e.yBodyRot);
        float headYaw = Mth.rotLerp(partialTick, e.yHeadRotO, e.yHeadRot);
        float headPitch = Mth.lerp(partialTick, e.xRotO, e.getXRot());
        // Walk speed, capped at 1, is passed as the limb amplitude, and the walk position is
        // passed as the swing phase.
        float limbSwing = Math.min(1.0F, e.walkAnimation.speed(partialTick)); // 0..1 = vitesse de marche
        float limbFrequency = e.walkAnimation.position(partialTick);
        // Modèle léger au-delà de la distance configurée (0 = toujours le modèle complet).
        double lodDist = RpConfig.PLUSH_LOD_DISTANCE.get();
        // Squared values are compared to avoid a square root: with a distance of 16, the light
        // model is used once the squared distance exceeds 256.
        boolean far = lodDist > 0 && this.entityRenderDispatcher.distanceToSqr(e) > lodDist * lodDist;
        PlushModels.render(e.variant(), pose, buffers, light, bodyYaw, headYaw, headPitch, limbFrequency, limbSwing, 1.0F, far);
        super.render(e, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(PlushEntity entity) {
        // The baked quads take their UVs from the block atlas, so that atlas is the texture.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
