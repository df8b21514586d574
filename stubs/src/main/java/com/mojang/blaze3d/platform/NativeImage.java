// Stand-in for the game host (Minecraft 1.21.1): an image in memory, its pixels kept as the game keeps them
// (one int per pixel, ABGR: alpha high, red low); read from and written to PNG with javax.imageio.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private final Format format;
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this(Format.RGBA, width, height, useCalloc);
    }

    /**
     * Pixels are held in a Java int array, one int per pixel whatever the format, and useCalloc is
     * ignored. The game instead allocates native memory, sized by the format's components per
     * pixel.
     */
    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static NativeImage read(InputStream in) throws IOException {
        return read(Format.RGBA, in);
    }

    public static NativeImage read(Format format, InputStream in) throws IOException {
        // Decoding uses javax.imageio instead of the game's STB decoder. The requested format is
        // only recorded and is not applied to the pixels.
        BufferedImage b = ImageIO.read(in);
        if (b == null) throw new IOException("Could not load image: not a readable image");
        NativeImage img = new NativeImage(format == null ? Format.RGBA : format, b.getWidth(), b.getHeight(), false);
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) img.setPixelRGBA(x, y, argbToAbgr(b.getRGB(x, y)));
        }
        return img;
    }

    public static NativeImage read(byte[] bytes) throws IOException {
        return read(new ByteArrayInputStream(bytes));
    }

    public static NativeImage read(ByteBuffer buffer) throws IOException {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        return read(bytes);
    }

    private static int argbToAbgr(int c) {
        return c & 0xFF00FF00 | (c >> 16 & 0xFF) | (c & 0xFF) << 16;
    }

    private void check(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public Format format() { return format; }

    public int getPixelRGBA(int x, int y) {
        check(x, y);
        return pixels[x + y * width];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        check(x, y);
        pixels[x + y * width] = abgr;
    }

    public void fillRect(int x, int y, int w, int h, int abgr) {
        for (int j = y; j < y + h; j++) for (int i = x; i < x + w; i++) setPixelRGBA(i, j, abgr);
    }

    public void copyFrom(NativeImage other) {
        if (other.width != width || other.height != height) throw new IllegalArgumentException("Image size mismatch");
        System.arraycopy(other.pixels, 0, pixels, 0, pixels.length);
    }

    /** Scales the rectangle (x, y, w, h) of this image onto the whole of {@code dst} (nearest pixel). */
    public void resizeSubRectTo(int x, int y, int w, int h, NativeImage dst) {
        for (int j = 0; j < dst.height; j++) {
            for (int i = 0; i < dst.width; i++) {
                dst.setPixelRGBA(i, j, getPixelRGBA(x + i * w / dst.width, y + j * h / dst.height));
            }
        }
    }

    private BufferedImage toBuffered() {
        BufferedImage b = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) b.setRGB(x, y, argbToAbgr(getPixelRGBA(x, y)));
        return b;
    }

    /** The image as PNG bytes. */
    public byte[] asByteArray() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(toBuffered(), "png", out);
        return out.toByteArray();
    }

    public void writeToFile(File file) throws IOException {
        writeToFile(file.toPath());
    }

    public void writeToFile(Path path) throws IOException {
        Files.write(path, asByteArray());
    }

    /**
     * Nothing is uploaded; the call only checks that the pixels are still allocated.
     */
    public void upload(int level, int x, int y, boolean mipmap) {
        check(0, 0);
    }

    public void upload(int level, int x, int y, int srcX, int srcY, int w, int h, boolean mipmap, boolean autoClose) {
        check(0, 0);
        if (autoClose) close();
    }

    /**
     * blur and clamp are ignored here, whereas the game sets the texture's filtering and wrapping
     * from them.
     */
    public void upload(int level, int x, int y, int srcX, int srcY, int w, int h, boolean blur, boolean clamp,
            boolean mipmap, boolean autoClose) {
        upload(level, x, y, srcX, srcY, w, h, mipmap, autoClose);
    }

    @Override
    public void close() {
        pixels = null;
    }

    public enum Format {
        RGBA(4), RGB(3), LUMINANCE_ALPHA(2), LUMINANCE(1);

        private final int components;

        Format(int components) {
            this.components = components;
        }

        public int components() { return components; }
    }

    public enum InternalGlFormat {
        RGBA, RGB, RG, RED
    }
}
