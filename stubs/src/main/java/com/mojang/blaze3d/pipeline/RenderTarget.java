// Stand-in for the game host (Minecraft 1.21.1): a frame buffer with its size; nothing is drawn in it.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    public int width;
    public int height;
    public final boolean useDepth;
    public int frameBufferId;
    protected int depthBufferId;

    public RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    public void resize(int width, int height, boolean clearError) {
        this.width = width;
        this.height = height;
    }

    public void clear(boolean clearError) {}
    public int getDepthTextureId() { return depthBufferId; }
}
