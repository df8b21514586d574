// Stand-in for the game host (Minecraft 1.21.1): the two kinds of light (from the sky, from blocks).
package net.minecraft.world.level;

public enum LightLayer {
    SKY,
    BLOCK
}
