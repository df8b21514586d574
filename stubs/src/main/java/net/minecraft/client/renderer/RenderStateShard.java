// Stand-in for the game host (Minecraft 1.21.1): a named piece of render state; its set-up and clear-up actions are kept, never run by a renderer here.
package net.minecraft.client.renderer;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

/**
 * Every shard this class builds for itself gets empty set-up and clear-up actions, so
 * setupRenderState and clearRenderState change nothing for them, where Minecraft's shards set GL
 * state: blending for the transparency shards, the active shader, the bound texture with its blur
 * and mipmap flags, lightmap, overlay and culling on or off, the depth function, the colour and
 * depth write masks and the line width. The depth-test, write-mask and line shards here also drop
 * their arguments, so NO_DEPTH_TEST and LEQUAL_DEPTH_TEST both print as depth_test.
 */
public abstract class RenderStateShard {
    protected final String name;
    protected final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.name = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void setupRenderState() { setupState.run(); }
    public void clearRenderState() { clearState.run(); }

    @Override
    public String toString() { return name; }

    private static final Runnable NOTHING = () -> {};

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    public static class ShaderStateShard extends RenderStateShard {
        private final Optional<Supplier<ShaderInstance>> shader;

        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader", NOTHING, NOTHING);
            this.shader = Optional.of(shader);
        }

        public ShaderStateShard() {
            super("shader", NOTHING, NOTHING);
            this.shader = Optional.empty();
        }
    }

    public static class BooleanStateShard extends RenderStateShard {
        protected final boolean enabled;

        public BooleanStateShard(String name, Runnable setup, Runnable clear, boolean enabled) {
            super(name, setup, clear);
            this.enabled = enabled;
        }
    }

    public static class EmptyTextureStateShard extends RenderStateShard {
        public EmptyTextureStateShard(Runnable setup, Runnable clear) { super("texture", setup, clear); }
        public EmptyTextureStateShard() { this(NOTHING, NOTHING); }
        protected Optional<ResourceLocation> cutoutTexture() { return Optional.empty(); }
    }

    public static class TextureStateShard extends EmptyTextureStateShard {
        private final Optional<ResourceLocation> texture;
        protected final boolean blur;
        protected final boolean mipmap;

        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            this.texture = Optional.of(texture);
            this.blur = blur;
            this.mipmap = mipmap;
        }

        @Override
        protected Optional<ResourceLocation> cutoutTexture() { return texture; }
    }

    public static class TexturingStateShard extends RenderStateShard {
        public TexturingStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    public static class LightmapStateShard extends BooleanStateShard {
        public LightmapStateShard(boolean enabled) { super("lightmap", NOTHING, NOTHING, enabled); }
    }

    public static class OverlayStateShard extends BooleanStateShard {
        public OverlayStateShard(boolean enabled) { super("overlay", NOTHING, NOTHING, enabled); }
    }

    public static class CullStateShard extends BooleanStateShard {
        public CullStateShard(boolean enabled) { super("cull", NOTHING, NOTHING, enabled); }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        public DepthTestStateShard(String name, int function) { super("depth_test", NOTHING, NOTHING); }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean color, boolean depth) { super("write_mask_state", NOTHING, NOTHING); }
    }

    public static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    public static class OutputStateShard extends RenderStateShard {
        public OutputStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    public static class LineStateShard extends RenderStateShard {
        public LineStateShard(java.util.OptionalDouble width) { super("line_width", NOTHING, NOTHING); }
    }

    public static class ColorLogicStateShard extends RenderStateShard {
        public ColorLogicStateShard(String name, Runnable setup, Runnable clear) { super(name, setup, clear); }
    }

    protected static final TransparencyStateShard NO_TRANSPARENCY = new TransparencyStateShard("no_transparency", NOTHING, NOTHING);
    protected static final TransparencyStateShard LIGHTNING_TRANSPARENCY = new TransparencyStateShard("lightning_transparency", NOTHING, NOTHING);
    protected static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency", NOTHING, NOTHING);

    protected static final ShaderStateShard NO_SHADER = new ShaderStateShard();
    protected static final ShaderStateShard RENDERTYPE_TRANSLUCENT_SHADER = new ShaderStateShard(GameRenderer::getRendertypeTranslucentShader);

    protected static final TextureStateShard BLOCK_SHEET_MIPPED = new TextureStateShard(ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png"), false, true);
    protected static final EmptyTextureStateShard NO_TEXTURE = new EmptyTextureStateShard();

    protected static final TexturingStateShard DEFAULT_TEXTURING = new TexturingStateShard("default_texturing", NOTHING, NOTHING);

    protected static final LightmapStateShard LIGHTMAP = new LightmapStateShard(true);
    protected static final LightmapStateShard NO_LIGHTMAP = new LightmapStateShard(false);
    protected static final OverlayStateShard NO_OVERLAY = new OverlayStateShard(false);
    protected static final CullStateShard CULL = new CullStateShard(true);
    protected static final CullStateShard NO_CULL = new CullStateShard(false);

    protected static final DepthTestStateShard NO_DEPTH_TEST = new DepthTestStateShard("always", 519);
    protected static final DepthTestStateShard LEQUAL_DEPTH_TEST = new DepthTestStateShard("<=", 515);

    protected static final WriteMaskStateShard COLOR_DEPTH_WRITE = new WriteMaskStateShard(true, true);
    protected static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard(true, false);

    protected static final LayeringStateShard NO_LAYERING = new LayeringStateShard("no_layering", NOTHING, NOTHING);

    protected static final OutputStateShard MAIN_TARGET = new OutputStateShard("main_target", NOTHING, NOTHING);
    protected static final OutputStateShard TRANSLUCENT_TARGET = new OutputStateShard("translucent_target", NOTHING, NOTHING);

    protected static final LineStateShard DEFAULT_LINE = new LineStateShard(java.util.OptionalDouble.of(1.0));
}
