// Stand-in for the game host (Minecraft 1.21.1): a kind of data an item stack can carry.
package net.minecraft.core.component;

public interface DataComponentType<T> {
    /** The component's id (minecraft:custom_data...). */
    String id();

    static <T> DataComponentType<T> named(String id) { return () -> id; }
}
