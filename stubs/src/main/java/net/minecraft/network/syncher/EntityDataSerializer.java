// Stand-in for the game host (Minecraft 1.21.1): how a synced value is copied (values are shared in memory here).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default T copy(T value) { return value; }

    default EntityDataAccessor<T> createAccessor(int id) { return new EntityDataAccessor<>(id, this); }
}
