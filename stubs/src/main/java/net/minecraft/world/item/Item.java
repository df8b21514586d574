// Stand-in for the game host (Minecraft 1.21.1): an item type.
package net.minecraft.world.item;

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

    public Item(Properties p) {
        this.maxStackSize = p.maxDamage > 0 ? 1 : p.stacksTo;
        this.maxDamage = p.maxDamage;
        this.rarity = p.rarity;
    }

    @Override public Item asItem() { return this; }

    public int getDefaultMaxStackSize() { return maxStackSize; }
    public int getMaxDamage() { return maxDamage; }
    public Rarity rarity() { return rarity; }

    /** Tools, weapons and armour: what has durability takes enchantments. */
    public boolean isEnchantable(ItemStack stack) { return maxDamage > 0 && stack.getCount() == 1; }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) { return false; }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    public net.minecraft.network.chat.MutableComponent getDescription() { return net.minecraft.network.chat.Component.translatable(getDescriptionId()); }

    public net.minecraft.network.chat.Component getName(ItemStack stack) { return getDescription(); }

    public boolean isFoil(ItemStack stack) { return stack.isEnchanted(); }

    /** Right-click in the air (or where no block acted). */
    public net.minecraft.world.InteractionResultHolder<ItemStack> use(Level level, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    public void appendHoverText(ItemStack stack, TooltipContext ctx, java.util.List<net.minecraft.network.chat.Component> lines, TooltipFlag flag) { }

    /** What tooltips may look up. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() { };
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return "item." + id.getNamespace() + "." + id.getPath();
    }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public static class Properties {
        private int stacksTo = 64;
        private int maxDamage;
        private Rarity rarity = Rarity.COMMON;

        public Properties stacksTo(int n) { stacksTo = n; return this; }
        public Properties durability(int d) { maxDamage = d; return this; }
        public Properties rarity(Rarity r) { rarity = r; return this; }
    }
}
