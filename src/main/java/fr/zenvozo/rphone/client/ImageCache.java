package fr.zenvozo.rphone.client;

import com.mojang.blaze3d.platform.NativeImage;

import fr.zenvozo.rphone.RpConfig;
import fr.zenvozo.rphone.net.C2SImageChunk;
import fr.zenvozo.rphone.net.C2SRequestImage;
import fr.zenvozo.rphone.net.Net;
import fr.zenvozo.rphone.net.S2CImageChunk;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Cache client des images chat.
 *
 * <p>Quand un message contient une image (identifiant numérique), on :
 * <ul>
 *   <li>Cherche dans le cache mémoire (NativeImage décodé + DynamicTexture)</li>
 *   <li>Si absent, émet C2SRequestImage et attend les chunks S2C</li>
 *   <li>Décode le PNG via {@link NativeImage#read(java.io.InputStream)}</li>
 *   <li>Enregistre la texture via le {@code TextureManager}</li>
 * </ul>
 *
 * <p>Cache limité à 24 entrées avec éviction LRU.
 */
public final class ImageCache {

    private ImageCache() {}

    public record Entry(ResourceLocation texture, int width, int height) {}

    /** Cache LRU des textures déjà enregistrées (id image → Entry). */
    private static final Map<Long, Entry> CACHE = new LinkedHashMap<>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, Entry> eldest) {
            if (size() > MAX_CACHED) {
                Minecraft.getInstance().getTextureManager().release(eldest.getValue().texture());
                // Libère aussi les compteurs de requête pour cette image : sinon un
                // chargement ultérieur pourrait avoir épuisé ses tentatives.
                LAST_REQUEST.remove(eldest.getKey());
                ATTEMPTS.remove(eldest.getKey());
                return true;
            }
            return false;
        }
    };

    /**
     * A compile-time constant, so the map above can read it even though it is declared later.
     */
    private static final int MAX_CACHED = 24;

    /** Chunks reçus en cours d'assemblage : id image -> tableau de chunks. */
    private static final Map<Long, byte[][]> PENDING = new LinkedHashMap<>();

    /** Anti-flood + retry : émet une requête au MAXIMUM 1 fois toutes les 4s par image,
     * et ré-essaie régulièrement si l'image n'arrive pas. */
    private static final Map<Long, Long> LAST_REQUEST = new HashMap<>();
    /** Compteur de tentatives par image. Cap pour ne pas spammer le serveur si une image
     * n'existe vraiment pas. */
    private static final Map<Long, Integer> ATTEMPTS = new HashMap<>();
    /**
     * Requests are more than 4 s apart: the first goes out at once, the sixth about 20 s later.
     * After that, get() returns null until the counters are cleared.
     */
    private static final int MAX_ATTEMPTS = 6; // ~24 secondes de retry max

    /** Taille maximale d'un PNG envoyé. */
    private static final int MAX_PNG = 1275904;

    /**
     * Récupère l'entrée pour une image. Renvoie {@code null} si en cours de chargement.
     */
    public static Entry get(long idImage) {
        // Ids of zero or below are never requested.
        if (idImage <= 0L) return null;
        Entry e = CACHE.get(idImage);
        if (e != null) return e;

        long now = System.currentTimeMillis();
        long lastReq = LAST_REQUEST.getOrDefault(idImage, 0L);
        int attempts = ATTEMPTS.getOrDefault(idImage, 0);
        // Re-request toutes les 4 s si pas encore reçu, MAIS au plus MAX_ATTEMPTS fois
        // (sinon image inexistante = flood infini). Le 1er envoi se fait immédiatement.
        if (attempts < MAX_ATTEMPTS && now - lastReq > 4000L) {
            // lastReq defaults to 0, so the first call passes the 4 s test and sends at once.
            LAST_REQUEST.put(idImage, now);
            ATTEMPTS.put(idImage, attempts + 1);
            // Crée une tâche fraîche : on purge PENDING pour ce id au cas où des chunks
            // partiels d'une requête précédente perdue restent bloqués.
            PENDING.remove(idImage);
            Net.toServer(new C2SRequestImage(idImage));
        }
        return null;
    }

    /** Reçoit un chunk depuis le serveur. Assemble les chunks reçus en une image. */
    public static void onChunk(S2CImageChunk msg) {
        // At most 64 chunks per image, the same cap the sender applies.
        if (msg.total <= 0 || msg.total > 64) return; // sanity / DoS guard
        byte[][] buf = PENDING.computeIfAbsent(msg.imageId, k -> new byte[msg.total][]);
        // A buffer sized for a different total means two transfers disagree. Everything for this
        // id is dropped, so the next get() starts over.
        if (buf.length != msg.total) {
            // Cohérence cassée (deux tailles différentes pour la même image).
            // Reset complet : purge le buffer + re-autorise une nouvelle requête.
            PENDING.remove(msg.imageId);
            LAST_REQUEST.remove(msg.imageId);
            ATTEMPTS.remove(msg.imageId);
            return;
        }
        // An out-of-range index is ignored without a reset. A repeated index overwrites the
        // earlier chunk.
        if (msg.index < 0 || msg.index >= msg.total) return;
        buf[msg.index] = msg.data;
        // Vérifie que tous les chunks sont arrivés
        int totalSize = 0;
        for (byte[] b : buf) {
            // Assembly waits until every slot is filled, so chunks may arrive in any order.
            if (b == null) return;
            totalSize += b.length;
        }
        byte[] full = new byte[totalSize];
        int p = 0;
        for (byte[] b : buf) {
            System.arraycopy(b, 0, full, p, b.length);
            p += b.length;
        }
        // The pending buffer is removed before decoding, so a failed decode leaves nothing stale.
        PENDING.remove(msg.imageId);
        register(msg.imageId, full);
    }

    private static void register(long id, byte[] pngBytes) {
        try (ByteArrayInputStream bin = new ByteArrayInputStream(pngBytes)) {
            NativeImage img = NativeImage.read(bin);
            DynamicTexture tex = new DynamicTexture(img);
            // ResourceLocation unique par id d'image
            ResourceLocation rl = ResourceLocation.fromNamespaceAndPath("rphone", "chat_image/" + id);
            Minecraft.getInstance().getTextureManager().register(rl, tex);
            CACHE.put(id, new Entry(rl, img.getWidth(), img.getHeight()));
        } catch (Exception ioe) {
            // PNG invalide (corruption réseau, envoi tronqué) : on garde les compteurs
            // pour que le prochain appel de get() ré-essaie après le délai, dans la limite
            // de MAX_ATTEMPTS.
            LAST_REQUEST.put(id, System.currentTimeMillis());
        }
    }

    /** Envoie une capture choisie. {@code true} si l'upload a bien démarré. */
    public static boolean send(File file, String chatKey) {
        return send(file, chatKey, "");
    }

    /** Variante avec texte joint : la légende part avec le 1er chunk. */
    public static boolean send(File file, String chatKey, String caption) {
        try (FileInputStream in = new FileInputStream(file)) {
            NativeImage src = NativeImage.read(in);
            boolean ok = sendImage(src, chatKey, caption);
            // Closed only after sendImage returns, since the image is read while encoding.
            src.close();
            return ok;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Envoie une image déjà DÉCODÉE vers le chat : réduction si nécessaire (voir
     * {@link #encodeResized}), encodage PNG, puis découpage en chunks et envoi au serveur.
     *
     * <p>{@code true} si l'upload a démarré. {@code false} = l'image est trop grosse MÊME à
     * la plus basse résolution (ou dépasse 64 chunks) et n'a PAS été envoyée.
     */
    public static boolean sendImage(NativeImage src, String chatKey, String caption) {
        try {
            byte[] png = encodeResized(src);
            if (png == null) return false;
            // nanoTime serves as the upload id that tags every chunk of this image.
            long id = System.nanoTime();
            // ~20KB de payload par chunk.
            int chunkSize = 20_000;
            // Ceiling division with at least one chunk: a 45,000-byte PNG gives 3 chunks, the last
            // holding 5,000 bytes. MAX_PNG (1,275,904 bytes) needs 64 chunks, exactly the cap.
            int total = Math.max(1, (png.length + chunkSize - 1) / chunkSize);

            if (total > 64) return false;
            for (int i = 0; i < total; i++) {
                int from = i * chunkSize;
                int len = Math.min(chunkSize, png.length - from);
                byte[] data = new byte[len];
                System.arraycopy(png, from, data, 0, len);
                // La légende ne part qu'avec le chunk 0.
                Net.toServer(new C2SImageChunk(chatKey, id, i, total, data,
                    i == 0 ? caption : ""));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Si {@code src} dépasse {@code IMAGE_MAX_WIDTH}, la réduit (ratio conservé). Si son
     * PNG résultant dépasse encore {@link #MAX_PNG}, ré-encode à résolution décroissante
     * jusqu'à ce qu'il tienne ; {@code null} sinon. */
    private static byte[] encodeResized(NativeImage src) throws Exception {
        int maxW = RpConfig.IMAGE_MAX_WIDTH.get();
        int w = src.getWidth(), h = src.getHeight();
        int longest = Math.max(w, h);
        // An image within the width limit is sent unscaled when its PNG already fits.
        if (longest <= maxW) {
            // Pas besoin de scaler ; encode direct, mais si > MAX_PNG on va quand même
            // tomber dans la boucle de réduction.
            byte[] pass = src.asByteArray();
            if (pass.length <= MAX_PNG) return pass;
            // Force la réduction par défaut à la résolution cible initiale.
            longest = maxW;
        }
        // Boucle de réduction progressive : commence à la résolution cible, puis −25 % à
        // chaque tentative (6 au plus, jamais sous 64 px). Si rien ne tient, on rend null.
        int targetW = maxW;
        for (int attempt = 0; attempt < 6; attempt++) {
            int use = Math.max(64, targetW);
            // Scales the longest side to use while keeping the ratio: 1920×1080 with a target of
            // 1024 gives 1024×576.
            int dw = Math.max(1, src.getWidth() * use / longest);
            int dh = Math.max(1, src.getHeight() * use / longest);
            NativeImage dst = new NativeImage(dw, dh, false);
            src.resizeSubRectTo(0, 0, src.getWidth(), src.getHeight(), dst);
            byte[] png = dst.asByteArray();
            dst.close();
            if (png.length <= MAX_PNG) return png;
            // Starting from 1024, the targets are 1024, 768, 576, 432, 324 and 243. The loop ends
            // after 6 attempts or once the target drops below 64.
            targetW = targetW * 3 / 4; // −25 % par itération
            if (targetW < 64) break;
        }
        return null;
    }

    /** Libère toutes les textures actuellement en cache et réinitialise l'état. */
    public static void clear() {
        Minecraft mc = Minecraft.getInstance();
        // Released first, because clearing the map does not go through removeEldestEntry.
        for (Entry e : CACHE.values()) mc.getTextureManager().release(e.texture());
        CACHE.clear();
        PENDING.clear();
        LAST_REQUEST.clear();
        ATTEMPTS.clear();
    }
}
