// Stand-in for the game host (Minecraft 1.21.1): how much a cube grows on each axis.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
    public static final CubeDeformation NONE = new CubeDeformation(0.0F);
    final float growX, growY, growZ;

    public CubeDeformation(float growX, float growY, float growZ) {
        this.growX = growX;
        this.growY = growY;
        this.growZ = growZ;
    }

    public CubeDeformation(float grow) { this(grow, grow, grow); }

    public CubeDeformation extend(float f) { return new CubeDeformation(growX + f, growY + f, growZ + f); }
}
