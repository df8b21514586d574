// Stand-in for the game host (Minecraft 1.21.1): a kind of data an item stack can carry.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override public String toString() { return "minecraft:" + name; }
}
