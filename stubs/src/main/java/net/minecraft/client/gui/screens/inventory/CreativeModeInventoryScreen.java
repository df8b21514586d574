// Stand-in for the game host (Minecraft 1.21.1): the creative inventory screen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {
    public CreativeModeInventoryScreen() {
        super(new ItemPickerMenu(), Component.translatable("itemGroup.search"));
        imageWidth = 195;
        imageHeight = 136;
    }

    /** The grid of items the open tab shows (5 rows of 9). */
    public static class ItemPickerMenu extends AbstractContainerMenu {
        public final SimpleContainer container = new SimpleContainer(45);
        private float scroll;

        public ItemPickerMenu() {
            super(null, 0);
            for (int row = 0; row < 5; row++) {
                for (int col = 0; col < 9; col++) addSlot(new Slot(container, row * 9 + col, 9 + col * 18, 18 + row * 18));
            }
        }

        public void scrollTo(float pos) { scroll = Math.max(0f, Math.min(1f, pos)); }
    }
}
