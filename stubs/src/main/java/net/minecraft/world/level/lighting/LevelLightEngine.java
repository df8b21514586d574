// Stand-in for the game host (Minecraft 1.21.1): the light of a level (full daylight, no block light, here).
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

public class LevelLightEngine {
    public int getRawBrightness(BlockPos pos, int darkening) { return 15 - darkening; }
}
