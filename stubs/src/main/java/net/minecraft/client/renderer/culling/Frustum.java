// Stand-in for the game host (Minecraft 1.21.1): the view frustum; nothing is culled here, everything is visible.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    private double camX, camY, camZ;

    public void prepare(double camX, double camY, double camZ) {
        this.camX = camX;
        this.camY = camY;
        this.camZ = camZ;
    }

    public boolean isVisible(AABB box) { return true; }
}
