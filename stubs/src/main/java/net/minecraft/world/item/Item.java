// Stand-in for the game host (Minecraft 1.21.1): an item type.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike {
    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;
    private final boolean fireResistant;

    public Item(Properties p) {
        this.fireResistant = p.fireResistant;
        this.maxStackSize = p.maxDamage > 0 ? 1 : p.stacksTo;
        this.maxDamage = p.maxDamage;
        this.rarity = p.rarity;
        this.defaultComponents = java.util.Map.copyOf(p.components);
    }

    private final java.util.Map<net.minecraft.core.component.DataComponentType<?>, Object> defaultComponents;

    /** The data components every new stack of this item starts with (food...). */
    public java.util.Map<net.minecraft.core.component.DataComponentType<?>, Object> defaultComponents() { return defaultComponents; }

    @Override public Item asItem() { return this; }

    public int getDefaultMaxStackSize() { return maxStackSize; }
    public Rarity rarity() { return rarity; }

    /** Tools, weapons and armour: what has durability takes enchantments. */
    public boolean isEnchantable(ItemStack stack) { return maxDamage > 0 && stack.getCount() == 1; }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    /** NeoForge: called before the block is used, and before useOn; anything but PASS ends the use there. */
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) { return InteractionResult.PASS; }

    /** The player uses the item in the air (right click). */
    public net.minecraft.world.InteractionResultHolder<ItemStack> use(Level level, net.minecraft.world.entity.player.Player player,
                                                                       net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    /** The lines added under the name in the item's tooltip. */
    public void appendHoverText(ItemStack stack, TooltipContext context, java.util.List<net.minecraft.network.chat.Component> lines, TooltipFlag flag) { }

    /** Whether the stack shows the enchantment glint. */
    public boolean isFoil(ItemStack stack) { return stack.isEnchanted(); }

    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    public Component getName(ItemStack stack) { return getDescription(); }

    /** Each tick the stack spends in an entity's inventory (slot within its part of the inventory). */
    public void inventoryTick(ItemStack stack, Level level, net.minecraft.world.entity.Entity entity, int slot, boolean selected) { }

    /** NeoForge: whether the hand plays the re-equip animation when the held stack changes. */
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return !oldStack.equals(newStack);
    }

    /** NeoForge (deprecated form): hands the item's client extensions over. */
    public void initializeClient(java.util.function.Consumer<net.neoforged.neoforge.client.extensions.common.IClientItemExtensions> consumer) { }

    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) { return false; }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return "item." + id.getNamespace() + "." + id.getPath();
    }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    /** What a tooltip is built with (the level's registries, when there is a level). */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() { };

        default net.minecraft.core.HolderLookup.Provider registries() { return null; }

        static TooltipContext of(Level level) {
            return new TooltipContext() {
                @Override public net.minecraft.core.HolderLookup.Provider registries() { return level.registryAccess(); }
            };
        }
    }

    public static class Properties {
        private int stacksTo = 64;
        private int maxDamage;
        private Rarity rarity = Rarity.COMMON;
        private boolean fireResistant;

        public Properties stacksTo(int n) { stacksTo = n; return this; }
        public Properties durability(int d) { maxDamage = d; return this; }
        public Properties rarity(Rarity r) { rarity = r; return this; }
        public Properties fireResistant() { fireResistant = true; return this; }
        private final java.util.Map<net.minecraft.core.component.DataComponentType<?>, Object> components = new java.util.LinkedHashMap<>();
        public Properties food(net.minecraft.world.food.FoodProperties food) { return component(net.minecraft.core.component.DataComponents.FOOD, food); }
        public <T> Properties component(net.minecraft.core.component.DataComponentType<T> type, T value) { components.put(type, value); return this; }
    }
}
