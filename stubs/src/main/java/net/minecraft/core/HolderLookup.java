// Stand-in for the game host (Minecraft 1.21.1): access to the registries, passed to save and load code.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup<T> extends HolderGetter<T> {
    interface Provider {
        /** The look-up of one registry (the server's registries, or the built-in ones). */
        @SuppressWarnings("unchecked")
        default <T> HolderGetter<T> lookupOrThrow(net.minecraft.resources.ResourceKey<? extends Registry<? extends T>> key) {
            Registry<T> r = this instanceof RegistryAccess ra ? ra.registryOrThrow(key)
                    : (Registry<T>) net.minecraft.core.registries.BuiltInRegistries.REGISTRY.getOptional(key.location())
                            .orElseThrow(() -> new IllegalStateException("Missing registry: " + key.location()));
            return k -> r.containsKey(k.location()) ? java.util.Optional.of(r.getHolderOrThrow(k)) : java.util.Optional.empty();
        }
    }

    /** The look-up over one registry. */
    interface RegistryLookup<T> extends HolderLookup<T> {
        ResourceKey<? extends Registry<? extends T>> key();

        static <T> RegistryLookup<T> of(Registry<T> registry) {
            return new RegistryLookup<>() {
                @Override public ResourceKey<? extends Registry<? extends T>> key() { return registry.key(); }
                @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> key) {
                    return registry.containsKey(key.location()) ? Optional.of(registry.getHolderOrThrow(key)) : Optional.empty();
                }
            };
        }
    }
}
