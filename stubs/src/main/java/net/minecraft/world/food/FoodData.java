// Stand-in for the game host (Minecraft 1.21.1): a player's hunger (full at 20).
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;

    public int getFoodLevel() { return foodLevel; }
}
