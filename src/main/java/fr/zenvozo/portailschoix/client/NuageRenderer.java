/*
 * Draws the cloud entity with a NuageModel baked from its registered layer and one fixed texture.
 */
package fr.zenvozo.portailschoix.client;

import fr.zenvozo.portailschoix.entity.Nuage;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Le rendu du nuage. */
public class NuageRenderer extends MobRenderer<Nuage, NuageModel> {

    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath(
        "portailschoix", "textures/entity/nuage.png");

    public NuageRenderer(EntityRendererProvider.Context ctx) {
        // The last argument is the shadow radius, 0.6 blocks.
        super(ctx, new NuageModel(ctx.bakeLayer(NuageModel.COUCHE)), 0.6f);
    }

    @Override
    public ResourceLocation getTextureLocation(Nuage e) {
        return TEX;
    }
}
