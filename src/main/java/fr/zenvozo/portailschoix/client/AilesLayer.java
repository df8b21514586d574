/*
 * Draws two flat wings on an entity's back as a render layer. creer() builds a mesh with a
 * "gauche" part and a mirrored "droite" part, and the constructor looks both up by name in the
 * baked root, so the names must match. Each render call repositions the parts from the offsets and
 * scale given at construction, sets their Z rotation from the entity's age, and draws both through
 * one cutout, no-cull buffer. The flap is faster and wider in the air than on the ground.
 */
package fr.zenvozo.portailschoix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/** Couche de dos : deux ailes battantes. Au sol elles battent doucement, en l'air elles battent fort. */
public class AilesLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {

    /**
     * Key under which ClientSetup registers creer(); a renderer baking this location gets the root
     * whose children the constructor reads.
     */
    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("portailschoix", "ailes"), "main");
    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath("portailschoix", "textures/entity/ailes.png");

    /**
     * These parts are mutated on every render call, so position, rotation and scale are set fresh
     * each frame rather than once.
     */
    private final ModelPart gauche, droite;
    /**
     * Attachment offset and uniform scale; px is negated for the right wing so the two wings sit
     * symmetric about X = 0.
     */
    private final float px, py, pz, echelle;

    public AilesLayer(RenderLayerParent<T, M> parent, ModelPart racine, float px, float py, float pz, float echelle) {
        super(parent);
        this.gauche = racine.getChild("gauche");
        this.droite = racine.getChild("droite");
        this.px = px;
        this.py = py;
        this.pz = pz;
        this.echelle = echelle;
    }

    /**
     * Each wing is a 16×10×1 slab: the left one extends from its pivot toward +X, the right one
     * toward −X, so a Z rotation lifts the outer edges. The right wing's UV starts at V = 12 so
     * that its area, 11 rows tall (depth 10 plus height 1), does not overlap the left's in the
     * 64×32 texture.
     */
    public static LayerDefinition creer() {
        MeshDefinition m = new MeshDefinition();
        PartDefinition r = m.getRoot();
        // Une aile simple : maillage léger, la rotation autour de Z fait le battement.
        r.addOrReplaceChild("gauche", CubeListBuilder.create()
                .texOffs(0, 0).addBox(0, -0.5f, -5, 16, 1, 10), PartPose.ZERO);
        r.addOrReplaceChild("droite", CubeListBuilder.create()
                .texOffs(0, 12).mirror().addBox(-16, -0.5f, -5, 16, 1, 10), PartPose.ZERO);
        return LayerDefinition.create(m, 64, 32);
    }

    @Override
    public void render(PoseStack ps, MultiBufferSource buf, int light, T entity,
                       float limbSwing, float limbAmount, float pt, float age, float headYaw, float headPitch) {
        // Returning early also leaves the parts' pose from the previous call untouched.
        if (entity.isInvisible()) return;
        boolean sol = entity.onGround();
        // On the ground the angle is sin(age·0.12)·0.12, a period of about 52 ticks and at most
        // ±0.12 rad. In the air it is sin(age·0.55)·0.7, about 11 ticks and ±0.7 rad.
        float bat = Mth.sin(age * (sol ? 0.12f : 0.55f)) * (sol ? 0.12f : 0.7f);

        gauche.setPos(px, py, pz);
        droite.setPos(-px, py, pz);
        // The left angle is bat − 0.2 and the right is its negation, so the flap stays
        // mirror-symmetric and both outer edges rise and fall together.
        gauche.zRot = bat - 0.2f;
        droite.zRot = -bat + 0.2f;
        gauche.yScale = gauche.zScale = gauche.xScale = echelle;
        droite.yScale = droite.zScale = droite.xScale = echelle;

        // The no-cull type keeps both faces of the thin slabs visible when seen from above and
        // below.
        VertexConsumer vc = buf.getBuffer(RenderType.entityCutoutNoCull(TEX));
        gauche.render(ps, vc, light, OverlayTexture.NO_OVERLAY);
        droite.render(ps, vc, light, OverlayTexture.NO_OVERLAY);
    }
}
