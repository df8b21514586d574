// Stand-in for the game host (Minecraft 1.21.1): a game version.
package net.minecraft;

import net.minecraft.world.level.storage.DataVersion;

public interface WorldVersion {
    DataVersion getDataVersion();
    String getName();
}
