// Stand-in for the game host (Minecraft 1.21.1): what eating an item gives.
package net.minecraft.world.food;

/**
 * Unlike the game's record: no eating time, leftover item or effects.
 */
public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat) {
    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean alwaysEdible;

        public Builder nutrition(int n) { nutrition = n; return this; }
        public Builder saturationModifier(float s) { saturationModifier = s; return this; }
        public Builder alwaysEdible() { alwaysEdible = true; return this; }
        public FoodProperties build() { return new FoodProperties(nutrition, nutrition * saturationModifier * 2.0F, alwaysEdible); }
    }
}
