/*
 * Draws a sticker entity as one flat textured quad, with no model. getTextureLocation turns the
 * entity's variant index into a cached texture location. render sizes the quad from the variant's
 * aspect ratio and the entity's size. It then turns the quad toward the wall face, applies the
 * sticker's own angle, and emits four vertices lit by the block and sky light at the entity's
 * block.
 */
package fr.zenvozo.rphone.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.zenvozo.rphone.entity.StickerEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.LightLayer;

import org.joml.Matrix4f;

/** Rendu d'un sticker : un quad texture, oriente selon la face du mur.
 *  Pas de modele 3D : un quad + la texture PNG, en entityCutout. */
public class StickerRenderer extends EntityRenderer<StickerEntity> {
    /**
     * Cache of texture locations keyed by variant name, filled on first use by getTextureLocation;
     * it is static, so all renderer instances share it.
     */
    private static final Map<String, ResourceLocation> TEXTURES = new HashMap<>();

    public StickerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public ResourceLocation getTextureLocation(StickerEntity entity) {
        // variant() indexes VARIANTS directly, so a value outside the array's bounds throws
        // instead of falling back to a default texture.
        return TEXTURES.computeIfAbsent(StickerEntity.VARIANTS[entity.variant()],
                name -> ResourceLocation.fromNamespaceAndPath("rphone", "textures/sticker/" + name + ".png"));
    }

    @Override
    public void render(StickerEntity entity, float entityYaw, float partialTicks, PoseStack pose,
                       MultiBufferSource buffers, int packedLight) {
        Direction face = entity.face();
        float ratio = StickerEntity.RATIOS[entity.variant()];
        float size = entity.size();
        // The longer side always equals size: ratio 2 and size 1 give w = 0.5, h = 0.25, while
        // ratio 0.5 gives w = 0.25, h = 0.5.
        float w = (ratio >= 1f ? size : size * ratio) / 2f;
        float h = (ratio >= 1f ? size / ratio : size) / 2f;

        // Push and pop bracket the rotations so they do not leak into whatever is drawn next with
        // the same stack.
        pose.pushPose();
        // Oriente le quad (plan z=0) selon la face, puis applique la rotation propre du sticker.
        pose.mulPose(Axis.YP.rotationDegrees(-yawOf(face)));
        // Pitch is applied after yaw; UP and DOWN get yaw 0, so only the pitch tilts them.
        pose.mulPose(Axis.XP.rotationDegrees(pitchOf(face)));
        pose.mulPose(Axis.ZP.rotationDegrees(entity.angle()));

        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutout(getTextureLocation(entity)));
        Matrix4f m = pose.last().pose();
        // The whole pose is kept so setNormal can rotate the normal along with the quad.
        PoseStack.Pose normal = pose.last();
        // Lumiere lue directement a la position de l'entite (bloc et ciel), au lieu de packedLight.
        int light = LightTexture.pack(
                entity.level().getBrightness(LightLayer.BLOCK, entity.blockPosition()),
                entity.level().getBrightness(LightLayer.SKY, entity.blockPosition()));
        // UV : v=1 en bas.
        quad(vc, m, normal, -w, -h, 0f, 1f, light);
        // Vertices go bottom-left, bottom-right, top-right, top-left, one consistent winding
        // around the quad.
        quad(vc, m, normal, w, -h, 1f, 1f, light);
        quad(vc, m, normal, w, h, 1f, 0f, light);
        quad(vc, m, normal, -w, h, 0f, 0f, light);
        pose.popPose();
    }

    private void quad(VertexConsumer vc, Matrix4f m, PoseStack.Pose normal, float x, float y, float u, float v, int light) {
        // Opaque white leaves the texture colours unchanged; the normal (0, 0, -1) is in the
        // quad's local space before rotation.
        vc.addVertex(m, x, y, 0f).setColor(255, 255, 255, 255).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(normal, 0f, 0f, -1f);
    }

    private static float yawOf(Direction face) {
        // SOUTH, UP and DOWN fall to 0 degrees.
        return switch (face) { case NORTH -> 180f; case EAST -> 270f; case WEST -> 90f; default -> 0f; };
    }

    private static float pitchOf(Direction face) {
        // Only the floor and ceiling faces tilt the quad; walls keep pitch 0.
        return switch (face) { case UP -> -90f; case DOWN -> 90f; default -> 0f; };
    }
}
