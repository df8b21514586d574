/*
 * Draws a CrotteEntity by rendering the registered CROTTE item as a ground item, transformed
 * according to the entity's state. A landed one (estPosee) is turned to its own yaw and grows from
 * nothing to full size over its first six ticks. One still in flight spins on two axes about a
 * point 0.12 above its origin. The pose is pushed before and popped after the item draw, so none
 * of the transform reaches the base render call that follows.
 */
package fr.zenvozo.rphone.raoull.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fr.zenvozo.rphone.raoull.CrotteEntity;
import fr.zenvozo.rphone.raoull.Raoull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class CrotteRenderer extends EntityRenderer<CrotteEntity> {

    public CrotteRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // A small shadow to match the item-sized model.
        this.shadowRadius = 0.15F;
    }

    @Override
    public void render(CrotteEntity c, float lacet, float pt, PoseStack ps, MultiBufferSource buffers, int lumiere) {
        ps.pushPose();
        if (c.estPosee()) {
            // Posée : orientée selon son lacet, elle grandit pendant ses premiers ticks.
            float age = Math.min(1F, (c.tickCount + pt) / 6F);
            ps.mulPose(Axis.YP.rotationDegrees(c.getYRot()));
            ps.scale(age, age, age);
        } else {
            // En vol : elle tourne sur deux axes autour de son centre.
            ps.translate(0, 0.12, 0);
            // The translations on either side move the pivot 0.12 up, so the item turns about its
            // middle rather than its base. It turns 23 degrees per tick around Y and 31 around X,
            // so the two rotations do not line up into a simple loop.
            ps.mulPose(Axis.YP.rotationDegrees((c.tickCount + pt) * 23F));
            ps.mulPose(Axis.XP.rotationDegrees((c.tickCount + pt) * 31F));
            ps.translate(0, -0.12, 0);
        }
        Minecraft.getInstance().getItemRenderer().renderStatic(
                new ItemStack((ItemLike) Raoull.CROTTE.get()), ItemDisplayContext.GROUND,
                lumiere, OverlayTexture.NO_OVERLAY, ps, buffers, c.level(), c.getId());
        ps.popPose();
        super.render(c, lacet, pt, ps, buffers, lumiere);
    }

    @Override
    public ResourceLocation getTextureLocation(CrotteEntity c) {
        // The item renderer uses its own textures, so this value is only what the abstract method
        // requires.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
