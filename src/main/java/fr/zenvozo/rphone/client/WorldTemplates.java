package fr.zenvozo.rphone.client;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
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

    /** Crée le dossier des modèles s'il n'existe pas encore. */
    public static void ensureFolder() {
        folder().mkdirs();
    }

    /** Les dossiers de modèles (ceux qui contiennent un level.dat), triés par nom. */
    public static List<File> templates() {
        List<File> list = new ArrayList<>();
        File[] files = folder().listFiles();
        if (files == null) return list;
        for (File f : files) {
            if (f.isDirectory() && new File(f, "level.dat").isFile()) list.add(f);
        }
        list.sort(Comparator.comparing(f -> f.getName().toLowerCase(Locale.ROOT)));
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
            return null;
        }
    }
}
