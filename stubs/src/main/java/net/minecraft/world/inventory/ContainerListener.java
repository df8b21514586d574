// Stand-in for the game host (Minecraft 1.21.1): told when a menu's slots change.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public interface ContainerListener {
    void slotChanged(AbstractContainerMenu menu, int slot, ItemStack stack);
}
