// Stand-in for the game host (Minecraft 1.21.1): a value with the operations of its format, as the data fixers pass it.
package com.mojang.serialization;

public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value;
    }

    public DynamicOps<T> getOps() { return ops; }
    public T getValue() { return value; }
}
