// Stand-in for the game host (Minecraft 1.21.1): the model layers, baked from the layer definitions registered.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    public void register(ModelLayerLocation location, LayerDefinition definition) {
        roots.put(location, definition);
    }

    /**
     * Bakes a layer. A layer registered by a mod is baked from its definition; a game layer that nothing registered
     * here (its geometry is the game's art) bakes to an empty part whose children are made as they are asked for.
     */
    public ModelPart bakeLayer(ModelLayerLocation location) {
        LayerDefinition d = roots.get(location);
        if (d != null) return d.bakeRoot();
        if (location.getModel().getNamespace().equals("minecraft")) return ModelPart.open();
        throw new IllegalArgumentException("No model for layer " + location);
    }
}
