// Stand-in for the game host (Minecraft 1.21.1): what a player may do (game mode flags).
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
}
