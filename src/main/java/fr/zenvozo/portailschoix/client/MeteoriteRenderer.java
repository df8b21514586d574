package fr.zenvozo.portailschoix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import fr.zenvozo.portailschoix.entity.Meteorite;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

/** Dessine un vrai bloc magma qui tourne sur lui-même. */
public class MeteoriteRenderer extends EntityRenderer<Meteorite> {

    private final BlockRenderDispatcher blocs;

    public MeteoriteRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.blocs = ctx.getBlockRenderDispatcher();
    }

    @Override
    public ResourceLocation getTextureLocation(Meteorite e) {
        // Obligatoire pour le type, mais on dessine un vrai bloc juste après.
        return TextureAtlas.LOCATION_BLOCKS;
    }

    @Override
    public void render(Meteorite e, float yaw, float pt, PoseStack ps, MultiBufferSource buf, int light) {
        // Adding the partial tick keeps the spin smooth between game ticks.
        float t = e.tickCount + pt;

        ps.pushPose();
        ps.translate(0, 0.45, 0);                 // le centre du bloc
        // The rotations come before the -0.5 shift, so the block turns around its own centre
        // rather than a corner.
        ps.mulPose(Axis.YP.rotationDegrees(t * 17f));
        ps.mulPose(Axis.XP.rotationDegrees(t * 11f)); // il tombe en virant
        ps.scale(0.85f, 0.85f, 0.85f);
        ps.translate(-0.5, -0.5, -0.5);           // recentre le bloc
        // Luminosité max : le magma est lui-même une source de lumière.
        blocs.renderSingleBlock(Blocks.MAGMA_BLOCK.defaultBlockState(), ps, buf, 0xF000F0,
            OverlayTexture.NO_OVERLAY);
        ps.popPose();

        // super.render() runs after popPose(), so the name tag and other extras do not get the
        // spin.
        super.render(e, yaw, pt, ps, buf, light);
    }
}
