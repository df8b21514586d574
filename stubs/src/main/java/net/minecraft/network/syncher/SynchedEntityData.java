// Stand-in for the game host (Minecraft 1.21.1): an entity's synced values (client and server share the entity here,
// so a change is seen at once); setting a new value tells the entity through onSyncedDataUpdated.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values;

    private SynchedEntityData(Entity entity, Map<Integer, Object> values) {
        this.entity = entity;
        this.values = values;
    }

    /** A new key for a class (numbered after its superclasses' keys). */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = clazz.getSuperclass(); c != null && id == 0; c = c.getSuperclass()) id = NEXT_ID.getOrDefault(c, 0);
        id = Math.max(id, NEXT_ID.getOrDefault(clazz, 0));
        NEXT_ID.put(clazz, id + 1);
        return serializer.createAccessor(id);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Data value id not found: " + key.id());
        return (T) values.get(key.id());
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Data value id not found: " + key.id());
        Object old = values.put(key.id(), value);
        if (!java.util.Objects.equals(old, value)) entity.onSyncedDataUpdated(key);
    }

    public static class Builder {
        private final Entity entity;
        private final Map<Integer, Object> values = new LinkedHashMap<>();

        public Builder(Entity entity) { this.entity = entity; }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
            values.put(key.id(), value);
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(entity, values); }
    }
}
