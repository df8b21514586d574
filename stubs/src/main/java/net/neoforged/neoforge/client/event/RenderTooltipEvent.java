// Stand-in for the game host (NeoForge 21.1): posted before an item's tooltip is drawn; cancelling Pre hides it.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Gives no tooltip components and no getter for the graphics, and Pre gives none for the screen
 * size, unlike NeoForge, where getComponents, getGraphics, getScreenWidth and getScreenHeight
 * return them.
 */
public abstract class RenderTooltipEvent extends Event {
    protected final ItemStack itemStack;
    protected final GuiGraphics graphics;
    protected int x;
    protected int y;
    protected Font font;

    protected RenderTooltipEvent(ItemStack itemStack, GuiGraphics graphics, int x, int y, Font font) {
        this.itemStack = itemStack;
        this.graphics = graphics;
        this.x = x;
        this.y = y;
        this.font = font;
    }

    public ItemStack getItemStack() { return itemStack; }
    public int getX() { return x; }
    public int getY() { return y; }
    public Font getFont() { return font; }

    public static class Pre extends RenderTooltipEvent implements ICancellableEvent {
        private final int screenWidth;
        private final int screenHeight;

        public Pre(ItemStack stack, GuiGraphics graphics, int x, int y, int screenWidth, int screenHeight, Font font) {
            super(stack, graphics, x, y, font);
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
        }

        public void setFont(Font font) { this.font = font; }
        public void setX(int x) { this.x = x; }
        public void setY(int y) { this.y = y; }
    }
}
