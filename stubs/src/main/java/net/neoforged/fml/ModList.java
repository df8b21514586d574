// Stand-in for the game host (NeoForge 21.1): the loaded mods, read from META-INF/neoforge.mods.toml and the host.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import cpw.mods.jarhandling.SecureJar;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.neoforgespi.locating.IModFile;
import standin.Host;

public final class ModList {
    private static ModList instance;
    private final FileInfo file;

    private ModList(FileInfo file) {
        this.file = file;
    }

    public static synchronized ModList get() {
        // Built on first call from the single META-INF/neoforge.mods.toml the class loader finds;
        // the game's list is filled by the loader from every mod file.
        if (instance == null) instance = new ModList(readModsToml());
        return instance;
    }

    /** Whether the mod is loaded (declared and constructed by the host). */
    public boolean isLoaded(String modId) { return Host.get().mods.containsKey(modId); }

    public List<IModInfo> getMods() {
        List<IModInfo> loaded = new ArrayList<>();
        for (IModInfo m : file.mods) if (isLoaded(m.getModId())) loaded.add(m);
        return loaded;
    }

    /**
     * A one-element list; the game lists every loaded mod file.
     */
    public List<IModFileInfo> getModFiles() { return List.of(file); }

    /**
     * Gives this one file for any id the host has loaded, even one not declared in it; the game
     * gives the file that declares that mod.
     */
    public IModFileInfo getModFileById(String modId) { return isLoaded(modId) ? file : null; }

    public Optional<? extends ModContainer> getModContainerById(String modId) { return Optional.ofNullable(Host.get().mods.get(modId)); }

    IModInfo info(String modId) {
        for (IModInfo m : file.mods) if (m.getModId().equals(modId)) return m;
        return null;
    }

    private static FileInfo readModsToml() {
        URL toml = ModList.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (toml == null) throw new IllegalStateException("META-INF/neoforge.mods.toml not found");
        try (InputStream in = toml.openStream()) {
            Config cfg = TomlFormat.instance().createParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            FileInfo f = new FileInfo(root(toml.toURI()));
            List<Config> list = cfg.get("mods");
            for (Config m : list) {
                String id = m.get("modId");
                f.mods.add(new Info(id, m.getOrElse("displayName", id), m.getOrElse("description", ""), m.getOrElse("version", "1.0.0"), f));
            }
            return f;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The folder or jar holding META-INF/. */
    private static Path root(URI tomlUri) throws IOException {
        if (tomlUri.getScheme().equals("jar")) {
            try {
                FileSystems.newFileSystem(tomlUri, Map.of());
            } catch (FileSystemAlreadyExistsException ignored) {
                // already open: Paths.get finds it
            }
        }
        return Paths.get(tomlUri).getParent().getParent();
    }

    private record Info(String modId, String displayName, String description, String version, IModFileInfo owningFile) implements IModInfo {
        @Override public String getModId() { return modId; }
        @Override public String getDisplayName() { return displayName; }
        @Override public String getDescription() { return description; }
        @Override public String getVersionString() { return version; }
        @Override public IModFileInfo getOwningFile() { return owningFile; }
    }

    private static final class FileInfo implements IModFileInfo, IModFile, SecureJar {
        private final Path root;
        private final List<IModInfo> mods = new ArrayList<>();

        FileInfo(Path root) {
            this.root = root;
        }

        @Override public List<IModInfo> getMods() { return mods; }
        @Override public IModFile getFile() { return this; }
        @Override public Path findResource(String... pathName) { return root.resolve(String.join("/", pathName)); }
        @Override public String getFileName() { return root.getFileName() != null ? root.getFileName().toString() : root.toString(); }
        @Override public Path getFilePath() { return root; }
        @Override public SecureJar getSecureJar() { return this; }
        @Override public String name() { return mods.isEmpty() ? getFileName() : mods.get(0).getModId(); }
        @Override public Path getRootPath() { return root; }
    }
}
