/*
 * Draws the item with a GeckoLib model built inline, whose getters return the same model,
 * animation and texture whatever the item instance, using a cutout render type without back-face
 * culling.
 */
package fr.zenvozo.rphone.raoull.client;

import fr.zenvozo.rphone.raoull.RaoullItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Rendu de l'item : même modèle, animation et texture que l'entité
 */
public class RaoullItemRenderer extends GeoItemRenderer<RaoullItem> {

    /**
     * These three paths are the same strings the entity model uses, so editing one side alone
     * makes the item and the entity look different.
     */
    private static final ResourceLocation MODELE = ResourceLocation.fromNamespaceAndPath("rphone", "geo/raoull.geo.json");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("rphone", "animations/raoull.animation.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("rphone", "textures/entity/raoull.png");

    public RaoullItemRenderer() {
        super(new GeoModel<RaoullItem>() {
            @Override public ResourceLocation getModelResource(RaoullItem o) { return MODELE; }
            @Override public ResourceLocation getTextureResource(RaoullItem o) { return TEXTURE; }
            @Override public ResourceLocation getAnimationResource(RaoullItem o) { return ANIMATION; }
            @Override public net.minecraft.client.renderer.RenderType getRenderType(
                    RaoullItem o, ResourceLocation texture) {
                // Fully transparent texels are discarded and both faces of each quad are drawn.
                return net.minecraft.client.renderer.RenderType.entityCutoutNoCull(texture);
            }
        });
    }
}
