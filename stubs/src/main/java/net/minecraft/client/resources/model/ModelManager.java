// Stand-in for the game host (Minecraft 1.21.1): the baked models by id; an id with no model answers the missing model, as in the game.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

public class ModelManager {
    public static final ModelResourceLocation MISSING = ModelResourceLocation.vanilla("builtin/missing", "missing");
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();
    private final BakedModel missing = SimpleBakedModel.empty(MISSING.id());

    /** Adds a baked model (the host bakes the models the mods ask for). */
    public void register(ModelResourceLocation id, BakedModel model) { models.put(id, model); }

    public BakedModel getModel(ModelResourceLocation id) { return models.getOrDefault(id, missing); }

    public BakedModel getMissingModel() { return missing; }
}
