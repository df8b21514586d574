// Stand-in for the game host (Minecraft 1.21.1): something whose contents can be emptied at once.
package net.minecraft.world;

public interface Clearable {
    void clearContent();

    /** Empties the object when it is clearable. */
    static void tryClear(Object o) {
        if (o instanceof Clearable c) c.clearContent();
    }
}
