// Stand-in for the game host (Minecraft 1.21.1): the game's font; every character is 6 pixels wide and a line 9 high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) { return text == null ? 0 : text.length() * CHAR_WIDTH; }
    public int width(FormattedText text) { return width(text.getString()); }
    public int width(FormattedCharSequence text) { return width(text.text()); }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return plainSubstrByWidth(text, maxWidth, false);
    }

    /** The longest start (or end, with tail) of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth, boolean tail) {
        int n = Math.max(0, Math.min(text.length(), maxWidth / CHAR_WIDTH));
        return tail ? text.substring(text.length() - n) : text.substring(0, n);
    }

    /** Cuts the text into lines no wider than the width, at spaces where it can (and at line breaks). */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String s : splitStrings(text.getString(), maxWidth)) lines.add(() -> s);
        return lines;
    }

    /** How text is drawn in the world. */
    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    /** Draws text in the world (nothing is drawn here); answers the x after it. */
    public int drawInBatch(net.minecraft.network.chat.Component text, float x, float y, int color, boolean shadow, org.joml.Matrix4f pose,
            net.minecraft.client.renderer.MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return (int) x + width(text);
    }

    public int drawInBatch(String text, float x, float y, int color, boolean shadow, org.joml.Matrix4f pose,
            net.minecraft.client.renderer.MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return (int) x + width(text);
    }

    public int drawInBatch(FormattedCharSequence text, float x, float y, int color, boolean shadow, org.joml.Matrix4f pose,
            net.minecraft.client.renderer.MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return (int) x + width(text);
    }

    /** Text with an outline (signs that glow); nothing is drawn here. */
    public void drawInBatch8xOutline(FormattedCharSequence text, float x, float y, int color, int outlineColor, org.joml.Matrix4f pose,
            net.minecraft.client.renderer.MultiBufferSource buffers, int light) { }

    private List<String> splitStrings(String text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<String> out = new ArrayList<>();
        for (String para : text.split("\n", -1)) {
            String rest = para;
            while (rest.length() > perLine) {
                int cut = rest.lastIndexOf(' ', perLine);
                if (cut <= 0) {
                    out.add(rest.substring(0, perLine));
                    rest = rest.substring(perLine);
                } else {
                    out.add(rest.substring(0, cut));
                    rest = rest.substring(cut + 1);
                }
            }
            out.add(rest);
        }
        return out;
    }
}
