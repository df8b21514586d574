/*
 * Draws the giant chicken entity with the vanilla chicken model and texture, enlarged fourfold,
 * with an `AilesLayer` added on top. It feeds the model's bob value from the entity's flap fields,
 * interpolated between ticks.
 */
package fr.zenvozo.portailschoix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.zenvozo.portailschoix.entity.PouletGeant;

import net.minecraft.client.model.ChickenModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class PouletGeantRenderer extends MobRenderer<PouletGeant, ChickenModel<PouletGeant>> {

    private static final ResourceLocation TEX =
            ResourceLocation.withDefaultNamespace("textures/entity/chicken.png");

    public PouletGeantRenderer(EntityRendererProvider.Context ctx) {
        // The shadow radius of 1.2 is set here separately and is not affected by the 4x scale
        // below.
        super(ctx, new ChickenModel<>(ctx.bakeLayer(ModelLayers.CHICKEN)), 1.2f);
        addLayer(new AilesLayer<>(this, ctx.bakeLayer(AilesLayer.COUCHE),
                2.8f, 14f, 0f, 0.45f));
    }

    @Override
    public ResourceLocation getTextureLocation(PouletGeant entity) {
        return TEX;
    }

    /**
     * Angle de battement des ailes, interpolé entre deux ticks.
     */
    @Override
    protected float getBob(PouletGeant entity, float partialTick) {
        // Interpolating between the previous and current tick values keeps the wing motion smooth
        // between game ticks.
        float flap = Mth.lerp(partialTick, entity.oFlap, entity.flap);
        float flapSpeed = Mth.lerp(partialTick, entity.oFlapSpeed, entity.flapSpeed);
        // Adding 1 lifts the sine into the range 0 to 2, so the result runs from 0 up to twice
        // `flapSpeed`.
        return (Mth.sin(flap) + 1f) * flapSpeed;
    }

    @Override
    protected void scale(PouletGeant entity, PoseStack poseStack, float partialTick) {
        // The scale applies only to the model pose, and the wing layer is drawn inside it.
        poseStack.scale(4.0f, 4.0f, 4.0f);
    }
}
