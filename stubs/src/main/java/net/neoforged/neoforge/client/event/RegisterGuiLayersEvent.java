// Stand-in for the game host (NeoForge 21.1): mods add HUD layers, placed among the game's own; the order is kept.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<ResourceLocation> order;
    private final Map<ResourceLocation, LayeredDraw.Layer> layers;

    /** Starts from the game's layers (drawing nothing here), in order. */
    public RegisterGuiLayersEvent(List<ResourceLocation> order, Map<ResourceLocation, LayeredDraw.Layer> layers) {
        this.order = order;
        this.layers = layers;
    }

    public static RegisterGuiLayersEvent withVanillaLayers(List<ResourceLocation> order, Map<ResourceLocation, LayeredDraw.Layer> layers) {
        for (ResourceLocation id : VanillaGuiLayers.ORDER) {
            order.add(id);
            // Each of the game's own layers here is a placeholder lambda that draws nothing,
            // unlike NeoForge, where those layers draw the vanilla HUD parts.
            layers.put(id, (g, d) -> {});
        }
        return new RegisterGuiLayersEvent(order, layers);
    }

    private void add(int index, ResourceLocation id, LayeredDraw.Layer layer) {
        if (layers.containsKey(id)) throw new IllegalArgumentException("Layer already registered: " + id);
        order.add(index, id);
        layers.put(id, layer);
    }

    private int indexOf(ResourceLocation other) {
        int i = order.indexOf(other);
        if (i < 0) throw new IllegalArgumentException("Unknown layer: " + other);
        return i;
    }

    /**
     * This stub places layers only above another layer or above all of them, while NeoForge also
     * offers registerBelow and registerBelowAll.
     */
    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) { add(order.size(), id, layer); }
    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) { add(indexOf(other) + 1, id, layer); }

    /** The layers as they stand, bottom to top. */
    public Map<ResourceLocation, LayeredDraw.Layer> layers() {
        Map<ResourceLocation, LayeredDraw.Layer> m = new LinkedHashMap<>();
        for (ResourceLocation id : new ArrayList<>(order)) m.put(id, layers.get(id));
        return m;
    }
}
