// Stand-in for the game host (Minecraft 1.21.1): how a synced entity value is sent (the value is kept as is here).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default EntityDataAccessor<T> createAccessor(int id) { return new EntityDataAccessor<>(id, this); }
}
