/*
 * Stores items in a fixed 27-slot list and opens it as a three-row chest menu. Reads and writes go
 * straight to that list, and only some of them mark the block entity changed. `saveAdditional` and
 * `loadAdditional` carry the list to and from NBT through `ContainerHelper`.
 */
package fr.zenvozo.amelioration.bloc;

import fr.zenvozo.amelioration.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class RecupBlockEntity extends BaseContainerBlockEntity {

    /**
     * 27 slots exactly fill the three rows of `ChestMenu.threeRows`; the size must not change
     * without changing the menu.
     */
    private NonNullList<ItemStack> objets = NonNullList.withSize(27, ItemStack.EMPTY);

    public RecupBlockEntity(BlockPos pos, BlockState etat) {
        super(ModBlockEntities.COFFRE_RECUP.get(), pos, etat);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.amelioration.coffre_recup");
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory inv) {
        return ChestMenu.threeRows(id, inv, this);
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return objets;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.objets = items;
    }

    @Override
    public int getContainerSize() {
        return objets.size();
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack s : objets) {
            if (!s.isEmpty()) return false;
        }
        return true;
    }

    @Override
    public ItemStack getItem(int i) {
        return objets.get(i);
    }

    @Override
    public ItemStack removeItem(int i, int nb) {
        ItemStack s = ContainerHelper.removeItem(objets, i, nb);
        // The block is only marked changed when something was actually taken out.
        if (!s.isEmpty()) setChanged();
        return s;
    }

    @Override
    public ItemStack removeItemNoUpdate(int i) {
        // This path does not call `setChanged`.
        return ContainerHelper.takeItem(objets, i);
    }

    @Override
    public void setItem(int i, ItemStack s) {
        objets.set(i, s);
        // The count is clamped after storing, on the same stack object, so the stored stack is the
        // one that gets trimmed.
        if (s.getCount() > getMaxStackSize()) s.setCount(getMaxStackSize());
        setChanged();
    }

    @Override
    public boolean stillValid(Player p) {
        return Container.stillValidBlockEntity(this, p);
    }

    @Override
    public void clearContent() {
        // Emptying the list does not mark the block changed.
        objets.clear();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registres) {
        super.saveAdditional(tag, registres);
        ContainerHelper.saveAllItems(tag, objets, registres);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registres) {
        super.loadAdditional(tag, registres);
        // A fresh list is built before loading, so slots absent from the tag end up empty instead
        // of keeping old items. Its size comes from the current list, which is 27.
        objets = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, objets, registres);
    }
}
