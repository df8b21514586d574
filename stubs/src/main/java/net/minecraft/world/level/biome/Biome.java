// Stand-in for the game host (Minecraft 1.21.1): a biome (only its colours are asked here).
package net.minecraft.world.level.biome;

public class Biome {
    public int getGrassColor(double x, double z) { return 0x91BD59; }
    public int getFoliageColor() { return 0x77AB2F; }
    public int getWaterColor() { return 0x3F76E4; }
}
