// Stand-in for the game host (NeoForge 21.1): a registry entry that resolves once its registry is filled.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    @SuppressWarnings("unchecked")
    private Optional<R> lookup() {
        // The entry is looked up again on every call, with nothing cached, whereas NeoForge binds
        // the holder once and reuses that binding.
        return BuiltInRegistries.REGISTRY.getOptional(key.registry()).flatMap(r -> ((Registry<R>) r).getOptional(key.location()));
    }

    @SuppressWarnings("unchecked")
    @Override public T get() {
        return (T) lookup().orElseThrow(() -> new NullPointerException("Trying to access unbound value: " + key));
    }

    @Override public R value() { return get(); }
    public ResourceLocation getId() { return key.location(); }
    public ResourceKey<R> getKey() { return key; }
    @Override public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }
    @Override public String toString() { return "DeferredHolder{" + key.location() + "}"; }
}
