// Stand-in for the game host (Minecraft 1.21.1): the low-level GL state calls; nothing reaches GL.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private static int activeTexture;

    private GlStateManager() {
    }

    /**
     * Only the active unit is recorded here; every other call is an empty body, whereas the game's
     * class issues the GL call.
     */
    public static void _activeTexture(int unit) { activeTexture = unit; }
    public static void _bindTexture(int id) {}
    public static void _colorMask(boolean r, boolean g, boolean b, boolean a) {}
    public static void _depthMask(boolean mask) {}
    public static void _enableBlend() {}
    public static void _disableBlend() {}
    public static void _enableCull() {}
    public static void _disableCull() {}
    public static void _enableDepthTest() {}
    public static void _disableDepthTest() {}
    public static void _enableScissorTest() {}
    public static void _disableScissorTest() {}
    public static void _glBindFramebuffer(int target, int framebuffer) {}
    public static void _glUseProgram(int program) {}
}
