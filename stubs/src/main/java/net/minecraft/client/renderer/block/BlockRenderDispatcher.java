// Stand-in for the game host (Minecraft 1.21.1): draws blocks outside the world (held, falling, moving); nothing is drawn.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BlockRenderDispatcher {
    private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();
    private final Map<BlockState, BakedModel> models = new HashMap<>();

    public ModelBlockRenderer getModelRenderer() { return modelRenderer; }

    /** The block's model (no geometry is baked here: a model with no quads, named after the block). */
    public BakedModel getBlockModel(BlockState state) {
        return models.computeIfAbsent(state, s -> SimpleBakedModel.empty(BuiltInRegistries.BLOCK.getKey(s.getBlock())));
    }

    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        renderSingleBlock(state, poseStack, buffer, packedLight, packedOverlay, ModelData.EMPTY, null);
    }

    /**
     * Draws nothing and ignores every argument, while the game tessellates the block's model into
     * the buffer.
     */
    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            int packedOverlay, ModelData modelData, RenderType renderType) {
    }

    /**
     * Writes no vertices to the consumer; the game tessellates the block at pos into it.
     */
    public void renderBatched(BlockState state, BlockPos pos, BlockGetter level, PoseStack poseStack, VertexConsumer consumer,
            boolean checkSides, RandomSource random) {
    }

    public void renderBatched(BlockState state, BlockPos pos, BlockGetter level, PoseStack poseStack, VertexConsumer consumer,
            boolean checkSides, RandomSource random, ModelData modelData, RenderType renderType) {
    }
}
