/*
 * Defines a carpet model made of N flat panels lined up in depth, built by `creer` and baked
 * through the `COUCHE` layer location. `setupAnim` shifts each panel vertically and tilts it, with
 * a phase offset per panel, so a wave runs along the strip. `renderToBuffer` then draws all panels
 * with the same light, overlay and colour.
 */
package fr.zenvozo.portailschoix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.zenvozo.portailschoix.entity.Tapis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Tapis ondulant : une bande de {@link #N} panneaux, animés dans setupAnim
 * selon l'âge et la position de chaque panneau.
 */
public class TapisModel extends EntityModel<Tapis> {

    /**
     * `creer` must be registered under this location for `bakeLayer` in `TapisRenderer` to find
     * the panel parts.
     */
    public static final ModelLayerLocation COUCHE =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath(
                    "portailschoix", "tapis"), "main");

    private static final int N = 4;
    private final ModelPart[] morceaux = new ModelPart[N];

    /**
     * The child names "m0" to "m3" must match those created in `creer`, or `getChild` finds no
     * part.
     */
    public TapisModel(ModelPart racine) {
        for (int i = 0; i < N; i++)
            morceaux[i] = racine.getChild("m" + i);
    }

    public static LayerDefinition creer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Each panel is 14×1×5, with texture rows 8 pixels apart so the four panels fit a 64×32
        // texture. Z offsets of -10, -5, 0 and 5 butt the panels together from -10 to 10.
        for (int i = 0; i < N; i++)
            root.addOrReplaceChild("m" + i, CubeListBuilder.create()
                            // Panneaux alignés les uns derrière les autres en profondeur
                            .texOffs(0, i * 8).addBox(-7f, 0f, 0f, 14f, 1f, 5f),
                    PartPose.offset(0f, 23f, -10f + i * 5f));
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public void setupAnim(Tapis entity, float limbSwing, float limbAmount,
                          float age, float headYaw, float headPitch) {
        // Chaque panneau ondule en décalé (phase croissante le long de la bande).
        for (int i = 0; i < N; i++) {
            // Each panel lags the previous one by 0.9 radians. For example, at age 4 the phases
            // are 1.0, 1.9, 2.8 and 3.7.
            float phase = age * 0.25f + i * 0.9f;
            // The rest height of 23 matches the offset in `creer`, so the panels bob 0.45 above
            // and below it.
            morceaux[i].y = 23f + Mth.sin(phase) * 0.45f;
            // Using cosine puts the largest tilt, ±0.07 radians, where the vertical shift crosses
            // zero, so each panel leans into the wave.
            morceaux[i].xRot = Mth.cos(phase) * 0.07f;
        }
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer vertexConsumer,
                               int light, int overlay, int couleur) {
        for (ModelPart part : morceaux)
            part.render(poseStack, vertexConsumer, light, overlay, couleur);
    }
}
