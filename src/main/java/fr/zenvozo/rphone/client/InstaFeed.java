/*
 * Manages the images in the game directory's rphone_instagram folder. folder() creates it with a
 * readme and, guarded by a marker file, seeds it with bundled posts and an avatar. posts() lists
 * post images newest first, rescanning at most every five seconds. get() starts background loading
 * of a file and returns its Entry once ready: a daemon thread reads the NativeImage, then texture
 * registration runs on the client thread through Minecraft.execute. The READY, PENDING and FAILED
 * sets are concurrent because both threads use them, and get returns null until loading finishes,
 * so callers ask again.
 */
package fr.zenvozo.rphone.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Posts of the phone's Instagram profile, read from the rphone_instagram folder.
 */
public final class InstaFeed {

    /**
     * Registered texture id plus the pixel size of the loaded image.
     */
    public record Entry(ResourceLocation texture, int width, int height) {}

    /**
     * Loaded entries keyed by file, filled on the client thread.
     */
    private static final Map<File, Entry> READY = new ConcurrentHashMap<>();
    /**
     * Files with a load in flight; get allows at most two at once.
     */
    private static final Set<File> PENDING = ConcurrentHashMap.newKeySet();
    /**
     * Files that failed to read; get never retries them.
     */
    private static final Set<File> FAILED = ConcurrentHashMap.newKeySet();

    private static List<File> cachedList = List.of();
    private static long lastScan = 0L;
    /**
     * Suffix for unique texture ids (insta_0, insta_1, …), incremented only inside the
     * client-thread task.
     */
    private static int counter = 0;

    public static File folder() {
        File dir = new File(Minecraft.getInstance().gameDirectory, "rphone_instagram");
        // mkdirs is false when the folder already exists, so the readme is written only when this
        // call created it.
        if (!dir.isDirectory() && dir.mkdirs()) {
            try (FileWriter writer = new FileWriter(new File(dir, "LISEZMOI.txt"))) {
                writer.write(
                        "Les publications du profil Instagram du telephone :\n"
                                + "- des images .png ou .jpg = les posts (les plus recentes en premier,\n"
                                + "  selon la date de modification des fichiers)\n"
                                + "- avatar.png = la photo de profil\n"
                                + "Les posts officiels sont pre-installes ; ajoutez ou remplacez ce que\n"
                                + "vous voulez, aucune mise a jour du mod n'est necessaire.\n");
            } catch (Exception ignored) {}
        }
        // les posts officiels ne sont copies qu'une fois
        File marker = new File(dir, ".posts_officiels");
        // The marker makes seeding happen once, so posts the user deletes are not restored;
        // deleting the marker reruns copyDefaults, which keeps existing files.
        if (!marker.isFile()) {
            copyDefaults(dir);
            try { marker.createNewFile(); } catch (Exception ignored) {}
        }
        return dir;
    }

    private static void copyDefaults(File dir) {
        long now = System.currentTimeMillis();
        // Copies post_01.png onward and stops at the first missing resource, 40 at most. Each copy
        // is dated i minutes back, so post_01 (now − 1 min) sorts before post_02 (now − 2 min).
        for (int i = 1; i <= 40; i++) {
            String name = String.format(java.util.Locale.ROOT, "post_%02d.png", i);
            if (!copyResource("/assets/rphone/insta/" + name, new File(dir, name))) break;
            // on tri par la date de modification des fichiers
            new File(dir, name).setLastModified(now - i * 60000L);
        }
        copyResource("/assets/rphone/insta/avatar.png", new File(dir, "avatar.png"));
    }

    /** copy. true when the file exists after the call. */
    private static boolean copyResource(String path, File target) {
        // An existing file is never overwritten, so user replacements survive.
        if (target.isFile()) return true;
        try (InputStream in = InstaFeed.class.getResourceAsStream(path)) {
            if (in == null) return false;
            try (FileOutputStream outStream = new FileOutputStream(target)) {
                outStream.write(in.readAllBytes());
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** post files, newest first, rescanned at most every 5 s */
    public static List<File> posts() {
        long now = System.currentTimeMillis();
        // lastScan starts at 0, so the first call always scans.
        if (now - lastScan > 5000L) {
            lastScan = now;
            // Keeps .png, .jpg and .jpeg in any letter case, and leaves out avatar.png, which is
            // the profile picture.
            File[] files = folder().listFiles((dir, name) -> {
                String lower = name.toLowerCase(Locale.ROOT);
                return (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg"))
                        && !lower.equals("avatar.png");
            });
            // listFiles returns null on an I/O error, which gives an empty list.
            List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
            list.sort(Comparator.comparingLong(File::lastModified).reversed());
            cachedList = list;
        }
        return cachedList;
    }

    public static File avatarFile() {
        File file = new File(folder(), "avatar.png");
        return file.isFile() ? file : null;
    }
    /**
     * charge l'image
     */
    public static Entry get(File file) {
        if (file == null) return null;
        Entry ready = READY.get(file);
        if (ready != null) return ready;
        if (FAILED.contains(file)) return null;
        // add returns false for a file already pending, so each file gets at most one loading
        // thread.
        if (PENDING.size() >= 2 || !PENDING.add(file)) return null;

        Thread thread = new Thread(() -> load(file), "RPhone-Insta");
        thread.setDaemon(true);
        thread.start();
        return null;
    }

    private static void load(File file) {
        try {
            NativeImage image;
            try (FileInputStream in = new FileInputStream(file)) {
                image = NativeImage.read(in);
            }
            // The texture must be registered on the client thread. PENDING is cleared only after
            // READY is filled, so get can't start a second load in between.
            Minecraft.getInstance().execute(() -> {
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath("rphone", "insta_" + (counter++));
                Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(image));
                READY.put(file, new Entry(id, image.getWidth(), image.getHeight()));
                PENDING.remove(file);
            });
        } catch (Exception ignored) {
            // A read failure marks the file for good, and get returns null for it from then on.
            FAILED.add(file);
            PENDING.remove(file);
        }
    }

    private InstaFeed() {}
}
