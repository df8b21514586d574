package fr.zenvozo.holoyoan.ia;

import fr.zenvozo.holoyoan.HoloYoan;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforgespi.locating.IModFile;

/**
 * Les guides des mods : des textes par mod.
 *
 * <p>Deux sources, réunies : les guides livrés avec le mod (dans le jar), puis ceux
 * de {@code config/holoyoan/guides/*.txt} (ajout ou écrasement). Noms de fichiers
 * en minuscules, hors extension ; chargés une fois au premier usage.
 */
public final class Guides {

    private static final int TAILLE_MAX = 20_000;

    private static Map<String, String> guides;

    private Guides() {}

    public static synchronized Map<String, String> tous() {
        if (guides != null) {
            return guides;
        }
        Map<String, String> m = new TreeMap<>();
        try {
            IModFile f = ModList.get().getModFileById("holoyoan").getFile();
            Path dossier = f.findResource("holoyoan_guides");
            if (Files.isDirectory(dossier)) {
                lireDossier(dossier, m);
            }
        } catch (Exception e) {
            HoloYoan.LOGGER.warn("Holo : guides du mod illisibles ({})", e.toString());
        }
        try {
            Path perso = FMLPaths.CONFIGDIR.get().resolve("holoyoan").resolve("guides");
            if (Files.isDirectory(perso)) {
                lireDossier(perso, m);   // écrase ceux du mod s'ils portent le même nom
            }
        } catch (Exception e) {
            HoloYoan.LOGGER.warn("Holo : guides de config/holoyoan/guides illisibles ({})", e.toString());
        }
        guides = m;
        return m;
    }

    private static void lireDossier(Path dossier, Map<String, String> m) throws IOException {
        try (Stream<Path> s = Files.list(dossier)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                String nom = p.getFileName().toString();
                if (!nom.toLowerCase(java.util.Locale.ROOT).endsWith(".txt")) {
                    continue;
                }
                String id = nom.substring(0, nom.length() - 4)
                        .toLowerCase(java.util.Locale.ROOT);
                try {
                    String texte = Files.readString(p, StandardCharsets.UTF_8).trim();
                    if (!texte.isEmpty()) {
                        m.put(id, texte.length() > TAILLE_MAX
                                ? texte.substring(0, TAILLE_MAX) : texte);
                    }
                } catch (IOException e) {
                    HoloYoan.LOGGER.warn("Holo : guide {} illisible", nom);
                }
            }
        }
    }

    /** Le guide d'un mod, par son id (insensible à la casse, sans .txt) — null si absent. */
    public static String texte(String id) {
        return tous().get(id.toLowerCase(java.util.Locale.ROOT));
    }

    /** Relit les guides au prochain appel. */
    public static void oublier() {
        synchronized (Guides.class) {
            guides = null;
        }
    }
}
