// Stand-in for the game host (Minecraft 1.21.1): an entity model drawn as head parts and body parts.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.function.Function;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class AgeableListModel<E extends Entity> extends EntityModel<E> {
    protected AgeableListModel() {
        super();
    }

    protected AgeableListModel(Function<ResourceLocation, RenderType> renderType) {
        super(renderType);
    }

    protected abstract Iterable<ModelPart> headParts();

    protected abstract Iterable<ModelPart> bodyParts();

    /**
     * young is ignored here; the game draws baby entities with rescaled, shifted head and body
     * parts, while this stub draws them at full size.
     */
    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        headParts().forEach(p -> p.render(poseStack, buffer, packedLight, packedOverlay, color));
        bodyParts().forEach(p -> p.render(poseStack, buffer, packedLight, packedOverlay, color));
    }
}
