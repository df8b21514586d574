// Stand-in for the game host (Minecraft 1.21.1): access to the registries, passed to save and load code.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
