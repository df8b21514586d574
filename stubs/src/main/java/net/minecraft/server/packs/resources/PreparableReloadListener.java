// Stand-in for the game host (Minecraft 1.21.1): something that reloads when the resources do.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /** Reloads from the resources (the stand-in runs reloads in one step, on the calling thread). */
    void reload(ResourceManager resourceManager);

    default String getName() { return getClass().getSimpleName(); }
}
