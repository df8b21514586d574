// Stand-in for the game host (Minecraft 1.21.1): the render state calls; nothing is drawn, the shader set is kept.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;

public final class RenderSystem {
    private static Supplier<ShaderInstance> shader = () -> null;
    private static final float[] shaderColor = {1, 1, 1, 1};

    private RenderSystem() {
    }

    /** There is no render thread here (nothing is drawn): work that needs it (a GL read-back) is refused, as off that thread in the game. */
    public static void assertOnRenderThread() { throw new IllegalStateException("Rendersystem called from wrong thread"); }
    public static boolean isOnRenderThread() { return false; }
    public static void recordRenderCall(Runnable call) { call.run(); }
    public static void bindTexture(int id) {}
    public static void setShaderTexture(int unit, net.minecraft.resources.ResourceLocation texture) {}
    public static void setShaderTexture(int unit, int id) {}
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void blendFunc(int src, int dst) {}
    public static void blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {}
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    public static void depthMask(boolean mask) {}
    public static void depthFunc(int func) {}
    public static void enableCull() {}
    public static void disableCull() {}
    public static void colorMask(boolean r, boolean g, boolean b, boolean a) {}
    public static void lineWidth(float width) {}
    public static void enableScissor(int x, int y, int w, int h) {}
    public static void disableScissor() {}
    public static void clear(int mask, boolean checkError) {}
    public static void clearColor(float r, float g, float b, float a) {}

    public static void setShader(Supplier<ShaderInstance> s) { shader = s; }
    public static ShaderInstance getShader() { return shader.get(); }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor[0] = r;
        shaderColor[1] = g;
        shaderColor[2] = b;
        shaderColor[3] = a;
    }

    public static float[] getShaderColor() { return shaderColor; }
}
