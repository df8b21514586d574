// Stand-in for the game host (Minecraft 1.21.1): a screen showing a menu's slots (the slot under the mouse is tracked).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.neoforged.neoforge.client.event.ContainerScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    public T getMenu() { return menu; }
    public Slot getSlotUnderMouse() { return hoveredSlot; }
    public int getGuiLeft() { return leftPos; }
    public int getGuiTop() { return topPos; }

    /** The slot whose 16x16 square holds the point (screen coordinates), or null. */
    protected Slot findSlot(double x, double y) {
        for (Slot s : menu.slots) {
            double sx = x - leftPos, sy = y - topPos;
            if (sx >= s.x - 1 && sx < s.x + 17 && sy >= s.y - 1 && sy < s.y + 17) return s;
        }
        return null;
    }

    @Override public void mouseMoved(double x, double y) { hoveredSlot = findSlot(x, y); }

    /** Draws the screen (nothing is drawn here), then ContainerScreenEvent.Render.Foreground for the labels' layer. */
    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        hoveredSlot = findSlot(mouseX, mouseY);
        super.render(graphics, mouseX, mouseY, partialTick);
        NeoForge.EVENT_BUS.post(new ContainerScreenEvent.Render.Foreground(this, graphics, mouseX, mouseY));
    }
}
