// Stand-in for the game host (Minecraft 1.21.1): marks a hostile mob.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
