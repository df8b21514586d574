// Stand-in for the game host (Minecraft 1.21.1): draws a living entity with a model and layers; drawing does nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) { return layers.add(layer); }

    /** The layers added, in order. */
    public List<RenderLayer<T, M>> layers() { return layers; }

    @Override
    public M getModel() { return model; }

    protected void scale(T entity, PoseStack poseStack, float partialTick) {}

    /**
     * Returns partialTick alone; the game adds the entity's tick count.
     */
    protected float getBob(T entity, float partialTick) { return partialTick; }

    protected RenderType getRenderType(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        // Glowing is ignored and translucent gives entityTranslucent, while the game gives its own
        // translucent item type there and an outline type for a hidden glowing entity.
        return translucent ? RenderType.entityTranslucent(getTextureLocation(entity))
                : bodyVisible ? model.renderType(getTextureLocation(entity)) : null;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
    }
}
