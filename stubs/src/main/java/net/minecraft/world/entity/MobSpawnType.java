// Stand-in for the game host (Minecraft 1.21.1): why a mob was spawned.
package net.minecraft.world.entity;

public enum MobSpawnType { NATURAL, COMMAND, SPAWN_EGG, EVENT, MOB_SUMMONED, TRIGGERED }
