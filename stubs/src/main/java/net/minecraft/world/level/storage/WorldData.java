// Stand-in for the game host (Minecraft 1.21.1): what a saved world says of itself.
package net.minecraft.world.level.storage;

public interface WorldData {
    String getLevelName();
}
