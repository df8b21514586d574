// Stand-in for the game host (Minecraft 1.21.1): a kind of drawing (format, mode, state); the same kind for the same texture is the same instance.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;
    private final boolean affectsCrumbling;
    private final boolean sortOnUpload;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
            boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.sortOnUpload = sortOnUpload;
    }

    public VertexFormat format() { return format; }
    public VertexFormat.Mode mode() { return mode; }
    public int bufferSize() { return bufferSize; }
    public boolean affectsCrumbling() { return affectsCrumbling; }
    public boolean sortOnUpload() { return sortOnUpload; }
    public String getName() { return name; }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            CompositeState state) {
        return create(name, format, mode, bufferSize, false, false, state);
    }

    private static final Map<String, RenderType> KINDS = new ConcurrentHashMap<>();

    private static RenderType kind(String name, VertexFormat format, VertexFormat.Mode mode) {
        // Every kind here holds only the builder defaults (no shader, no lightmap) and a 256-entry
        // buffer, unlike the game, whose named kinds each set their own shader and states and use
        // larger buffers.
        return KINDS.computeIfAbsent(name, n -> create(n, format, mode, 256, CompositeState.builder().createCompositeState(false)));
    }

    private static RenderType textured(String name, ResourceLocation texture, VertexFormat format) {
        // One instance per texture, as in the game, but the state here is only that texture plus
        // defaults, while the game's entity, eyes and text kinds also set a shader and further
        // states.
        return KINDS.computeIfAbsent(name + "[" + texture + "]", n -> create(name, format, VertexFormat.Mode.QUADS, 256,
                CompositeState.builder().setTextureState(new TextureStateShard(texture, false, false)).createCompositeState(true)));
    }

    public static RenderType solid() { return kind("solid", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS); }
    public static RenderType cutoutMipped() { return kind("cutout_mipped", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS); }
    public static RenderType cutout() { return kind("cutout", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS); }
    public static RenderType translucent() { return kind("translucent", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS); }
    public static RenderType tripwire() { return kind("tripwire", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS); }
    public static RenderType lines() { return kind("lines", DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES); }
    public static RenderType debugQuads() { return kind("debug_quads", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS); }
    public static RenderType gui() { return kind("gui", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS); }
    public static RenderType translucentMovingBlock() { return kind("translucent_moving_block", DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS); }
    public static List<RenderType> chunkBufferLayers() { return List.of(solid(), cutoutMipped(), cutout(), translucent(), tripwire()); }

    public static RenderType entityCutout(ResourceLocation t) { return textured("entity_cutout", t, DefaultVertexFormat.NEW_ENTITY); }
    public static RenderType entityCutoutNoCull(ResourceLocation t) { return textured("entity_cutout_no_cull", t, DefaultVertexFormat.NEW_ENTITY); }
    public static RenderType entityTranslucent(ResourceLocation t) { return textured("entity_translucent", t, DefaultVertexFormat.NEW_ENTITY); }
    public static RenderType entityTranslucentEmissive(ResourceLocation t) { return textured("entity_translucent_emissive", t, DefaultVertexFormat.NEW_ENTITY); }
    public static RenderType eyes(ResourceLocation t) { return textured("eyes", t, DefaultVertexFormat.NEW_ENTITY); }
    public static RenderType text(ResourceLocation t) { return textured("text", t, DefaultVertexFormat.POSITION_COLOR_TEX_LIGHTMAP); }

    public static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        private CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.states.forEach(RenderStateShard::setupRenderState),
                    () -> state.states.forEach(RenderStateShard::clearRenderState));
            this.state = state;
        }

        public CompositeState state() { return state; }
    }

    public static final class CompositeState {
        final List<RenderStateShard> states;
        final boolean outline;

        private CompositeState(List<RenderStateShard> states, boolean outline) {
            this.states = states;
            this.outline = outline;
        }

        public static CompositeStateBuilder builder() { return new CompositeStateBuilder(); }

        /**
         * Has no setters for the overlay, layering or line states, which the game's builder has,
         * so those always stay at their defaults here.
         */
        public static final class CompositeStateBuilder {
            private EmptyTextureStateShard textureState = NO_TEXTURE;
            private ShaderStateShard shaderState = NO_SHADER;
            private TransparencyStateShard transparencyState = NO_TRANSPARENCY;
            private DepthTestStateShard depthTestState = LEQUAL_DEPTH_TEST;
            private CullStateShard cullState = CULL;
            private LightmapStateShard lightmapState = NO_LIGHTMAP;
            private OverlayStateShard overlayState = NO_OVERLAY;
            private LayeringStateShard layeringState = NO_LAYERING;
            private OutputStateShard outputState = MAIN_TARGET;
            private TexturingStateShard texturingState = DEFAULT_TEXTURING;
            private WriteMaskStateShard writeMaskState = COLOR_DEPTH_WRITE;
            private LineStateShard lineState = DEFAULT_LINE;

            public CompositeStateBuilder setTextureState(EmptyTextureStateShard s) { textureState = s; return this; }
            public CompositeStateBuilder setShaderState(ShaderStateShard s) { shaderState = s; return this; }
            public CompositeStateBuilder setTransparencyState(TransparencyStateShard s) { transparencyState = s; return this; }
            public CompositeStateBuilder setDepthTestState(DepthTestStateShard s) { depthTestState = s; return this; }
            public CompositeStateBuilder setCullState(CullStateShard s) { cullState = s; return this; }
            public CompositeStateBuilder setLightmapState(LightmapStateShard s) { lightmapState = s; return this; }
            public CompositeStateBuilder setOutputState(OutputStateShard s) { outputState = s; return this; }
            public CompositeStateBuilder setTexturingState(TexturingStateShard s) { texturingState = s; return this; }
            public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard s) { writeMaskState = s; return this; }

            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(List.of(textureState, shaderState, transparencyState, depthTestState, cullState,
                        lightmapState, overlayState, layeringState, outputState, texturingState, writeMaskState, lineState), outline);
            }
        }
    }
}
