// Stand-in for the game host (Minecraft 1.21.1 with NeoForge 21.1): the client's rendering side, which draws nothing.
// At boot the host posts the client registration events on the mod buses; what the mods register is kept here and
// in Minecraft's renderers (entity and block entity renderers are then made, as the game makes them on loading).
// renderFrame() posts one frame's render events, so a test can drive what the mods do while the game draws.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Matrix4f;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

public final class ClientRender {
    /** Client extensions of items, by item. */
    public static final Map<Item, IClientItemExtensions> ITEM_EXTENSIONS = new HashMap<>();
    /** HUD layers, bottom to top (the game's own draw nothing). */
    public static final Map<ResourceLocation, LayeredDraw.Layer> GUI_LAYERS = new LinkedHashMap<>();
    /** Shaders registered by the mods. */
    public static final List<ShaderInstance> SHADERS = new ArrayList<>();
    /** Reload listeners registered by the mods (resources are not reloaded here). */
    public static final List<PreparableReloadListener> RELOAD_LISTENERS = new ArrayList<>();
    /** Extra models the mods asked to load. */
    public static final Set<ModelResourceLocation> ADDITIONAL_MODELS = new LinkedHashSet<>();

    private ClientRender() {
    }

    /** Posts the client registration events on the mod buses, in the game's order, and makes the renderers. */
    static void register(Consumer<Event> postModBus) {
        Minecraft mc = Minecraft.getInstance();
        postModBus.accept(new RegisterClientExtensionsEvent(ITEM_EXTENSIONS));
        postModBus.accept(new RegisterColorHandlersEvent.Block(mc.getBlockColors()));
        postModBus.accept(new RegisterColorHandlersEvent.Item(mc.getItemColors(), mc.getBlockColors()));
        postModBus.accept(new RegisterClientReloadListenersEvent(RELOAD_LISTENERS));
        postModBus.accept(new EntityRenderersEvent.RegisterLayerDefinitions(mc.getEntityModels()));
        postModBus.accept(new EntityRenderersEvent.RegisterRenderers(mc.getEntityRenderDispatcher(), mc.getBlockEntityRenderDispatcher()));
        postModBus.accept(new RegisterParticleProvidersEvent(mc.particleEngine));

        List<Map.Entry<ShaderInstance, Consumer<ShaderInstance>>> shaders = new ArrayList<>();
        postModBus.accept(new RegisterShadersEvent(mc.getResourceManager(), shaders));
        for (Map.Entry<ShaderInstance, Consumer<ShaderInstance>> s : shaders) {
            SHADERS.add(s.getKey());
            s.getValue().accept(s.getKey());
        }

        postModBus.accept(new ModelEvent.RegisterAdditional(ADDITIONAL_MODELS));
        for (ModelResourceLocation m : ADDITIONAL_MODELS) mc.getModelManager().register(m, SimpleBakedModel.empty(m.id()));

        List<ResourceLocation> order = new ArrayList<>();
        Map<ResourceLocation, LayeredDraw.Layer> layers = new HashMap<>();
        postModBus.accept(RegisterGuiLayersEvent.withVanillaLayers(order, layers));
        for (ResourceLocation id : order) GUI_LAYERS.put(id, layers.get(id));

        mc.getEntityRenderDispatcher().createRenderers();
        mc.getBlockEntityRenderDispatcher().createRenderers();
    }

    /**
     * One frame, as the game's renderer would post it around its drawing (which does nothing here): the camera follows
     * the camera entity, then RenderFrameEvent.Pre, RenderLevelStageEvent for each stage, the HUD (RenderGuiEvent and,
     * for each layer, RenderGuiLayerEvent.Pre, the layer unless cancelled, Post) and RenderFrameEvent.Post.
     * Answers the HUD layers drawn, in order.
     */
    public static List<ResourceLocation> renderFrame() {
        Minecraft mc = Minecraft.getInstance();
        DeltaTracker delta = DeltaTracker.ONE;
        Camera camera = mc.gameRenderer.getMainCamera();
        if (mc.getCameraEntity() != null) camera.setup(mc.getCameraEntity(), false);
        mc.getEntityRenderDispatcher().prepare(mc.level, camera, mc.crosshairPickEntity);
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(delta));
        List<ResourceLocation> drawn = new ArrayList<>();
        if (mc.level != null) {
            Frustum frustum = new Frustum();
            frustum.prepare(camera.getPosition().x, camera.getPosition().y, camera.getPosition().z);
            for (RenderLevelStageEvent.Stage stage : STAGES) {
                NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, mc.levelRenderer, new PoseStack(), new Matrix4f(),
                        new Matrix4f(), 0, delta, camera, frustum));
            }
            GuiGraphics g = new GuiGraphics(mc);
            if (!NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(g, delta)).isCanceled()) {
                GUI_LAYERS.forEach((id, layer) -> {
                    if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(g, delta, id, layer)).isCanceled()) return;
                    layer.render(g, delta);
                    drawn.add(id);
                    NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(g, delta, id, layer));
                });
                NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g, delta));
            }
        }
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post(delta));
        return drawn;
    }

    private static final List<RenderLevelStageEvent.Stage> STAGES = List.of(RenderLevelStageEvent.Stage.AFTER_SKY,
            RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, RenderLevelStageEvent.Stage.AFTER_CUTOUT_MIPPED_BLOCKS_BLOCKS,
            RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS, RenderLevelStageEvent.Stage.AFTER_ENTITIES,
            RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
            RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS, RenderLevelStageEvent.Stage.AFTER_PARTICLES,
            RenderLevelStageEvent.Stage.AFTER_WEATHER, RenderLevelStageEvent.Stage.AFTER_LEVEL);

    /** The client extensions of an item, or the defaults. */
    public static IClientItemExtensions extensions(Item item) {
        if (!ITEM_EXTENSIONS.containsKey(item)) item.initializeClient(e -> ITEM_EXTENSIONS.put(item, e));
        return ITEM_EXTENSIONS.getOrDefault(item, IClientItemExtensions.DEFAULT);
    }
}
