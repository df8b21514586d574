// Stand-in for the game host (Minecraft 1.21.1): a menu: the slots a container screen shows.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;

    protected AbstractContainerMenu(int containerId) {
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) { return slots.get(index); }

    public NonNullList<ItemStack> getItems() {
        NonNullList<ItemStack> l = NonNullList.create();
        for (Slot s : slots) l.add(s.getItem());
        return l;
    }

    /** Sends every slot to the client (the client reads the server's stacks here: nothing to send). */
    public void sendAllDataToRemote() { }
}
