// Stand-in for the game host (Minecraft 1.21.1): how a tint is computed from a biome.
package net.minecraft.world.level;

import net.minecraft.world.level.biome.Biome;

@FunctionalInterface
public interface ColorResolver {
    int getColor(Biome biome, double x, double z);
}
