// Stand-in for the game host (Minecraft 1.21.1): a kind of statistic, one per value.
package net.minecraft.stats;

public class StatType<T> {
    private final java.util.Map<T, Stat<T>> stats = new java.util.IdentityHashMap<>();

    public Stat<T> get(T value) { return stats.computeIfAbsent(value, v -> new Stat<>(this, v)); }
}
