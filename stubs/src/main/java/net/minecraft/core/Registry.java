// Stand-in for the game host (Minecraft 1.21.1): a registry of ids to values.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    /** The value for the id; a defaulted registry answers its default for an unknown id, others null. */
    T get(ResourceLocation id);

    Optional<T> getOptional(ResourceLocation id);

    ResourceLocation getKey(T value);

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> keySet();

    /** Every entry, by its key, in registration order. */
    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    Stream<T> stream();

    int getId(T value);

    Optional<HolderSet.Named<T>> getTag(TagKey<T> tag);

    /** The tags this registry has data for. */
    default Stream<TagKey<T>> getTagNames() { return Stream.empty(); }

    Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key);

    /** This registry as a look-up (what block-state parsing and NBT reading take). */
    default HolderLookup.RegistryLookup<T> asLookup() { return HolderLookup.RegistryLookup.of(this); }

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).add(id, value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }
}
