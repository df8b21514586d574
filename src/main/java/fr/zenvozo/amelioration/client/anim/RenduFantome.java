/*
 * Defines two render types for translucent ghost blocks. Both use the block vertex format in
 * quads, the translucent block shader, the mipmapped block atlas, the lightmap and translucent
 * blending into the translucent target. FANTOME keeps the default depth handling, while
 * FANTOME_TRAVERS turns off depth testing and writes colour only.
 */
package fr.zenvozo.amelioration.client.anim;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

/**
 * Rendus translucides des blocs fantômes.
 */
final class RenduFantome extends RenderType {

    /**
     * The buffer size is 262144, and the two false flags correspond to the fissures and trier
     * parameters of the constructor below.
     */
    static final RenderType FANTOME = create("amelioration_fantome",
            DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, 262144, false, false,
            CompositeState.builder()
                    .setLightmapState(LIGHTMAP)
                    .setShaderState(RENDERTYPE_TRANSLUCENT_SHADER)
                    .setTextureState(BLOCK_SHEET_MIPPED)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setOutputState(TRANSLUCENT_TARGET)
                    .createCompositeState(true));

    /** Translucide et visible à travers les murs, sans écriture de profondeur. */
    static final RenderType FANTOME_TRAVERS = create("amelioration_fantome_travers",
            DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, 262144, false, false,
            CompositeState.builder()
                    .setLightmapState(LIGHTMAP)
                    .setShaderState(RENDERTYPE_TRANSLUCENT_SHADER)
                    .setTextureState(BLOCK_SHEET_MIPPED)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setDepthTestState(NO_DEPTH_TEST)
                    .setWriteMaskState(COLOR_WRITE)
                    .setOutputState(TRANSLUCENT_TARGET)
                    .createCompositeState(true));

    /**
     * This constructor is never called. Subclassing RenderType is what makes the protected create
     * method and state constants used above reachable.
     */
    private RenduFantome(String nom, VertexFormat format, VertexFormat.Mode mode, int taille,
            boolean fissures, boolean trier, Runnable debut, Runnable fin) {
        super(nom, format, mode, taille, fissures, trier, debut, fin);
    }
}
