// Stand-in for the game host (Minecraft 1.21.1): the resources of the loaded packs (here the mods' assets on the class path).
package net.minecraft.server.packs.resources;

import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager extends ResourceProvider {
    Set<String> getNamespaces();

    /** The assets on the class path. */
    ResourceManager CLASSPATH = new ResourceManager() {
        @Override public Optional<Resource> getResource(ResourceLocation location) { return ResourceProvider.CLASSPATH.getResource(location); }
        @Override public Set<String> getNamespaces() { return Set.of("minecraft"); }
    };
}
