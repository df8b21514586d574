// Stand-in for the game host (Minecraft 1.21.1): how far the game is into the current tick (a whole tick here).
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getRealtimeDeltaTicks();
}
