// Stand-in for the game host (Minecraft 1.21.1): the creative inventory screen: a tab's items in 5 rows of 9 that scroll.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    private CreativeModeTab selectedTab;

    public CreativeModeInventoryScreen() {
        this(net.minecraft.client.Minecraft.getInstance().player, FeatureFlagSet.of(), false);
    }

    /**
     * enabledFeatures and displayOperatorCreativeTab are ignored in this stub; the game uses them
     * to decide which tabs and items are shown.
     */
    public CreativeModeInventoryScreen(LocalPlayer player, FeatureFlagSet enabledFeatures, boolean displayOperatorCreativeTab) {
        super(new ItemPickerMenu(), player != null ? player.getInventory() : new net.minecraft.world.entity.player.Inventory(null),
                Component.translatable("itemGroup.search"));
        imageWidth = 195;
        imageHeight = 136;
    }

    @Override protected void renderBg(net.minecraft.client.gui.GuiGraphics g, float partialTick, int mouseX, int mouseY) { }

    /** Shows a tab: its items fill the grid from the top. */
    private void selectTab(CreativeModeTab tab) {
        selectedTab = tab;
        menu.items.clear();
        menu.items.addAll(tab.getDisplayItems());
        menu.scrollTo(0.0F);
    }

    /** The grid of the creative screen, over the items of the selected tab. */
    public static class ItemPickerMenu extends AbstractContainerMenu {
        public final List<ItemStack> items = new ArrayList<>();
        private final ItemStack[] shown = new ItemStack[45];

        /**
         * Only the 45 grid slots are added; the game's picker menu also carries the player's 9
         * hotbar slots below the grid.
         */
        public ItemPickerMenu() {
            super(null, 0);
            java.util.Arrays.fill(shown, ItemStack.EMPTY);
            Container grid = new Container() {
                @Override public int getContainerSize() { return shown.length; }
                @Override public ItemStack getItem(int slot) { return shown[slot]; }
                @Override public void setItem(int slot, ItemStack stack) { shown[slot] = stack; }
            };
            for (int row = 0; row < 5; row++) for (int col = 0; col < 9; col++) addSlot(new Slot(grid, col + row * 9, 9 + col * 18, 18 + row * 18));
        }

        @Override public ItemStack quickMoveStack(net.minecraft.world.entity.player.Player player, int index) { return ItemStack.EMPTY; }
        @Override public boolean stillValid(net.minecraft.world.entity.player.Player player) { return true; }

        /** Scrolls the grid: 0 shows the first rows, 1 the last ones. */
        public void scrollTo(float pos) {
            int rows = Math.max(0, (items.size() + 8) / 9 - 5);
            int first = Math.max(0, (int) (pos * rows + 0.5F));
            for (int i = 0; i < 45; i++) {
                int k = i + first * 9;
                shown[i] = k < items.size() ? items.get(k) : ItemStack.EMPTY;
            }
        }
    }
}
