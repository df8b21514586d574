package fr.zenvozo.rphone.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Import a picture from a file or a link and save it as a PNG
 * in the minecraft screenshots folder.
 */
public final class ImageImport {

    /** Long side cap, bigger pictures are scaled down. */
    private static final int MAX_SIDE = 1280;
    /**
     * Same 8 MiB cap as ImageFetcher.MAX_BYTES, checked on the file length before anything is
     * read.
     */
    private static final long MAX_BYTES = 8L * 1024 * 1024;

    /** Last error key shown to the user (translatable), null if none. */
    public static volatile String error = null;
    /** True while a background download is running. */
    public static volatile boolean busy = false;

    private ImageImport() {}

    /**
     * Open a native file dialog. Returns the chosen path or null
     * when cancelled. Only .png/.jpg/.jpeg/.webp are offered.
     */
    public static String chooseFile() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // Four patterns; flip sets the limit so the dialog sees exactly these.
            PointerBuffer filters = stack.mallocPointer(4);
            filters.put(stack.UTF8("*.png"));
            filters.put(stack.UTF8("*.jpg"));
            filters.put(stack.UTF8("*.jpeg"));
            filters.put(stack.UTF8("*.webp"));
            filters.flip();
            return TinyFileDialogs.tinyfd_openFileDialog(
                    "Choisir une image", "", filters, "Images (png, jpg, webp)", false);
        } catch (Throwable t) {
            // no native dialog available
            error = "rphone.attach.no_dialog";
            return null;
        }
    }

    /**
     * Read a local file and save it as a transferable PNG in the
     * minecraft screenshots folder under a new unique name.
     *
     * @return the new file name in the screenshots folder, or null.
     */
    public static String importFile(String path) {
        // Cleared first so a key from an earlier attempt is not shown after this one.
        error = null;
        try {
            File file = new File(path);
            if (!file.isFile()) { error = "rphone.attach.not_found"; return null; }
            if (file.length() > MAX_BYTES) { error = "rphone.attach.too_big"; return null; }
            BufferedImage img = ImageFetcher.decoder(Files.readAllBytes(file.toPath()));
            if (img == null) { error = "rphone.attach.bad_format"; return null; }
            return save(img);
        } catch (Exception e) {
            error = "rphone.attach.failed";
            return null;
        }
    }

    /**
     * Download an image from a URL and import it (background). The
     * {@code done} callback runs on the render thread with the saved
     * file name, or null on failure.
     */
    public static void importUrl(String url, Consumer<String> done) {
        error = null;
        busy = true;
        Thread worker = new Thread(() -> {
            String result = null;
            try {
                BufferedImage img = ImageFetcher.depuisLien(url);
                result = save(img);
            } catch (ImageFetcher.Echec e) {
                error = e.cle;
            } catch (Exception e) {
                error = "rphone.attach.failed";
            }
            final String out = result;
            // busy and error are both set before the callback is queued, so the callback sees the
            // final state.
            busy = false;
            // The callback runs on the render thread; out is null on any failure.
            Minecraft.getInstance().execute(() -> done.accept(out));
        }, "RPhone image import");
        // Daemon, so a hanging download does not keep the game process alive on exit.
        worker.setDaemon(true);
        worker.start();
    }

    /** Scale down + write in the screenshots folder, return the name. */
    private static String save(BufferedImage src) throws Exception {
        int w = src.getWidth();
        int h = src.getHeight();
        // A zero-sized image is reported as bad format rather than written.
        if (w <= 0 || h <= 0) { error = "rphone.attach.bad_format"; return null; }

        int longest = Math.max(w, h);
        if (longest > MAX_SIDE) {
            // Keeps the aspect ratio, e.g. 4000x3000 becomes 1280x960. Math.max keeps very thin
            // images at least one pixel wide.
            int nw = Math.max(1, w * MAX_SIDE / longest);
            int nh = Math.max(1, h * MAX_SIDE / longest);
            BufferedImage scaled = new BufferedImage(nw, nh, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2 = scaled.createGraphics();
            g2.setColor(Color.WHITE);
            g2.fillRect(0, 0, nw, nh);
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2.drawImage(src, 0, 0, nw, nh, null);
            g2.dispose();
            src = scaled;
        } else if (src.getType() != BufferedImage.TYPE_INT_RGB) {
            // flatten onto white as an opaque rgb image
            BufferedImage flat = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2 = flat.createGraphics();
            g2.setColor(Color.WHITE);
            g2.fillRect(0, 0, w, h);
            g2.drawImage(src, 0, 0, null);
            g2.dispose();
            src = flat;
        }

        File dir = new File(Minecraft.getInstance().gameDirectory, "screenshots");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            error = "rphone.attach.failed";
            return null;
        }
        // The second-resolution timestamp plus milliseconds mod 1000 separates imports made within
        // the same second.
        String name = "rphone_" + new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(new Date())
                + "_import" + (System.currentTimeMillis() % 1000L) + ".png";
        File out = new File(dir, name);
        if (!ImageIO.write(src, "png", out)) {
            error = "rphone.attach.failed";
            return null;
        }
        // A true from ImageIO.write is not enough; the file must also exist and be non-empty.
        if (out.isFile() && out.length() != 0) {
            return name;
        }
        error = "rphone.attach.failed";
        return null;
    }

    /* true when the file decodes as a NativeImage */
    public static boolean readable(File file) {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            // Closed at once since it holds native memory; only whether it decodes matters.
            NativeImage image = NativeImage.read(in);
            image.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
