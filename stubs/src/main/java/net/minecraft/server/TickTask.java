// Stand-in for the game host (Minecraft 1.21.1): work handed to the server, due at a tick.
package net.minecraft.server;

public class TickTask implements Runnable {
    private final int tick;
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.tick = tick;
        this.runnable = runnable;
    }

    public int getTick() { return tick; }

    @Override public void run() { runnable.run(); }
}
