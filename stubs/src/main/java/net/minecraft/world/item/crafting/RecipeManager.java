// Stand-in for the game host (Minecraft 1.21.1): the recipes of the loaded data (none are loaded here: recipes are
// the game's data, not the mods' code; a test may add some).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RecipeManager {
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    public Collection<RecipeHolder<?>> getRecipes() { return Collections.unmodifiableList(recipes); }

    /** The host's own member: adds a recipe, as loading a data pack would. */
    public void add(RecipeHolder<?> recipe) { recipes.add(recipe); }
}
