// Stand-in for the game host (Minecraft 1.21.1): draws a player's face from a skin texture (nothing is drawn here).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public final class PlayerFaceRenderer {
    private PlayerFaceRenderer() {
    }

    public static void draw(GuiGraphics graphics, ResourceLocation skin, int x, int y, int size) { }
    public static void draw(GuiGraphics graphics, ResourceLocation skin, int x, int y, int size, boolean hat, boolean upsideDown) { }
}
