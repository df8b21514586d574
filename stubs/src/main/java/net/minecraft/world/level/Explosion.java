// Stand-in for the game host (Minecraft 1.21.1): an explosion (none happen here; entities may say they ignore them).
package net.minecraft.world.level;

public class Explosion {
}
