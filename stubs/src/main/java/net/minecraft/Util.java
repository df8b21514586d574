// Stand-in for the game host (Minecraft 1.21.1): small shared helpers: the running system, a background executor.
package net.minecraft;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

public final class Util {
    private Util() {}

    /** Where slow work (baking, loading) runs off the main thread. */
    public static Executor backgroundExecutor() { return ForkJoinPool.commonPool(); }

    /** A function that remembers each answer it gave. */
    public static <T, R> java.util.function.Function<T, R> memoize(java.util.function.Function<T, R> f) {
        java.util.Map<T, R> cache = new java.util.concurrent.ConcurrentHashMap<>();
        return t -> cache.computeIfAbsent(t, f);
    }

    public static long getMillis() { return System.nanoTime() / 1000000L; }

    public static OS getPlatform() {
        String n = System.getProperty("os.name", "").toLowerCase(java.util.Locale.ROOT);
        return n.contains("win") ? OS.WINDOWS : n.contains("mac") ? OS.OSX : n.contains("linux") || n.contains("unix") ? OS.LINUX : OS.UNKNOWN;
    }

    public enum OS {
        LINUX, SOLARIS, WINDOWS, OSX, UNKNOWN;

        /** Asks the system to show a file or folder; here nothing is opened, the request is only printed. */
        public void openFile(File file) { System.out.println("[ouvrir] " + file); }

    }
}
