// Stand-in for the game host (Minecraft 1.21.1): a frame buffer with its size; nothing is drawn in it.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    public int width;
    public int height;
    public int viewWidth;
    public int viewHeight;
    public final boolean useDepth;
    public int frameBufferId;
    protected int colorTextureId;
    protected int depthBufferId;
    public int filterMode;

    public RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
    }

    public void resize(int width, int height, boolean clearError) {
        this.width = this.viewWidth = width;
        this.height = this.viewHeight = height;
    }

    public void createBuffers(int width, int height, boolean clearError) { resize(width, height, clearError); }
    public void destroyBuffers() {}
    public void setFilterMode(int filterMode) { this.filterMode = filterMode; }
    public void bindRead() {}
    public void unbindRead() {}
    public void bindWrite(boolean setViewport) {}
    public void unbindWrite() {}
    public void setClearColor(float r, float g, float b, float a) {}
    public void clear(boolean clearError) {}
    public void blitToScreen(int width, int height) {}
    public void copyDepthFrom(RenderTarget other) {}
    public int getColorTextureId() { return colorTextureId; }
    public int getDepthTextureId() { return depthBufferId; }
}
