// Stand-in for the game host (Minecraft 1.21.1): texture ids (counted here) and image preparation (no GL).
package com.mojang.blaze3d.platform;

import java.util.concurrent.atomic.AtomicInteger;

public final class TextureUtil {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private TextureUtil() {
    }

    public static int generateTextureId() { return NEXT_ID.getAndIncrement(); }
    public static void releaseTextureId(int id) {}
    public static void prepareImage(int id, int width, int height) {}
    public static void prepareImage(NativeImage.InternalGlFormat format, int id, int width, int height) {}
    public static void prepareImage(NativeImage.InternalGlFormat format, int id, int mipLevel, int width, int height) {}
}
