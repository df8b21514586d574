package fr.zenvozo.rphone.client;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;

/**
 * Modèles de mondes : chaque dossier de monde posé dans rphone_mondes/ devient un bouton de
 * l'écran de sélection des mondes, qui le copie dans saves/ sous un nouveau nom.
 */
public final class WorldTemplates {

    private WorldTemplates() {}

    public static File folder() {
        return new File(Minecraft.getInstance().gameDirectory, "rphone_mondes");
    }

    /** Crée le dossier des modèles (avec son mode d'emploi) s'il n'existe pas encore. */
    public static void ensureFolder() {
        File dir = folder();
        // The readme is written only when this call created the folder.
        if (!dir.isDirectory() && dir.mkdirs()) {
            try (FileWriter writer = new FileWriter(new File(dir, "LISEZMOI.txt"))) {
                writer.write(
                        "Modeles de mondes du telephone :\n"
                                + "- copiez ici un dossier de monde (celui qui contient level.dat)\n"
                                + "- l'ecran \"Jouer > Solo\" affiche alors un bouton par modele\n"
                                + "- chaque clic cree un nouveau monde a partir du modele,\n"
                                + "  le modele lui-meme n'est jamais modifie.\n");
            } catch (IOException ignored) {}
        }
    }

    /** Les dossiers de modèles (ceux qui contiennent un level.dat), triés par nom. */
    public static List<File> templates() {
        List<File> list = new ArrayList<>();
        File[] files = folder().listFiles();
        if (files == null) return list;
        for (File f : files) {
            if (f.isDirectory() && new File(f, "level.dat").isFile()) list.add(f);
        }
        list.sort(Comparator.comparing(f -> f.getName().toLowerCase()));
        return list;
    }

    /** Nom affiché : le nom du monde enregistré dans level.dat, sinon le nom du dossier. */
    public static String displayName(File template) {
        try {
            CompoundTag data = NbtIo.readCompressed(new File(template, "level.dat").toPath(), NbtAccounter.unlimitedHeap())
                    .getCompound("Data");
            String name = data.getString("LevelName");
            if (!name.isBlank()) return name;
        } catch (Exception ignored) {}
        return template.getName();
    }

    /**
     * Copie le modèle dans saves/ sous un nom libre (« Nom », « Nom (2) », ...) et renomme le
     * monde copié. Renvoie le dossier du nouveau monde, ou null si la copie a échoué.
     */
    public static File create(File template) {
        File saves = new File(Minecraft.getInstance().gameDirectory, "saves");
        String base = displayName(template).replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        if (base.isEmpty()) base = template.getName();
        File target = new File(saves, base);
        for (int n = 2; target.exists(); n++) target = new File(saves, base + " (" + n + ")");
        Path from = template.toPath(), to = target.toPath();
        try (Stream<Path> walk = Files.walk(from)) {
            for (Path p : (Iterable<Path>) walk::iterator) {
                // The lock of a template that is open elsewhere is not copied.
                if (p.getFileName().toString().equals("session.lock")) continue;
                Path dest = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(dest);
                else Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
            }
            Path level = to.resolve("level.dat");
            CompoundTag root = NbtIo.readCompressed(level, NbtAccounter.unlimitedHeap());
            CompoundTag data = root.getCompound("Data");
            data.putString("LevelName", target.getName());
            root.put("Data", data);
            NbtIo.writeCompressed(root, level);
            return target;
        } catch (Exception e) {
            // A half-copied world is removed, so a retry starts clean.
            deleteQuietly(to);
            return null;
        }
    }

    private static void deleteQuietly(Path dir) {
        if (!Files.exists(dir)) return;
        try (Stream<Path> walk = Files.walk(dir)) {
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {}
    }
}
