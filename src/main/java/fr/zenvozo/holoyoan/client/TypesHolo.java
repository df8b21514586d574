/*
 * Builds three RenderTypes for holograms and caches them per texture: a body, a halo and a light.
 * All three draw NEW_ENTITY quads, write colour but no depth, and install a texturing state that
 * passes the camera height to the shaders before drawing. The shader states read the
 * ShaderInstance through ShadersHolo getters rather than holding it directly.
 */
package fr.zenvozo.holoyoan.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Les types de rendu propres aux hologrammes : corps translucide, halo et lumière additifs, tous
 * avec les shaders de {@link ShadersHolo}. La classe étend RenderType pour accéder à ses états.
 */
final class TypesHolo extends RenderType {
    /**
     * This constructor is never called. It exists only because the class extends RenderType to
     * reach its protected states and create.
     */
    private TypesHolo() {
        super("holoyoan_inutile", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256,
                false, true, () -> {
        }, () -> {
        });
    }

    /**
     * The state takes a method reference, so the current ShaderInstance is fetched each time the
     * state is set up, not captured when the class loads.
     */
    private static final ShaderStateShard SHADER =
            new ShaderStateShard(ShadersHolo::holo);
    private static final ShaderStateShard SHADER_ADDITIF =
            new ShaderStateShard(ShadersHolo::additif);
    /** Prépare les uniformes (CamY) à l'installation de l'état. */
    private static final RenderStateShard.TexturingStateShard UNIFORMES =
            new RenderStateShard.TexturingStateShard("holoyoan_uniformes", ShadersHolo::preparer,
                    () -> {
                    });

    /**
     * Util.memoize returns the same RenderType for the same texture, so repeated frames reuse one
     * type instead of creating a new one. The body blends translucently and culls back faces.
     */
    private static final Function<ResourceLocation, RenderType> HOLO = Util.memoize(tex ->
            create("holoyoan_holo", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256,
                    false, true,
                    RenderType.CompositeState.builder()
                            .setShaderState(SHADER)
                            .setTextureState(new RenderStateShard.TextureStateShard(tex, false, false))
                            .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                            .setCullState(CULL)
                            .setWriteMaskState(COLOR_WRITE)
                            .setTexturingState(UNIFORMES)
                            .createCompositeState(false)));

    /**
     * The halo uses the same layout as the body, but with the additive shader and LIGHTNING
     * transparency, so it brightens what lies behind it.
     */
    private static final Function<ResourceLocation, RenderType> HALO = Util.memoize(tex ->
            create("holoyoan_halo", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256,
                    false, true,
                    RenderType.CompositeState.builder()
                            .setShaderState(SHADER_ADDITIF)
                            .setTextureState(new RenderStateShard.TextureStateShard(tex, false, false))
                            .setTransparencyState(LIGHTNING_TRANSPARENCY)
                            .setCullState(CULL)
                            .setWriteMaskState(COLOR_WRITE)
                            .setTexturingState(UNIFORMES)
                            .createCompositeState(false)));

    /**
     * The light differs from the halo only by NO_CULL, so the flat ring and cone faces also show
     * from below or from inside.
     */
    private static final Function<ResourceLocation, RenderType> LUMIERE = Util.memoize(tex ->
            create("holoyoan_lumiere", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256,
                    false, true,
                    RenderType.CompositeState.builder()
                            .setShaderState(SHADER_ADDITIF)
                            .setTextureState(new RenderStateShard.TextureStateShard(tex, false, false))
                            .setTransparencyState(LIGHTNING_TRANSPARENCY)
                            .setCullState(NO_CULL)
                            .setWriteMaskState(COLOR_WRITE)
                            .setTexturingState(UNIFORMES)
                            .createCompositeState(false)));

    static RenderType holo(ResourceLocation t) {
        return HOLO.apply(t);
    }

    static RenderType halo(ResourceLocation t) {
        return HALO.apply(t);
    }

    static RenderType lumiere(ResourceLocation t) {
        return LUMIERE.apply(t);
    }
}
