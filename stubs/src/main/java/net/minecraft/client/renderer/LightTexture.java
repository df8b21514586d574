// Stand-in for the game host (Minecraft 1.21.1): packing of block and sky light into one int, as the vertex light carries it.
package net.minecraft.client.renderer;

public class LightTexture implements AutoCloseable {
    public static final int FULL_BRIGHT = 0xF000F0;

    public static int pack(int blockLight, int skyLight) { return blockLight << 4 | skyLight << 20; }
    public static int block(int packed) { return (packed & 0xFFFF) >> 4; }
    public static int sky(int packed) { return packed >> 20 & 0xFFFF; }

    @Override
    public void close() {}
}
