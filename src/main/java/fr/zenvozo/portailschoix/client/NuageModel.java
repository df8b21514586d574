package fr.zenvozo.portailschoix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.zenvozo.portailschoix.entity.Nuage;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Un cumulus modelé en 8 pavés.
 * Flotte doucement de haut en bas.
 */
public class NuageModel extends EntityModel<Nuage> {

    /**
     * NuageRenderer bakes the model from this key.
     */
    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(
        ResourceLocation.fromNamespaceAndPath("portailschoix", "nuage"), "main");

    private final ModelPart racine;

    public NuageModel(ModelPart racine) {
        // The translucent render type lets the texture's alpha show through.
        super(RenderType::entityTranslucent);
        // The child name must match the "nuage" part created in creer().
        this.racine = racine.getChild("nuage");
    }

    public static LayerDefinition creer() {
        MeshDefinition m = new MeshDefinition();
        PartDefinition r = m.getRoot();
        // Un cube ne sait pas dessiner un nuage : on en empile plusieurs,
        // de tailles et de hauteurs différentes. `texOffs` choisit le coin
        // de la texture utilisé par chaque pavé.
        r.addOrReplaceChild("nuage", CubeListBuilder.create()
            .texOffs(0, 0).addBox(-10, -6, -7, 20, 5, 14)       // le gros dessous
            .texOffs(0, 20).addBox(-8, -9, -5, 8, 3, 9)         // un dôme gauche
            .texOffs(36, 20).addBox(0, -10, -4, 7, 4, 8)        // un dôme droit
            .texOffs(0, 34).addBox(-12, -5, -5, 2, 3, 10)       // le dépassant gauche
            .texOffs(26, 34).addBox(10, -5, -5, 2, 3, 10)       // le dépassant droit
            .texOffs(0, 48).addBox(-7, -1, -5, 14, 1, 10)       // le bout plat dessous
            .texOffs(52, 34).addBox(-5, -5, 7, 10, 3, 2)        // l'arrondi devant
            .texOffs(52, 42).addBox(-5, -5, -9, 10, 3, 2),      // l'arrondi derrière
            PartPose.offset(0, 24, 0));
        // Every texOffs position plus its unwrapped box must fit inside 128 by 64.
        return LayerDefinition.create(m, 128, 64);
    }

    @Override
    public void setupAnim(Nuage e, float limbSwing, float limbAmount, float age, float headYaw, float headPitch) {
        // Léger mouvement de haut en bas.
        racine.y = 24.0f + Mth.sin(age * 0.12f) * 0.6f;
    }

    @Override
    public void renderToBuffer(PoseStack ps, VertexConsumer vc, int light, int overlay, int couleur) {
        // The colour is passed through, so the renderer can tint or fade the whole cloud.
        racine.render(ps, vc, light, overlay, couleur);
    }
}
