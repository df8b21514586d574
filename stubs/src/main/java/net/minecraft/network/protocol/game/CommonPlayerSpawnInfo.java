// Stand-in for the game host (Minecraft 1.21.1): what a client is told of the world it (re)spawns in.
package net.minecraft.network.protocol.game;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public record CommonPlayerSpawnInfo(ResourceKey<Level> dimension, GameType gameType) {
}
