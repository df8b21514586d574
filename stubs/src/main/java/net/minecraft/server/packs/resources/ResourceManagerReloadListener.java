// Stand-in for the game host (Minecraft 1.21.1): a reload listener that reloads in one step.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager resourceManager);

    @Override
    default void reload(ResourceManager resourceManager) { onResourceManagerReload(resourceManager); }
}
