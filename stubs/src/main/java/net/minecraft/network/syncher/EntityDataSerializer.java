// Stand-in for the game host (Minecraft 1.21.1): the kind of a synced entity value (the client reads the server's here).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    /** A copy of a value, as the game makes one when it defines or sets it. */
    default T copy(T value) { return value; }
}
