// Stand-in for the game host (Minecraft 1.21.1): the game modes.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public boolean isCreative() { return this == CREATIVE; }
    public String getName() { return name().toLowerCase(); }

    /** The mode with that name ("survival"...), else the fallback. */
    public static GameType byName(String name, GameType fallback) {
        for (GameType t : values()) if (t.getName().equals(name)) return t;
        return fallback;
    }
}
