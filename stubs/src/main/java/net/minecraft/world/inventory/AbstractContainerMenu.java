// Stand-in for the game host (Minecraft 1.21.1): a container menu: its slots, the stack the player carries, clicks and buttons.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    @Nullable private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;
    private final List<ContainerListener> listeners = new ArrayList<>();
    private final List<ItemStack> lastSlots = new ArrayList<>();

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        lastSlots.add(ItemStack.EMPTY);
        return slot;
    }

    public Slot getSlot(int i) { return slots.get(i); }
    public NonNullList<ItemStack> getItems() {
        NonNullList<ItemStack> l = NonNullList.create();
        for (Slot s : slots) l.add(s.getItem());
        return l;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);
    public abstract boolean stillValid(Player player);

    public boolean clickMenuButton(Player player, int id) { return false; }

    /** The menu closes: the carried stack goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried)) player.drop(carried, false);
            carried = ItemStack.EMPTY;
        }
    }

    /** Gives the container's contents back to the player (dropped when the inventory is full). */
    protected void clearContainer(Player player, Container c) {
        for (int i = 0; i < c.getContainerSize(); i++) {
            ItemStack s = c.removeItemNoUpdate(i);
            if (!s.isEmpty() && !player.getInventory().add(s)) player.drop(s, false);
        }
    }

    public ItemStack getCarried() { return carried; }
    public void setCarried(ItemStack s) { carried = s; }

    public void addSlotListener(ContainerListener l) { listeners.add(l); }

    /** Tells the listeners of every slot that changed since the last call. */
    public void broadcastChanges() {
        // Only slots are compared and sent here; the game's version also syncs the carried stack
        // and data slots.
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (!ItemStack.matches(lastSlots.get(i), now)) {
                ItemStack copie = now.copy();
                lastSlots.set(i, copie);
                for (ContainerListener l : listeners) l.slotChanged(this, i, copie);
            }
        }
    }

    /** Sends every slot to the client again (the client reads the server's stacks here: the listeners are told). */
    public void sendAllDataToRemote() {
        for (int i = 0; i < lastSlots.size(); i++) lastSlots.set(i, ItemStack.EMPTY);
        broadcastChanges();
    }

    /** A click on a slot (-999 outside the window): pick up, put down, split, swap or move the stack across. */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        // Only QUICK_MOVE and PICKUP are handled here; SWAP, CLONE, THROW, QUICK_CRAFT and
        // PICKUP_ALL do nothing, unlike the game, which carries each out.
        if (type == ClickType.QUICK_MOVE) {
            if (slotId < 0 || slotId >= slots.size() || !slots.get(slotId).mayPickup(player)) return;
            ItemStack moved;
            do { moved = quickMoveStack(player, slotId); } while (!moved.isEmpty() && ItemStack.isSameItem(slots.get(slotId).getItem(), moved));
        } else if (type == ClickType.PICKUP) {
            if (slotId == -999) {
                if (!carried.isEmpty()) {
                    player.drop(button == 0 ? carried : carried.split(1), true);
                    if (button == 0) carried = ItemStack.EMPTY;
                }
                return;
            }
            if (slotId < 0 || slotId >= slots.size()) return;
            Slot slot = slots.get(slotId);
            ItemStack here = slot.getItem();
            if (here.isEmpty()) {
                if (!carried.isEmpty()) carried = slot.safeInsert(button == 0 ? carried : splitOne());
                if (carried.isEmpty()) carried = ItemStack.EMPTY;
            } else if (slot.mayPickup(player)) {
                if (carried.isEmpty()) {
                    int n = button == 0 ? here.getCount() : (here.getCount() + 1) / 2;
                    carried = slot.remove(n);
                    slot.onTake(player, carried);
                } else if (slot.mayPlace(carried)) {
                    if (ItemStack.isSameItemSameComponents(here, carried)) {
                        carried = slot.safeInsert(button == 0 ? carried : splitOne());
                    } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                        ItemStack pris = here;
                        slot.set(carried);
                        carried = pris;
                    }
                }
            }
        }
        broadcastChanges();
    }

    private ItemStack splitOne() {
        ItemStack one = carried.split(1);
        ItemStack rest = carried;
        ItemStack left = one;
        carried = rest;
        return left;
    }

    /** Moves the stack into the slots start..end-1 (backwards when asked): first onto equal stacks, then into empty ones. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                int i = reverse ? end - 1 - k : start + k;
                Slot slot = slots.get(i);
                ItemStack here = slot.getItem();
                if (pass == 0 && !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                    int n = Math.min(stack.getCount(), slot.getMaxStackSize(here) - here.getCount());
                    if (n > 0) { here.grow(n); stack.shrink(n); slot.setChanged(); moved = true; }
                } else if (pass == 1 && here.isEmpty() && slot.mayPlace(stack)) {
                    // Filling goes on into further empty slots here; the game stops after the
                    // first empty slot it fills.
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }

    public static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        // A fixed 8-block reach from the block's centre here; the game checks the player's block
        // interaction range.
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }
}
