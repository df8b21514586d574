// Stand-in for the game host (Minecraft 1.21.1): a plain list of item slots.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final NonNullList<ItemStack> items;
    private final List<ContainerListener> listeners = new ArrayList<>();

    public SimpleContainer(int size) { items = NonNullList.withSize(size, ItemStack.EMPTY); }

    public void addListener(ContainerListener l) { listeners.add(l); }
    public void removeListener(ContainerListener l) { listeners.remove(l); }

    @Override public int getContainerSize() { return items.size(); }
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY; }
    @Override public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        // This caps the stack only at the container's limit; the game also caps it at the item's
        // own maximum stack size.
        if (!stack.isEmpty() && stack.getCount() > getMaxStackSize()) stack.setCount(getMaxStackSize());
        setChanged();
    }
    @Override public ItemStack removeItem(int slot, int n) {
        ItemStack s = ContainerHelper.removeItem(items, slot, n);
        if (!s.isEmpty()) setChanged();
        return s;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(items, slot); }
    @Override public void setChanged() { for (ContainerListener l : new ArrayList<>(listeners)) l.containerChanged(this); }
    @Override public boolean stillValid(Player p) { return true; }
    @Override public void clearContent() { items.clear(); setChanged(); }
    public List<ItemStack> getItems() { return items; }
}
