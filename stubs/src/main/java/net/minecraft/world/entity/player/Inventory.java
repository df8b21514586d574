// Stand-in for the game host (Minecraft 1.21.1): a player's inventory (36 slots, armour, off hand).
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public net.minecraft.network.chat.Component getDisplayName() { return net.minecraft.network.chat.Component.translatable("container.inventory"); }

    public ItemStack getSelected() { return items.get(selected); }

    /** Each stack's own tick (its slot within its part of the inventory; selected for the held hotbar slot). */
    public void tick() {
        for (NonNullList<ItemStack> part : java.util.List.of(items, armor, offhand)) {
            for (int i = 0; i < part.size(); i++) {
                ItemStack s = part.get(i);
                if (!s.isEmpty()) s.inventoryTick(player.level(), player, i, selected == i);
            }
        }
    }

    /** Takes that very stack out of the inventory, wherever it is. */
    public void removeItem(ItemStack stack) {
        for (NonNullList<ItemStack> part : java.util.List.of(items, armor, offhand)) {
            for (int i = 0; i < part.size(); i++) {
                if (part.get(i) == stack) {
                    part.set(i, ItemStack.EMPTY);
                    return;
                }
            }
        }
    }

    public void clearContent() {
        for (NonNullList<ItemStack> part : java.util.List.of(items, armor, offhand)) {
            for (int i = 0; i < part.size(); i++) part.set(i, ItemStack.EMPTY);
        }
    }

    public void setChanged() { }

    public boolean add(ItemStack stack) {
        int count = stack.getCount();
        for (int i = 0; i < items.size(); i++) {
            ItemStack s = items.get(i);
            if (!s.isEmpty() && ItemStack.isSameItem(s, stack) && s.getCount() < s.getMaxStackSize() && !s.isEnchanted()) {
                int n = Math.min(stack.getCount(), s.getMaxStackSize() - s.getCount());
                s.grow(n);
                stack.shrink(n);
                if (stack.isEmpty()) return true;
            }
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.copy());
                stack.setCount(0);
                return true;
            }
        }
        // As in the game, a partial insert counts as added; the rest stays in the stack.
        return stack.getCount() < count;
    }

    @Override public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    @Override public ItemStack getItem(int slot) {
        return slot < 36 ? items.get(slot) : slot < 40 ? armor.get(slot - 36) : offhand.get(0);
    }

    @Override public void setItem(int slot, ItemStack stack) {
        if (slot < 36) items.set(slot, stack); else if (slot < 40) armor.set(slot - 36, stack); else offhand.set(0, stack);
    }

    /** Whether a stack of the same item (and data) is anywhere in the inventory. */
    public boolean contains(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            if (!s.isEmpty() && ItemStack.isSameItemSameComponents(s, stack)) return true;
        }
        return false;
    }

}
