// Stand-in for the game host (Minecraft 1.21.1): the height range of a level.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    default int getHeight() { return 384; }
    default int getMinBuildHeight() { return -64; }
    default int getMaxBuildHeight() { return getMinBuildHeight() + getHeight(); }
}
