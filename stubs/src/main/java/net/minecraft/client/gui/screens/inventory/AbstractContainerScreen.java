// Stand-in for the game host (Minecraft 1.21.1): a screen over a container menu: its frame, slots, clicks on slots, and closing the menu.
package net.minecraft.client.gui.screens.inventory;

import javax.annotation.Nullable;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import org.lwjgl.glfw.GLFW;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX;
    protected int titleLabelY;
    protected int inventoryLabelX;
    protected int inventoryLabelY;
    protected int leftPos;
    protected int topPos;
    @Nullable protected Slot hoveredSlot;

    public AbstractContainerScreen(T menu, Inventory inv, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = inv.getDisplayName();
        titleLabelX = 8;
        titleLabelY = 6;
        inventoryLabelX = 8;
        inventoryLabelY = imageHeight - 94;
    }

    @Override public T getMenu() { return menu; }

    @Override protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /**
     * No slot items, slot highlight or carried stack are drawn here, all of which the game's
     * container screen draws over its background.
     */
    @Override public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        renderBg(g, partialTick, mouseX, mouseY);
        super.render(g, mouseX, mouseY, partialTick);
        hoveredSlot = findSlot(mouseX, mouseY);
        renderLabels(g, mouseX, mouseY);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.ContainerScreenEvent.Render.Foreground(this, g, mouseX, mouseY));
        renderTooltip(g, mouseX, mouseY);
    }

    protected abstract void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) { }

    protected void renderTooltip(GuiGraphics g, int x, int y) {
        if (hoveredSlot != null && hoveredSlot.hasItem()) g.renderTooltip(font, hoveredSlot.getItem(), x, y);
    }

    protected boolean isHovering(int x, int y, int w, int h, double mouseX, double mouseY) {
        double mx = mouseX - leftPos, my = mouseY - topPos;
        return mx >= x - 1 && mx < x + w + 1 && my >= y - 1 && my < y + h + 1;
    }

    @Nullable private Slot findSlot(double x, double y) {
        for (Slot s : menu.slots) if (s.isActive() && isHovering(s.x, s.y, 16, 16, x, y)) return s;
        return null;
    }

    @Nullable public Slot getSlotUnderMouse() { return hoveredSlot; }

    protected boolean hasClickedOutside(double x, double y, int left, int top, int button) {
        return x < left || y < top || x >= left + imageWidth || y >= top + imageHeight;
    }

    /** A click: the widgets first, then a slot (shift moves the stack across), outside the frame throws the carried stack. */
    @Override public boolean mouseClicked(double x, double y, int button) {
        // Only single clicks and shift-clicks are sent; the game's screen also handles
        // drag-splitting a stack, double-click gathering, middle-click cloning and number-key
        // hotbar swaps.
        if (super.mouseClicked(x, y, button)) return true;
        Slot s = findSlot(x, y);
        boolean outside = s == null && hasClickedOutside(x, y, leftPos, topPos, button);
        int id = s != null ? s.index : outside ? -999 : -1;
        if (id == -1) return false;
        slotClicked(s, id, button, s != null && hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
        return true;
    }

    protected void slotClicked(@Nullable Slot slot, int slotId, int button, ClickType type) {
        minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slotId, button, type, minecraft.player);
    }

    @Override public boolean keyPressed(int key, int scan, int mods) {
        if (super.keyPressed(key, scan, mods)) return true;
        // Number keys, the swap-hand key and the drop key over a slot are not handled in this
        // stub, unlike the game.
        if (minecraft.options.keyInventory.matches(key, scan) || key == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return false;
    }

    /** Closing the screen closes the menu on the server too. */
    @Override public void onClose() {
        minecraft.player.closeContainer();
        super.onClose();
    }

    @Override public boolean isPauseScreen() { return false; }
}
