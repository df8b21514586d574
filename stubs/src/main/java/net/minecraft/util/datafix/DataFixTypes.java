// Stand-in for the game host (Minecraft 1.21.1): the kinds of saved data that data fixers upgrade (none here).
package net.minecraft.util.datafix;

public enum DataFixTypes { SAVED_DATA_COMMAND_STORAGE }
