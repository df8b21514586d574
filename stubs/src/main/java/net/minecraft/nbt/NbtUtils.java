// Stand-in for the game host (Minecraft 1.21.1): NBT helpers: block states, positions, UUIDs and the data version of a tag.
package net.minecraft.nbt;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() {}

    /** {Name, Properties{...}}: an unknown block reads as air, an unknown property value keeps the default. */
    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        // The blocks argument is ignored here and names resolve through BuiltInRegistries.BLOCK,
        // whereas the game looks them up in the given HolderGetter.
        if (!tag.contains("Name", Tag.TAG_STRING)) return Blocks.AIR.defaultBlockState();
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Name"));
        if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) return Blocks.AIR.defaultBlockState();
        BlockState st = BuiltInRegistries.BLOCK.get(id).defaultBlockState();
        CompoundTag props = tag.getCompound("Properties");
        for (String k : props.getAllKeys()) {
            Property<?> p = st.getBlock().getStateDefinition().getProperty(k);
            if (p != null) st = with(st, p, props.getString(k));
        }
        return st;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState st, Property<T> p, String value) {
        Optional<T> v = p.getValue(value);
        return v.isPresent() ? st.setValue(p, v.get()) : st;
    }

    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag t = new CompoundTag();
        t.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        if (!state.getValues().isEmpty()) {
            CompoundTag props = new CompoundTag();
            for (Map.Entry<Property<?>, Comparable<?>> e : state.getValues().entrySet()) props.putString(e.getKey().getName(), name(e.getKey(), e.getValue()));
            t.put("Properties", props);
        }
        return t;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) { return p.getName((T) v); }

    public static IntArrayTag createUUID(UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        return new IntArrayTag(new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public static UUID loadUUID(Tag tag) {
        // A tag that is not an int array throws ClassCastException here, whereas the game checks
        // the type first and throws IllegalArgumentException.
        int[] a = ((IntArrayTag) tag).getAsIntArray();
        if (a.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + a.length + ".");
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    /** The position under the key, written as an int array of three. */
    public static Optional<BlockPos> readBlockPos(CompoundTag tag, String key) {
        int[] a = tag.getIntArray(key);
        return a.length == 3 ? Optional.of(new BlockPos(a[0], a[1], a[2])) : Optional.empty();
    }

    public static int getDataVersion(CompoundTag tag, int defaultVersion) {
        return tag.contains("DataVersion", Tag.TAG_ANY_NUMERIC) ? tag.getInt("DataVersion") : defaultVersion;
    }
}
