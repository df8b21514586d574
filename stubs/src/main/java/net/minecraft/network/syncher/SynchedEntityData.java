// Stand-in for the game host (Minecraft 1.21.1): an entity's synced values (defined once, read and set by key).
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Object[] values;

    private SynchedEntityData(Object[] values) {
        this.values = values;
    }

    /** A new key for a class: numbered after those of its superclasses' keys. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id;
        if (NEXT_ID.containsKey(owner)) {
            id = NEXT_ID.get(owner);
        } else {
            id = 0;
            for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (NEXT_ID.containsKey(c)) {
                    id = NEXT_ID.get(c);
                    break;
                }
            }
        }
        // Ids have no upper bound here; the game throws once an id would pass 254.
        NEXT_ID.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        return (T) values[key.id()];
    }

    /**
     * Stores without telling any holder; the game's set calls onSyncedDataUpdated and marks the
     * value dirty when it changes.
     */
    public <T> void set(EntityDataAccessor<T> key, T value) {
        values[key.id()] = key.serializer().copy(value);
    }

    public static class Builder {
        private final Object owner;
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(Object owner) {
            this.owner = owner;
        }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id() + " in " + owner);
            values.put(key.id(), key.serializer().copy(value));
            return this;
        }

        public SynchedEntityData build() {
            int size = values.keySet().stream().mapToInt(i -> i + 1).max().orElse(0);
            Object[] a = new Object[size];
            values.forEach((k, v) -> a[k] = v);
            return new SynchedEntityData(a);
        }
    }
}
