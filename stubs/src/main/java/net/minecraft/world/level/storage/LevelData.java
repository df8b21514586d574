// Stand-in for the game host (Minecraft 1.21.1): what a level holds of its own state, apart from its blocks.
package net.minecraft.world.level.storage;

public interface LevelData {
    boolean isRaining();
}
