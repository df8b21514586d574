// Stand-in for the game host (Minecraft 1.21.1): a model baked into quads (the stand-in bakes no geometry).
package net.minecraft.client.resources.model;

import java.util.List;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;

public interface BakedModel {
    List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random);

    boolean useAmbientOcclusion();

    boolean isGui3d();

    boolean usesBlockLight();

    boolean isCustomRenderer();

    TextureAtlasSprite getParticleIcon();

    default List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random, ModelData data, RenderType renderType) {
        return getQuads(state, side, random);
    }

    /**
     * Always solid here; NeoForge's default looks up the block state's render layers.
     */
    default ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource random, ModelData data) {
        return ChunkRenderTypeSet.of(RenderType.solid());
    }

    /**
     * Always cutout here; NeoForge's default picks a render type from the stack.
     */
    default List<RenderType> getRenderTypes(net.minecraft.world.item.ItemStack stack, boolean fabulous) {
        return List.of(RenderType.cutout());
    }

    default TextureAtlasSprite getParticleIcon(ModelData data) { return getParticleIcon(); }

    default ModelData getModelData(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos,
            BlockState state, ModelData data) {
        return data;
    }
}
