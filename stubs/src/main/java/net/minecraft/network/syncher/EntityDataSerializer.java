// Stand-in for the game host (Minecraft 1.21.1): how a synced entity value is copied (no wire here: client and server share the entity).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default T copy(T value) { return value; }

    static <T> EntityDataSerializer<T> simple() { return new EntityDataSerializer<>() { }; }
}
