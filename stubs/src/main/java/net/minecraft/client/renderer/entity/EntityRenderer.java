// Stand-in for the game host (Minecraft 1.21.1): draws one kind of entity; drawing does nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    private final Font font;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
        this.font = context.getFont();
    }

    /** Nothing is culled here: every entity is in view. */
    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) { return true; }

    /**
     * Empty here; the game's base method draws the name tag when shouldShowName allows it.
     */
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
    }

    /**
     * Always false here, so no name tag is asked for; the game's version checks the entity.
     */
    protected boolean shouldShowName(T entity) { return false; }

    public abstract ResourceLocation getTextureLocation(T entity);

    public Font getFont() { return font; }

    protected void renderNameTag(T entity, Component displayName, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight, float partialTick) {
    }
}
