package fr.zenvozo.frappealien.client.scene;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Les aliens : le modèle de joueur vanilla, avec une autre peau et une pose donnée.
 */
public final class Aliens
{
    public static final ResourceLocation SKIN = ResourceLocation.fromNamespaceAndPath("frappealien", "textures/entity/alien.png");

    /**
     * Built on first use and shared by every draw. Each call to dessiner sets every rotation it
     * touches, so one alien's pose never carries into the next.
     */
    private PlayerModel<AbstractClientPlayer> modele;

    /** Pose de la tête, des bras, des jambes et du corps, en degrés. */
    public record Pose(float teteX, float teteY,
                       float brasDX, float brasDY, float brasDZ,
                       float brasGX, float brasGY, float brasGZ,
                       float jambeD, float jambeG,
                       float corpsX, float corpsY)
    {
        /**
         * All angles are zero, which is the model's rest pose.
         */
        public static final Pose DEBOUT = new Pose(0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0);
    }

    private PlayerModel<AbstractClientPlayer> modele()
    {
        if (modele == null)
        {
            // false selects the wide-arm player model, and young off keeps adult proportions.
            modele = new PlayerModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PLAYER), false);
            modele.young = false;
        }
        return modele;
    }

    /**
     * {@code lacet} en degrés. L'échelle négative sur X et Y retourne le modèle comme pour
     * les entités vanilla, et la translation de -1.501 pose les pieds au sol.
     */
    public void dessiner(PoseStack ps, MultiBufferSource buffers, int lumiere, float lacet, float echelle, Pose pose)
    {
        PlayerModel<AbstractClientPlayer> m = modele();

        ps.pushPose();
        // A yaw of 180 gives no turn, while a yaw of 0 turns the model half a turn.
        ps.mulPose(Axis.YP.rotationDegrees(180F - lacet));
        ps.scale(-echelle, -echelle, echelle);
        ps.translate(0F, -1.501F, 0F);

        m.head.xRot = rad(pose.teteX);
        m.head.yRot = rad(pose.teteY);
        m.head.zRot = 0F;
        m.body.xRot = rad(pose.corpsX);
        m.body.yRot = rad(pose.corpsY);

        m.rightArm.xRot = rad(pose.brasDX);
        m.rightArm.yRot = rad(pose.brasDY);
        m.rightArm.zRot = rad(pose.brasDZ);
        m.leftArm.xRot = rad(pose.brasGX);
        m.leftArm.yRot = rad(pose.brasGY);
        m.leftArm.zRot = rad(pose.brasGZ);

        m.rightLeg.xRot = rad(pose.jambeD);
        m.rightLeg.yRot = 0F;
        m.leftLeg.xRot = rad(pose.jambeG);
        m.leftLeg.yRot = 0F;

        // les couches suivent les parties de base, comme le joueur
        m.hat.copyFrom(m.head);
        m.jacket.copyFrom(m.body);
        m.rightSleeve.copyFrom(m.rightArm);
        m.leftSleeve.copyFrom(m.leftArm);
        m.rightPants.copyFrom(m.rightLeg);
        m.leftPants.copyFrom(m.leftLeg);

        // The translucent type lets transparent skin pixels blend. 0xFFFFFFFF is opaque white, so
        // the skin is not tinted.
        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucent(SKIN));
        m.renderToBuffer(ps, vc, lumiere, OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);
        ps.popPose();
    }

    private static float rad(float deg)
    {
        return (float) Math.toRadians(deg);
    }
}
