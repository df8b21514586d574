/*
 * Finds and caches build files across two config folders, searched in order so that the first
 * folder wins for a name present in both. trouver maps a relative name to a regular file, trying
 * the name as given and then each extension, and it refuses any path that resolves outside the
 * folder. charger reads the file through LecteurSchem and reuses the cached result while the
 * file's modification time is unchanged. lister walks the folders to offer names without
 * extensions.
 */
package fr.zenvozo.amelioration.schem;

import fr.zenvozo.amelioration.Amelioration;
import fr.zenvozo.amelioration.ErreurTraduite;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.neoforged.fml.loading.FMLPaths;

/** Les dossiers à schémas, la résolution des noms et le cache de lecture. */
public final class Schems {

    private static final String[] EXTENSIONS = {".schem", ".nbt", ".schematic"};
    /**
     * The cache is keyed by the resolved path, and this class only ever adds or replaces entries.
     */
    private static final Map<Path, Cache> CACHE = new ConcurrentHashMap<>();

    private record Cache(long date, Schematique sch) {}

    private Schems() {}

    /** Les dossiers où chercher, du plus prioritaire au moins prioritaire :
     *  config/amelioration/schems puis config/worldedit/schematics. */
    public static List<Path> dossiers() {
        Path config = FMLPaths.CONFIGDIR.get();
        return List.of(config.resolve("amelioration").resolve("schems"),
                config.resolve("worldedit").resolve("schematics"));
    }

    public static void preparerDossiers() {
        // Only the first folder is created, and errors are ignored, so trouver and lister simply
        // find nothing there.
        try { Files.createDirectories(dossiers().get(0)); } catch (IOException ignore) {}
    }

    /** Résout "batiments/ferme.schem" dans les dossiers ; une extension manquante est
     *  complétée (.schem, puis .nbt, puis .schematic). */
    @Nullable
    public static Path trouver(String nom) {
        if (nom == null || nom.isBlank()) return null;
        // Backslashes become forward slashes so that Windows-style names resolve.
        nom = nom.trim().replace('\\', '/');
        for (Path d : dossiers()) {
            Path p = d.resolve(nom);
            // Both paths are normalised before comparison. For example, "../x.schem" resolves to
            // config/amelioration/x.schem, which is not under schems and is refused.
            if (dedans(d, p) && Files.isRegularFile(p)) return p;
            for (String ext : EXTENSIONS) {
                Path q = d.resolve(nom + ext);
                if (dedans(d, q) && Files.isRegularFile(q)) return q;
            }
        }
        return null;
    }

    private static boolean dedans(Path dossier, Path p) {
        Path base = dossier.toAbsolutePath().normalize();
        return p.toAbsolutePath().normalize().startsWith(base);
    }

    public static Schematique charger(String nom) throws IOException {
        Path p = trouver(nom);
        if (p == null) throw new ErreurTraduite("erreur.fichier_introuvable", nom);
        long date = Files.getLastModifiedTime(p).toMillis();
        Cache c = CACHE.get(p);
        // A file whose millisecond modification time has changed is read again, and its entry is
        // replaced.
        if (c != null && c.date == date) return c.sch;
        Schematique s = LecteurSchem.lire(p);
        CACHE.put(p, new Cache(date, s));
        Amelioration.LOGGER.info("Build lu : {} ({} blocs, {}x{}x{})", p.getFileName(), s.taille(), s.sx, s.sy, s.sz);
        return s;
    }

    /** Les noms des builds trouvés, sans extension, classés sans tenir compte de la casse. */
    public static List<String> lister() {
        TreeSet<String> noms = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (Path d : dossiers()) {
            if (!Files.isDirectory(d)) continue;
            // Files at most four levels below each folder are listed.
            try (Stream<Path> s = Files.walk(d, 4)) {
                s.filter(Files::isRegularFile).forEach(p -> {
                    String rel = d.relativize(p).toString().replace('\\', '/');
                    String bas = rel.toLowerCase(Locale.ROOT);
                    // The extension match ignores case, but the name keeps its own case and is cut
                    // by the extension's length. Because the set ignores case, "Ferme" and "ferme"
                    // found in two folders appear once, and the first one added is kept.
                    for (String ext : EXTENSIONS) if (bas.endsWith(ext)) {
                        noms.add(rel.substring(0, rel.length() - ext.length()));
                        break;
                    }
                });
            } catch (IOException | UncheckedIOException ignore) {}
        }
        return new ArrayList<>(noms);
    }
}
