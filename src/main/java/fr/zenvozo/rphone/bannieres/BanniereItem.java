/*
 * Builds and reads banner-piece stacks whose section name, piece index and optional number live in
 * a custom data tag; morceau writes that tag, while section and part read it back through a copied
 * tag. The item also empties its own stack on the server whenever it ticks in an inventory.
 */
package fr.zenvozo.rphone.bannieres;

import fr.zenvozo.rphone.ModItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public class BanniereItem extends Item {
    public BanniereItem(Properties properties) { super(properties); }

    public static ItemStack morceau(String section, int part, int num) {
        ItemStack stack = new ItemStack(ModItems.BANNIERE.get());
        CompoundTag tag = new CompoundTag();
        tag.putString("Section", section);
        tag.putInt("Part", part);
        // Num is written only when nonzero, so pieces with the same section and part but num 0
        // carry identical tags.
        if (num != 0) {
            tag.putInt("Num", num);
        }
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    public static String section(ItemStack stack) {
        CompoundTag tag = tag(stack);
        return tag == null ? "" : tag.getString("Section");
    }

    public static int part(ItemStack stack) {
        CompoundTag tag = tag(stack);
        // Returns -1 when there is no data or no Part key, so a plain stack never reads as piece
        // 0.
        return tag != null && tag.contains("Part") ? tag.getInt("Part") : -1;
    }

    private static CompoundTag tag(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? null : data.copyTag();
    }

    /** Une bannière ne doit pas rester dans le sac du joueur. */
    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean enMain) {
        // Only the server clears the stack, by setting its count to zero.
        if (!level.isClientSide) {
            stack.setCount(0);
        }
    }
}
