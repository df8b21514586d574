// Stand-in for the game host (Minecraft 1.21.1): a biome (biomes are the game's data: none is loaded here).
package net.minecraft.world.level.biome;

public class Biome {
}
