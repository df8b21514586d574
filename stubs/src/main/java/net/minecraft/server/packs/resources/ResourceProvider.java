// Stand-in for the game host (Minecraft 1.21.1): finds resources by id (the mods' assets, on the class path).
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public interface ResourceProvider {
    Optional<Resource> getResource(ResourceLocation location);

    default Resource getResourceOrThrow(ResourceLocation location) throws FileNotFoundException {
        return getResource(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
    }

    default InputStream open(ResourceLocation location) throws IOException {
        return getResourceOrThrow(location).open();
    }

    /** The assets on the class path: {@code assets/<namespace>/<path>}. */
    ResourceProvider CLASSPATH = location -> {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        return ResourceProvider.class.getClassLoader().getResource(path) == null ? Optional.empty()
                : Optional.of(new Resource(() -> ResourceProvider.class.getClassLoader().getResourceAsStream(path)));
    };
}
