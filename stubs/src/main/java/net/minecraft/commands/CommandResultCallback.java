// Stand-in for the game host (Minecraft 1.21.1): told whether a command succeeded, and its result.
package net.minecraft.commands;

@FunctionalInterface
public interface CommandResultCallback {
    CommandResultCallback EMPTY = (success, result) -> { };

    void onResult(boolean success, int result);
}
