// Stand-in for the game host (NeoForge 21.1): a mod's config file, config/<modid>-<type>.toml under the game folder.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Locale;
import net.neoforged.fml.loading.FMLPaths;

public final class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP;

        public String extension() { return name().toLowerCase(Locale.ROOT); }
    }

    private final Type type;
    private final IConfigSpec spec;
    private final String modId;
    private final String fileName;
    private CommentedConfig data;

    public ModConfig(Type type, IConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public ModConfig(Type type, IConfigSpec spec, String modId) {
        this(type, spec, modId, modId + "-" + type.extension() + ".toml");
    }

    public Type getType() { return type; }
    public IConfigSpec getSpec() { return spec; }
    public String getModId() { return modId; }
    public String getFileName() { return fileName; }
    /**
     * Always under the config folder; in the game a SERVER config lives in the world's
     * serverconfig folder.
     */
    public Path getFullPath() { return FMLPaths.CONFIGDIR.get().resolve(fileName); }

    /** Reads the file (or starts empty), lets the spec take its values, then writes it back with every default filled in. */
    public void load() {
        Path file = getFullPath();
        CommentedConfig read = newConfig();
        try {
            if (Files.exists(file)) {
                TomlFormat.instance().createParser().parse(Files.readString(file, StandardCharsets.UTF_8), read, ParsingMode.REPLACE);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (RuntimeException e) {
            System.out.println("Config " + file + " illisible (" + e.getMessage() + ") : valeurs par défaut.");
            read = newConfig();
        }
        data = read;
        spec.acceptConfig(data);
        save();
    }

    /** An empty config keeping its keys in the order they are written. */
    private static CommentedConfig newConfig() { return CommentedConfig.of(LinkedHashMap::new, TomlFormat.instance()); }

    /** Writes the current values to the file. */
    public void save() {
        if (data == null) return;
        Path file = getFullPath();
        try {
            Files.createDirectories(file.getParent());
            TomlFormat.instance().createWriter().write(data, file, WritingMode.REPLACE, StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
