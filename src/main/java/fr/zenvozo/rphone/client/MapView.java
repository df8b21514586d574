package fr.zenvozo.rphone.client;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Live top-down minimap. The shell is a fixed 192x288 screen area; zooming
 * changes how many world blocks each of those pixels covers.
 * Panning moves the center in world space instead of the image.
 */
public class MapView {
    private static final int WIDTH = 192;
    private static final int HEIGHT = 288;

    /** Blocks per screen pixel for each zoom level. */
    private static final int[] ZOOMS = {1, 2, 4, 8, 16};

    private int zoomIndex = 1;
    /**
     * Integer.MIN_VALUE marks "not painted yet": the next update() always sees the player as moved
     * and repaints.
     */
    private int centerX = Integer.MIN_VALUE, centerZ = Integer.MIN_VALUE;
    private double panX = 0, panZ = 0;

    /** {@link System#currentTimeMillis} at the end of the last repaint pass. */
    private long lastPassEnd = 0;
    /** Unused. */
    private final int[] previousHeights = new int[WIDTH];

    private NativeImage image;
    private DynamicTexture texture;
    private ResourceLocation textureId;

    public int blocksPerPixel() {
        // zoomIndex stays within 0..ZOOMS.length-1 because zoomIn and zoomOut check the bounds
        // first. It starts at index 1, which is 2 blocks per pixel.
        return ZOOMS[zoomIndex];
    }

    public int rangeBlocks() {
        // For example, at 2 blocks per pixel the map is 192 * 2 = 384 blocks wide.
        return WIDTH * blocksPerPixel();
    }

    public boolean canZoomIn() {
        return zoomIndex > 0;
    }

    public boolean canZoomOut() {
        return zoomIndex < ZOOMS.length - 1;
    }

    public void zoomIn() {
        if (canZoomIn()) {
            zoomIndex--;
            forceRefresh();
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            zoomIndex++;
            forceRefresh();
        }
    }

    private void forceRefresh() {
        // With lastPassEnd at 0, nowMs - 0 is at least 500, so the passive refresh fires on the
        // next update().
        lastPassEnd = 0;
        centerX = Integer.MIN_VALUE; // forces a repaint pass on next update() call
    }

    public void pan(double dxBlocks, double dzBlocks) {
        panX += dxBlocks;
        panZ += dzBlocks;
        lastPassEnd = 0; // refresh ASAP, like every other view change
    }

    public boolean isPanned() {
        return panX != 0 || panZ != 0;
    }

    public void recenter() {
        panX = 0;
        panZ = 0;
        lastPassEnd = 0;
    }

    public ResourceLocation textureId() {
        return textureId;
    }

    /** Current viewport center in world coordinates, including any pan offset. */
    public int centerX() {
        return centerX;
    }

    public int centerZ() {
        return centerZ;
    }

    public int textureWidth() {
        return WIDTH;
    }

    public int textureHeight() {
        return HEIGHT;
    }

    /** Inverse of the mapping in {@link #pixelX}/{@link #pixelZ} — given a
     * point on the map's own texture, returns the world coordinates at the
     * map's current center/zoom. */
    public int worldXAt(float texturePixelX) {
        // For example, at 2 blocks per pixel, texture x 0 gives centerX + (0 - 96) * 2 = centerX -
        // 192. The int cast truncates toward zero, so fractional offsets round toward the center.
        return centerX + (int) ((texturePixelX - WIDTH / 2f) * blocksPerPixel());
    }

    public int worldZAt(float texturePixelZ) {
        return centerZ + (int) ((texturePixelZ - HEIGHT / 2f) * blocksPerPixel());
    }

    /** Where a world position sits within this texture, for placing markers.
     * The view center maps to the middle of the texture. */
    public float pixelX(double worldX) {
        // For example, worldX = centerX + 20 at 4 blocks per pixel gives 96 + 5 = 101.
        return WIDTH / 2f + (float) (worldX - centerX) / blocksPerPixel();
    }

    public float pixelZ(double worldZ) {
        return HEIGHT / 2f + (float) (worldZ - centerZ) / blocksPerPixel();
    }

    /** Called each frame the map app is visible. Repaints only when the view
     * center has moved by a block, the view changed, or at least 500 ms have
     * passed since the last pass — a repaint costs a cache lookup per pixel,
     * so it must never happen at screen frame rate. */
    public void update() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        ChunkColorCache.ensureLoaded();
        ChunkColorCache.saveIfDirty();

        // The pan stays a double so small drags add up. Only its whole-block part, truncated
        // toward zero, shifts the center.
        int px = mc.player.getBlockX() + (int) panX;
        int pz = mc.player.getBlockZ() + (int) panZ;
        int step = blocksPerPixel();
        long nowMs = System.currentTimeMillis();

        boolean moved = px != centerX || pz != centerZ;
        boolean passiveRefresh = nowMs - lastPassEnd >= 500;

        // The first call always paints, because texture is still null.
        if (texture != null && !moved && !passiveRefresh) return;

        centerX = px;
        centerZ = pz;
        lastPassEnd = nowMs;
        generateAll();
    }

    /**
     * Paints one full pass. Every pixel is looked up in the color cache —
     * cached colors render as themselves, unknown areas as a flat placeholder.
     */
    private void generateAll() {
        if (image == null) {
            image = new NativeImage(WIDTH, HEIGHT, false);
        }

        int step = blocksPerPixel();
        // The middle pixel (96, 144) samples the center block exactly. Each pixel reads one block,
        // step blocks apart, so the blocks between samples are never read.
        int cx = WIDTH / 2, cz = HEIGHT / 2;

        int clr;
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                int raw = ChunkColorCache.get(
                        centerX + (x - cx) * step,
                        centerZ + (y - cz) * step
                );
                clr = ChunkColorCache.color(raw);
                // Areas without a cached color get a flat dark placeholder.
                if (clr == 0) clr = 0xFF20242B;
                image.setPixelRGBA(x, y, clr);
            }
        }


        // The texture is registered once. Later passes rewrite the same image and upload it again.
        if (texture == null) {
            texture = new DynamicTexture(image);
            textureId = ResourceLocation.fromNamespaceAndPath("rphone", "gps_map");
            Minecraft.getInstance().getTextureManager().register(textureId, texture);
        } else {
            // In-place update — no TextureManager register/release churn.
            texture.upload();
        }
    }

    public void close() {
        // Only release what update() registered; close() may run before any pass.
        if (texture != null && textureId != null) {
            Minecraft.getInstance().getTextureManager().release(textureId);
        }
        texture = null;
        textureId = null;
        image = null;
        lastPassEnd = 0;
        // Resetting the center sentinel makes the map repaint when it is opened again. The zoom
        // level is kept.
        centerX = Integer.MIN_VALUE;
        panX = 0;
        panZ = 0;
    }
}
