// Stand-in for the game host (Minecraft 1.21.1): small helpers (the clock).
package net.minecraft;

public final class Util {
    private Util() {
    }

    /** Milliseconds of a steady clock. */
    public static long getMillis() { return System.nanoTime() / 1_000_000L; }

    public static long getNanos() { return System.nanoTime(); }
}
