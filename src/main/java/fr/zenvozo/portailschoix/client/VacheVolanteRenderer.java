/*
 * Draws `VacheVolante` with the vanilla cow model and texture, plus the same `AilesLayer` used by
 * the giant chicken but with different numeric arguments.
 */
package fr.zenvozo.portailschoix.client;

import fr.zenvozo.portailschoix.entity.VacheVolante;

import net.minecraft.client.model.CowModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class VacheVolanteRenderer extends MobRenderer<VacheVolante, CowModel<VacheVolante>> {

    private static final ResourceLocation TEX =
            ResourceLocation.withDefaultNamespace("textures/entity/cow/cow.png");

    public VacheVolanteRenderer(EntityRendererProvider.Context ctx) {
        // The 0.7 passed here is the shadow radius.
        super(ctx, new CowModel<>(ctx.bakeLayer(ModelLayers.COW)), 0.7f);
        addLayer(new AilesLayer<>(this, ctx.bakeLayer(AilesLayer.COUCHE),
                5.5f, 2.5f, 0f, 1.0f));
    }

    @Override
    public ResourceLocation getTextureLocation(VacheVolante entity) {
        // Every `VacheVolante` uses the vanilla cow texture, whatever its state.
        return TEX;
    }
}
