// Stand-in for the game host (Minecraft 1.21.1): the data version saved data are written at.
package net.minecraft.world.level.storage;

public class DataVersion {
    private final int version;

    public DataVersion(int version) { this.version = version; }

    public int getVersion() { return version; }
}
