package fr.zenvozo.rphone.raoull.client;

import fr.zenvozo.rphone.raoull.RaoullEntity;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

/**
 * Le modèle géo de Raoull : clignement des yeux par texture, et la tête
 * qui suit le regard. Mêmes fichiers que l'item.
 */
public class RaoullModel extends GeoModel<RaoullEntity> {

    private static final ResourceLocation MODELE = ResourceLocation.fromNamespaceAndPath("rphone", "geo/raoull.geo.json");
    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath("rphone", "animations/raoull.animation.json");
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("rphone", "textures/entity/raoull.png");
    private static final ResourceLocation CLIGNE = ResourceLocation.fromNamespaceAndPath("rphone", "textures/entity/raoull_cligne.png");

    @Override
    public ResourceLocation getModelResource(RaoullEntity r) { return MODELE; }

    @Override
    public ResourceLocation getAnimationResource(RaoullEntity r) { return ANIMATION; }

    @Override
    public ResourceLocation getTextureResource(RaoullEntity r) {
        // Fait le mort : yeux fermés en permanence
        if (r.faitLeMort()) return CLIGNE;
        // Clignement décalé par l'id, pour que tous ne clignent pas ensemble
        return (r.tickCount + r.getId() * 7) % 80 < 3 ? CLIGNE : TEXTURE;
    }

    @Override
    public RenderType getRenderType(RaoullEntity r, ResourceLocation texture) {
        return RenderType.entityCutoutNoCull(texture);
    }

    @Override
    public void setCustomAnimations(RaoullEntity r, long instanceId, AnimationState<RaoullEntity> etat) {
        // super runs first, so the rotations below are added on top of whatever the animation has
        // already set.
        super.setCustomAnimations(r, instanceId, etat);
        // Faisant le mort, couché ou dans une autre pose : la tête ne suit pas le regard
        if (r.faitLeMort() || r.estCouche() || r.getPose2() != 0) return;
        GeoBone tete = getAnimationProcessor().getBone("tete");
        EntityModelData donnees = etat.getData(DataTickets.ENTITY_MODEL_DATA);
        if (tete == null || donnees == null) return;
        // Wrapping to -180..180 before clamping makes 350° become -10°, instead of being clamped
        // to 70°.
        float lacet = Mth.clamp(Mth.wrapDegrees(donnees.netHeadYaw()), -70f, 70f);
        float tangage = Mth.clamp(Mth.wrapDegrees(donnees.headPitch()), -45f, 45f);
        // Rotation atténuée, un simple regard
        tete.setRotX(tete.getRotX() + tangage * Mth.DEG_TO_RAD * 0.6f);
        tete.setRotY(tete.getRotY() + lacet * Mth.DEG_TO_RAD * 0.7f);
    }
}
