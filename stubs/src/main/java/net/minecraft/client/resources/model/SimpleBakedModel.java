// Stand-in for the game host (Minecraft 1.21.1): a baked model holding its quads.
package net.minecraft.client.resources.model;

import java.util.List;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class SimpleBakedModel implements BakedModel {
    private final List<BakedQuad> quads;
    private final TextureAtlasSprite particleIcon;

    public SimpleBakedModel(List<BakedQuad> quads, TextureAtlasSprite particleIcon) {
        this.quads = quads;
        this.particleIcon = particleIcon;
    }

    /** A model with no quads (what is drawn is the game's art). */
    public static SimpleBakedModel empty(ResourceLocation name) {
        return new SimpleBakedModel(List.of(), new TextureAtlasSprite(TextureAtlas.LOCATION_BLOCKS, name));
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
        // Any side gets no quads here; the game returns that side's culled quads.
        return side == null ? quads : List.of();
    }

    /**
     * Fixed here; the game reads these from the model.
     */
    @Override public boolean useAmbientOcclusion() { return true; }
    @Override public boolean isGui3d() { return true; }
    @Override public boolean usesBlockLight() { return true; }
    @Override public boolean isCustomRenderer() { return false; }
    @Override public TextureAtlasSprite getParticleIcon() { return particleIcon; }
}
