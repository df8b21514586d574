// Stand-in for the game host (Minecraft 1.21.1): the window's frame buffer (nothing is drawn in it).
package com.mojang.blaze3d.pipeline;

public class MainTarget extends RenderTarget {
    public MainTarget(int width, int height) {
        super(true);
        resize(width, height, false);
    }
}
