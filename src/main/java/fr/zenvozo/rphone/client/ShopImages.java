package fr.zenvozo.rphone.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Cache des images de la boutique : téléchargées une fois (thread en arrière-plan),
 * mises en texture au thread de rendu, puis réutilisées.
 */
public final class ShopImages {

    private static final Map<String, ResourceLocation> READY = new ConcurrentHashMap<>();
    /** Résolution (w,h) de chaque image → on respecte le ratio d'origine. */
    private static final Map<String, int[]> SIZES = new ConcurrentHashMap<>();
    private static final Set<String> PENDING = ConcurrentHashMap.newKeySet();
    private static final Set<String> FAILED = ConcurrentHashMap.newKeySet();
    private static int counter = 0;

    private ShopImages() {}

    /** Résolution de l'image (si déjà chargée), sinon null → dessiner à taille fixe. */
    public static int[] size(String url) { return url == null ? null : SIZES.get(url); }

    /** ID de texture prête, {@code null} tant qu'elle charge (ou si elle a échoué). */
    public static ResourceLocation get(String url) {
        if (url == null) return null;
        ResourceLocation ready = READY.get(url);
        if (ready != null) return ready;
        // At most three downloads run at once, and extra callers get null until they ask again. A
        // failed URL is never retried. add() also stops two callers from starting the same URL.
        if (FAILED.contains(url) || PENDING.size() >= 3 || !PENDING.add(url)) return null;
        Thread t = new Thread(() -> download(url), "RPhone-ShopImg");
        t.setDaemon(true);
        t.start();
        return null;
    }

    private static void download(String url) {
        try {
            java.io.File dir = new java.io.File(
                    net.minecraft.client.Minecraft.getInstance().gameDirectory, "config/rphone/boutique");
            fr.zenvozo.rphone.client.ChunkColorCache.migrate(new java.io.File(
                    net.minecraft.client.Minecraft.getInstance().gameDirectory, "rphone_shop"), dir);
            dir.mkdirs();
            // Files are named after the hex hashCode of the URL, so later sessions read the file
            // instead of downloading again.
            java.io.File cached = new java.io.File(dir, Integer.toHexString(url.hashCode()) + ".img");
            byte[] bytes;
            if (cached.isFile()) {
                bytes = java.nio.file.Files.readAllBytes(cached.toPath());
            } else {
                java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                c.setConnectTimeout(6000);
                c.setReadTimeout(10000);
                c.setRequestProperty("User-Agent", "Mozilla/5.0 (Minecraft RPhone) AppleWebKit/537.36");
                try (java.io.InputStream in = c.getInputStream()) { bytes = in.readAllBytes(); }
                java.nio.file.Files.write(cached.toPath(), bytes);
            }
            NativeImage img;
            try {
                img = NativeImage.read(new java.io.ByteArrayInputStream(bytes));
            } catch (Exception e) {
                // Un fichier illisible n'est pas gardé en cache.
                cached.delete();
                throw e;
            }
            // Enregistrement de la texture au thread de rendu.
            Minecraft.getInstance().execute(() -> {
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath("rphone", "shop_" + (counter++));
                Minecraft.getInstance().getTextureManager().register(id, new DynamicTexture(img));
                // SIZES is filled before READY, so a caller that gets a texture also finds its
                // size.
                SIZES.put(url, new int[] { img.getWidth(), img.getHeight() });
                READY.put(url, id);
                PENDING.remove(url);
            });
        } catch (Exception e) {
            // Any error, including bytes that are not an image, marks the URL failed and frees its
            // pending slot.
            FAILED.add(url);
            PENDING.remove(url);
        }
    }
}
