// Stand-in for the game host (Minecraft 1.21.1): one value of the game's options.
package net.minecraft.client;

public class OptionInstance<T> {
    private T value;

    public OptionInstance(T initial) {
        this.value = initial;
    }

    public T get() { return value; }
    public void set(T value) { this.value = value; }
}
