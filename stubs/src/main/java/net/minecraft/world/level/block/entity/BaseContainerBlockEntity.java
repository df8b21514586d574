// Stand-in for the game host (Minecraft 1.21.1): a block entity with item slots that a player opens as a menu.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container, MenuProvider {
    private Component name;

    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    protected abstract Component getDefaultName();
    protected abstract NonNullList<ItemStack> getItems();
    protected abstract void setItems(NonNullList<ItemStack> items);
    protected abstract AbstractContainerMenu createMenu(int id, Inventory inv);

    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // The name is read as plain text here, unlike Minecraft, which reads it as a JSON text
        // component.
        if (tag.contains("CustomName")) name = Component.literal(tag.getString("CustomName"));
    }

    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The plain string is saved here, not JSON.
        if (name != null) tag.putString("CustomName", name.getString());
    }

    public Component getName() { return name != null ? name : getDefaultName(); }
    @Override public Component getDisplayName() { return getName(); }
    public void setCustomName(Component c) { name = c; }

    /**
     * No lock check here; Minecraft gives no menu to a player without the container's key.
     */
    @Override public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) { return createMenu(id, inv); }

    @Override public int getContainerSize() { return getItems().size(); }
    @Override public ItemStack getItem(int slot) { return getItems().get(slot); }
    @Override public void setItem(int slot, ItemStack stack) { getItems().set(slot, stack); setChanged(); }
    @Override public ItemStack removeItem(int slot, int n) {
        ItemStack s = ContainerHelper.removeItem(getItems(), slot, n);
        if (!s.isEmpty()) setChanged();
        return s;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(getItems(), slot); }
    @Override public boolean stillValid(Player player) { return Container.stillValidBlockEntity(this, player); }
    @Override public void clearContent() { getItems().clear(); }
    @Override public void setChanged() { super.setChanged(); }
}
