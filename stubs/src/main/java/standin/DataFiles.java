// Stand-in for the game host (Minecraft 1.21.1): reads the data files of the mods on the classpath
// (data/<namespace>/<kind>/<path>.json, and assets/ alike), as the game loads its data and resource packs.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DataFiles {
    private DataFiles() {
    }

    /** Every data/<namespace>/<kind>/**.json on the classpath, by id (namespace:path without .json). */
    public static Map<ResourceLocation, JsonObject> read(String kind) {
        return read("data", kind);
    }

    /** Every <top>/<namespace>/<kind>/**.json on the classpath (folders and jars), by id (namespace:path without .json). */
    public static Map<ResourceLocation, JsonObject> read(String top, String kind) {
        Map<ResourceLocation, JsonObject> out = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = DataFiles.class.getClassLoader().getResources(top);
            for (URL url : Collections.list(roots)) {
                URI uri = url.toURI();
                if (uri.getScheme().equals("jar")) {
                    FileSystem open;
                    try {
                        open = FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException e) {
                        open = null; // already open elsewhere (the mod list): used, not closed here
                    }
                    try (FileSystem fs = open) {
                        collect((fs != null ? fs : FileSystems.getFileSystem(uri)).getPath("/" + top), kind, out);
                    }
                } else {
                    collect(Paths.get(uri), kind, out);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    private static void collect(Path data, String kind, Map<ResourceLocation, JsonObject> out) throws IOException {
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path ns : (Iterable<Path>) namespaces::iterator) {
                Path dir = ns.resolve(kind);
                if (!Files.isDirectory(dir)) continue;
                List<Path> files;
                try (Stream<Path> walk = Files.walk(dir)) {
                    files = walk.filter(p -> p.toString().endsWith(".json")).sorted().toList();
                }
                for (Path f : files) {
                    String rel = dir.relativize(f).toString().replace('\\', '/');
                    String nsName = ns.getFileName().toString().replace("/", "");
                    out.put(ResourceLocation.fromNamespaceAndPath(nsName, rel.substring(0, rel.length() - 5)),
                            JsonParser.parseString(Files.readString(f)).getAsJsonObject());
                }
            }
        }
    }

    /** The damage types of the data files (message id and exhaustion), as the server's damage type registry. */
    public static MappedRegistry<DamageType> damageTypes() {
        MappedRegistry<DamageType> r = new MappedRegistry<>(Registries.DAMAGE_TYPE, null);
        read("damage_type").forEach((id, json) -> r.add(id, new DamageType(json.get("message_id").getAsString(),
                json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F)));
        return r;
    }
}
