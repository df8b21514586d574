// Stand-in for the game host (Minecraft 1.21.1): a crafting-table recipe laid out on a grid.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

/**
 * Takes size and ingredients directly, where the game's recipe takes a pattern, group and
 * category.
 */
public class ShapedRecipe implements Recipe<Object> {
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;

    /** Ingredients row by row. */
    public ShapedRecipe(int width, int height, NonNullList<Ingredient> ingredients, ItemStack result) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.result = result;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    @Override public NonNullList<Ingredient> getIngredients() { return ingredients; }
    @Override public ItemStack getResultItem(HolderLookup.Provider registries) { return result.copy(); }
    @Override public RecipeType<?> getType() { return RecipeType.CRAFTING; }
}
