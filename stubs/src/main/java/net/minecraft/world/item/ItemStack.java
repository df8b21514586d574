// Stand-in for the game host (Minecraft 1.21.1): a stack of items.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);
    private final Item item;
    private int count;
    private final Map<Holder<Enchantment>, Integer> enchantments = new LinkedHashMap<>();
    private final Map<net.minecraft.core.component.DataComponentType<?>, Object> components = new LinkedHashMap<>();

    /**
     * A stack, empty or not, on the wire: its count (0 for empty), the item's id, then its NBT data components
     * (custom data, block-entity data) by id.
     */
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC =
            net.minecraft.network.codec.StreamCodec.of((buf, stack) -> {
                buf.writeVarInt(stack.getCount());
                if (stack.isEmpty()) return;
                buf.writeUtf(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
                java.util.List<net.minecraft.core.component.DataComponentType<?>> nbt = new java.util.ArrayList<>();
                for (var e : stack.components.entrySet()) if (e.getValue() instanceof net.minecraft.world.item.component.CustomData) nbt.add(e.getKey());
                buf.writeVarInt(nbt.size());
                for (var type : nbt) {
                    buf.writeUtf(type.id());
                    buf.writeNbt(((net.minecraft.world.item.component.CustomData) stack.components.get(type)).copyTag());
                }
            }, buf -> {
                int count = buf.readVarInt();
                if (count <= 0) return EMPTY;
                ItemStack s = new ItemStack(net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                        net.minecraft.resources.ResourceLocation.parse(buf.readUtf())), count);
                for (int i = buf.readVarInt(); i > 0; i--) {
                    String id = buf.readUtf();
                    net.minecraft.world.item.component.CustomData data = net.minecraft.world.item.component.CustomData.of(buf.readNbt());
                    for (var type : java.util.List.of(net.minecraft.core.component.DataComponents.CUSTOM_DATA,
                            net.minecraft.core.component.DataComponents.BLOCK_ENTITY_DATA)) {
                        if (type.id().equals(id)) s.components.put(type, data);
                    }
                }
                return s;
            });

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        if (this.item != null) components.putAll(this.item.defaultComponents());
    }

    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item i) { return getItem() == i; }

    /** The item tags this stack's item is in. */
    public java.util.stream.Stream<net.minecraft.tags.TagKey<Item>> getTags() {
        Item it = getItem();
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.getTagNames()
                .filter(t -> net.minecraft.core.registries.BuiltInRegistries.ITEM.getTag(t).map(set -> set.stream().anyMatch(h -> h.value() == it)).orElse(false));
    }

    /** In the item tag (the registry's tag data). */
    public boolean is(net.minecraft.tags.TagKey<Item> tag) {
        Item it = getItem();
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.getTag(tag)
                .map(set -> set.stream().anyMatch(h -> h.value() == it)).orElse(false);
    }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int n) { count = n; }
    public void grow(int n) { count += n; }
    public void shrink(int n) { count -= n; }
    public int getMaxStackSize() { return getItem().getDefaultMaxStackSize(); }
    public boolean isEnchantable() { return !isEmpty() && getItem().isEnchantable(this) && !isEnchanted(); }
    public boolean isEnchanted() { return !enchantments.isEmpty(); }

    public void enchant(Holder<Enchantment> e, int level) { enchantments.put(e, level); }

    public void inventoryTick(Level level, net.minecraft.world.entity.Entity entity, int slot, boolean selected) {
        if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected);
    }

    public void mineBlock(Level level, BlockState state, BlockPos pos, Player player) {
        getItem().mineBlock(this, level, state, pos, player);
    }

    /** The value of a data component, or null. */
    @SuppressWarnings("unchecked")
    public <T> T get(net.minecraft.core.component.DataComponentType<? extends T> type) { return (T) components.get(type); }

    public <T> T getOrDefault(net.minecraft.core.component.DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    public boolean has(net.minecraft.core.component.DataComponentType<?> type) { return components.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> T set(net.minecraft.core.component.DataComponentType<? super T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(net.minecraft.core.component.DataComponentType<? extends T> type) { return (T) components.remove(type); }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack s = new ItemStack(item, count);
        s.enchantments.putAll(enchantments);
        s.components.putAll(components);
        return s;
    }

    /** Same item, count and data. */
    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.getItem() != b.getItem()) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.components.equals(b.components) && a.enchantments.equals(b.enchantments);
    }

    public ItemStack copyWithCount(int n) {
        ItemStack s = copy();
        s.setCount(n);
        return s;
    }

    /** Whether the stack shows the enchantment glint (as its item decides). */
    public boolean hasFoil() { return getItem().isFoil(this); }

    /** The tooltip: the name, then the item's own lines. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        if (!isEmpty()) getItem().appendHoverText(this, context, lines, flag);
        return lines;
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    /** Takes n items off into a new stack. */
    public ItemStack split(int n) {
        int k = Math.min(n, getCount());
        ItemStack s = copyWithCount(k);
        shrink(k);
        return s;
    }

    /** The custom name when set, else the item's name. */
    public net.minecraft.network.chat.Component getHoverName() {
        net.minecraft.network.chat.Component n = get(net.minecraft.core.component.DataComponents.CUSTOM_NAME);
        return n != null ? n : getItem().getName(this);
    }

    /** {id, count, components{custom_data, custom_name, block_entity_data}}. */
    public net.minecraft.nbt.CompoundTag save(net.minecraft.core.HolderLookup.Provider registries, net.minecraft.nbt.CompoundTag t) {
        t.putString("id", String.valueOf(net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(getItem())));
        t.putInt("count", getCount());
        net.minecraft.nbt.CompoundTag c = new net.minecraft.nbt.CompoundTag();
        components.forEach((k, v) -> {
            if (v instanceof net.minecraft.world.item.component.CustomData d) c.put(k.id(), d.copyTag());
            else if (v instanceof net.minecraft.network.chat.Component comp) c.putString(k.id(), comp.getString());
        });
        if (!c.isEmpty()) t.put("components", c);
        return t;
    }

    public net.minecraft.nbt.Tag save(net.minecraft.core.HolderLookup.Provider registries) { return save(registries, new net.minecraft.nbt.CompoundTag()); }

    public static ItemStack parseOptional(net.minecraft.core.HolderLookup.Provider registries, net.minecraft.nbt.CompoundTag t) {
        net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.tryParse(t.getString("id"));
        if (id == null || !net.minecraft.core.registries.BuiltInRegistries.ITEM.containsKey(id)) return EMPTY;
        ItemStack s = new ItemStack(net.minecraft.core.registries.BuiltInRegistries.ITEM.get(id), Math.max(1, t.getInt("count")));
        net.minecraft.nbt.CompoundTag c = t.getCompound("components");
        if (c.contains("minecraft:custom_data")) s.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(c.getCompound("minecraft:custom_data")));
        if (c.contains("minecraft:block_entity_data")) s.set(net.minecraft.core.component.DataComponents.BLOCK_ENTITY_DATA, net.minecraft.world.item.component.CustomData.of(c.getCompound("minecraft:block_entity_data")));
        if (c.contains("minecraft:custom_name")) s.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME, net.minecraft.network.chat.Component.literal(c.getString("minecraft:custom_name")));
        return s;
    }

    @Override public String toString() { return getCount() + " " + getItem(); }

    /** Takes up to n items off this stack into a new one. */

    public net.minecraft.world.item.component.ItemAttributeModifiers getAttributeModifiers() {
        return getOrDefault(net.minecraft.core.component.DataComponents.ATTRIBUTE_MODIFIERS, net.minecraft.world.item.component.ItemAttributeModifiers.EMPTY);
    }
}
