// Stand-in for the game host (Minecraft 1.21.1): which coordinates of a teleport are relative.
package net.minecraft.world.entity;

public enum RelativeMovement {
    X, Y, Z, Y_ROT, X_ROT
}
