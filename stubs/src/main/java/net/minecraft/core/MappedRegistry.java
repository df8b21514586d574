// Stand-in for the game host (Minecraft 1.21.1): the in-memory registry behind every Registry.
package net.minecraft.core;

import java.util.LinkedHashSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final ResourceLocation defaultId;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byNumber = new ArrayList<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public Holder.Reference<T> add(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.location());
        Holder.Reference<T> h = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, h);
        // A value registered under a second id is not refused, unlike the game, which rejects a
        // duplicate value; the later holder replaces the earlier one here.
        byValue.put(value, h);
        byNumber.add(value);
        return h;
    }

    /** Adds the entries to a tag (the stand-in's tag data). */
    @SafeVarargs
    public final void tag(TagKey<T> tag, T... values) {
        List<Holder<T>> l = tags.computeIfAbsent(tag, t -> new ArrayList<>());
        for (T v : values) l.add(byValue.get(v));
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override public T get(ResourceLocation id) {
        Holder.Reference<T> h = id == null ? null : byId.get(id);
        if (h == null && defaultId != null) h = byId.get(defaultId);
        return h == null ? null : h.value();
    }

    @Override public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id)).map(Holder.Reference::value);
    }

    @Override public ResourceLocation getKey(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h == null ? defaultId : h.key().location();
    }

    @Override public boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> s = new LinkedHashSet<>();
        for (Holder.Reference<T> h : byId.values()) s.add(Map.entry(h.key(), h.value()));
        return Collections.unmodifiableSet(s);
    }

    @Override public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }
    @Override public Stream<T> stream() { return byNumber.stream(); }
    @Override public Iterator<T> iterator() { return byNumber.iterator(); }
    /**
     * This is a linear search by equals. An unknown value gives -1 even when a default id is set,
     * where the game's defaulted registry gives the default's id.
     */
    @Override public int getId(T value) { return byNumber.indexOf(value); }

    @Override public java.util.stream.Stream<TagKey<T>> getTagNames() { return tags.keySet().stream(); }

    @Override public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        List<Holder<T>> l = tags.get(tag);
        return l == null ? Optional.empty() : Optional.of(new HolderSet.Named<>(tag, l));
    }

    @Override public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> k) {
        Holder.Reference<T> h = byId.get(k.location());
        if (h == null) throw new IllegalStateException("Missing key in " + key.location() + ": " + k.location());
        return h;
    }
}
