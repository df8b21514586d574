// Stand-in for the game host (Minecraft 1.21.1): the running game version.
package net.minecraft;

import net.minecraft.world.level.storage.DataVersion;

public final class SharedConstants {
    /** 1.21.1: data version 3955. */
    private static final WorldVersion VERSION = new WorldVersion() {
        @Override public DataVersion getDataVersion() { return new DataVersion(3955); }
        @Override public String getName() { return "1.21.1"; }
    };

    private SharedConstants() {}

    public static WorldVersion getCurrentVersion() { return VERSION; }
}
