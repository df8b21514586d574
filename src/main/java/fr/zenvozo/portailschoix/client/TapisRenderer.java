/*
 * Draws `Tapis` entities with `TapisModel`, baked from its own layer, and a single texture from
 * the mod's namespace.
 */
package fr.zenvozo.portailschoix.client;

import fr.zenvozo.portailschoix.entity.Tapis;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class TapisRenderer extends MobRenderer<Tapis, TapisModel> {

    private static final ResourceLocation TEX =
            ResourceLocation.fromNamespaceAndPath("portailschoix",
                    "textures/entity/tapis.png");

    public TapisRenderer(EntityRendererProvider.Context ctx) {
        // The 0.6 passed here is the shadow radius.
        super(ctx, new TapisModel(ctx.bakeLayer(TapisModel.COUCHE)), 0.6f);
    }

    @Override
    public ResourceLocation getTextureLocation(Tapis entity) {
        return TEX;
    }
}
