// Stand-in for the game host (Minecraft 1.21.1): the render state calls; nothing is drawn, the shader set is kept.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;

public final class RenderSystem {
    private static Supplier<ShaderInstance> shader = () -> null;

    private RenderSystem() {
    }

    /** There is no render thread here (nothing is drawn): work that needs it (a GL read-back) is refused, as off that thread in the game. */
    public static void assertOnRenderThread() { throw new IllegalStateException("Rendersystem called from wrong thread"); }
    public static void bindTexture(int id) {}
    public static void setShaderTexture(int unit, net.minecraft.resources.ResourceLocation texture) {}
    public static void setShaderTexture(int unit, int id) {}
    public static void enableBlend() {}
    public static void defaultBlendFunc() {}
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    public static void depthMask(boolean mask) {}
    public static void enableCull() {}
    public static void disableCull() {}
    public static void enableScissor(int x, int y, int w, int h) {}
    public static void disableScissor() {}
    public static void clear(int mask, boolean checkError) {}

    public static void setShader(Supplier<ShaderInstance> s) { shader = s; }
}
