// Stand-in for the game host (Minecraft 1.21.1): drawing on the screen; nothing is drawn here (a renderer's work).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public PoseStack pose() { return pose; }
    public int guiWidth() { return standin.Client.GUI_WIDTH; }
    public int guiHeight() { return standin.Client.GUI_HEIGHT; }
    public void flush() { }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) { return x + font.width(text) + (shadow ? 1 : 0); }
    public int drawString(Font font, String text, float x, float y, int color, boolean shadow) { return (int) x + font.width(text) + (shadow ? 1 : 0); }
    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return x + font.width(text) + (shadow ? 1 : 0); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return x + font.width(text) + (shadow ? 1 : 0); }
    public int drawString(Font font, FormattedCharSequence text, float x, float y, int color, boolean shadow) { return (int) x + font.width(text) + (shadow ? 1 : 0); }
    public void drawCenteredString(Font font, String text, int x, int y, int color) { }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) { }
    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) { }

    public void fill(int x1, int y1, int x2, int y2, int color) { }
    public void fill(int x1, int y1, int x2, int y2, int z, int color) { }
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) { }
    public void fillGradient(int x1, int y1, int x2, int y2, int z, int colorFrom, int colorTo) { }
    public void setColor(float r, float g, float b, float a) { }
    public void enableScissor(int x1, int y1, int x2, int y2) { }
    public void disableScissor() { }

    public void blit(ResourceLocation tex, int x, int y, int u, int v, int w, int h) { }
    public void blit(ResourceLocation tex, int x, int y, int z, float u, float v, int w, int h, int texW, int texH) { }
    public void blit(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int texW, int texH) { }
    public void blit(ResourceLocation tex, int x, int y, int w, int h, float u, float v, int uw, int vh, int texW, int texH) { }
    public void blitSprite(ResourceLocation sprite, int x, int y, int w, int h) { }
    public void blitSprite(ResourceLocation sprite, int x, int y, int z, int w, int h) { }
    /** A part of a sprite (of the given full size), from (u, v), drawn at x, y. */
    public void blitSprite(ResourceLocation sprite, int spriteW, int spriteH, int u, int v, int x, int y, int w, int h) { }

    public void renderItem(ItemStack stack, int x, int y) { }
    public void renderItem(ItemStack stack, int x, int y, int seed) { }
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) { }
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String text) { }

    public void renderTooltip(Font font, Component text, int x, int y) { }
    public void renderTooltip(Font font, ItemStack stack, int x, int y) { }
    public void renderTooltip(Font font, List<FormattedCharSequence> lines, int x, int y) { }
    public void renderTooltip(Font font, List<Component> lines, Optional<?> image, int x, int y) { }
    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) { }
}
