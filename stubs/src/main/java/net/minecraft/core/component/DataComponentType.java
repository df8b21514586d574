// Stand-in for the game host (Minecraft 1.21.1): a kind of data an item stack carries.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) { this.name = name; }

    public String name() { return name; }

    @Override public String toString() { return name; }
}
