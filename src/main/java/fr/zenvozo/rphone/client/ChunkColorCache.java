package fr.zenvozo.rphone.client;

import fr.zenvozo.rphone.RPhone;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.ChunkPos;

/**
 * Cache client de la carte "GPS" : la couleur et la hauteur de surface par
 * chunk (16x16).
 *
 *  - un fichier par monde (ou serveur) et par dimension :
 *    config/rphone/cartes/<id>.v2.bin ;
 *  - format binaire compresse : int nombre de chunks, puis long position +
 *    256 int par chunk ;
 *  - limite 45000 chunks ; au-dela, les 10 % les plus eloignes du joueur
 *    sont expulses ;
 *  - sauvegarde asynchrone (au plus toutes les 30 s si ca a change).
 */
public final class ChunkColorCache {

    /**
     * Deplace le contenu du dossier {@code old} dans {@code target} (sans
     * ecraser les fichiers existants), puis tente de supprimer {@code old}.
     */
    static void migrate(File old, File target) {
        if (!old.isDirectory()) return;
        File[] files = old.listFiles();
        if (files == null) return;
        if (!target.isDirectory() && !target.mkdirs()) return;
        for (File f : files) {
            File to = new File(target, f.getName());
            // The renameTo result is ignored: a file that cannot move stays in old, so old stays
            // non-empty and is not deleted.
            if (!to.exists()) f.renameTo(to);
        }
        old.delete(); // ne reussit que si le dossier est vide
    }

    private ChunkColorCache() {}

    /** position de chunk (ChunkPos.asLong) -> 256 valeurs (XZ local, idx = z*16+x). */
    private static final Map<Long, int[]> COLORS = new HashMap<>();
    /** position de chunk -> instant du dernier scan complet. */
    private static final Map<Long, Long> SCANNED = new HashMap<>();

    /** Au-dela : les 10 % de chunks les plus eloignes sont expulses. */
    private static final int MAX_CHUNKS = 45000;

    private static String currentId = null;
    /**
     * Volatile because the load and save threads set these flags while the client thread reads
     * them.
     */
    private static volatile boolean dirty = false;
    private static long lastSave = 0L;
    private static volatile boolean saving = false;
    private static volatile boolean loading = false;
    /** Deconnexion survenue pendant un chargement : traitee a la fin de celui-ci. */
    private static boolean disconnectPending = false;

    /** Dernier centre connu (joueur) : sert de repere pour evincer les plus eloignes. */
    private static int centerChunkX = 0;
    /**
     * Kept between prunes so eviction still has a centre when no player exists.
     */
    private static int centerChunkZ = 0;

    /**
     * Cle de carte : "sp_<nom du monde>" en solo, "mp_<adresse>" sur un
     * serveur, "lan" sinon, suivie de la dimension.
     */
    private static String worldId() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return null;
        String world;
        if (mc.getSingleplayerServer() != null) {
            world = "sp_" + mc.getSingleplayerServer().getWorldData().getLevelName();
        } else if (mc.getCurrentServer() != null) {
            world = "mp_" + mc.getCurrentServer().ip;
        } else {
            world = "lan"; // ni solo ni serveur connu
        }
        String dim = mc.level.dimension().location().toString().replace(':', '_');
        // Example: world "My World" in minecraft:overworld gives
        // "sp_my_world_minecraft_overworld".
        return (world + "_" + dim).replaceAll("[^a-zA-Z0-9._-]", "_").toLowerCase(Locale.ROOT);
    }

    /**
     * Charge la carte du monde courant quand celui-ci change. La lecture du
     * fichier gzip se fait dans un thread en arriere-plan.
     */
    public static void ensureLoaded() {
        String id = worldId();
        // A world change seen while a load runs is skipped; it is picked up by a later call once
        // loading is false.
        if (id == null || id.equals(currentId) || loading) return;
        // Cleared and currentId set before the thread starts, so a stale load is rejected by the
        // id check at merge time.
        COLORS.clear();
        SCANNED.clear();
        currentId = id;
        File file = file(id);
        if (!file.isFile()) {
            // Tolere un fichier dont le nom contient des espaces ou des majuscules.
            File dir = file.getParentFile();
            File[] candidates = dir == null ? null : dir.listFiles();
            if (candidates != null) {
                for (File candidate : candidates) {
                    String normalized = candidate.getName().replace(' ', '_').toLowerCase(Locale.ROOT);
                    if (normalized.equals(file.getName())) {
                        if (!candidate.renameTo(file)) file = candidate; // renommage impossible : lecture sur place
                        break;
                    }
                }
            }
        }
        if (!file.isFile()) {
            RPhone.LOGGER.info("[RPhone] GPS : aucune carte pre-generee ({})", file.getAbsolutePath());
            return;
        }
        RPhone.LOGGER.info("[RPhone] GPS : chargement de la carte {}", file.getAbsolutePath());

        File source = file;
        loading = true;
        Thread t = new Thread(() -> {
            Map<Long, int[]> loaded = new HashMap<>();
            try (DataInputStream in = new DataInputStream(
                    new GZIPInputStream(new FileInputStream(source)))) {
                int count = in.readInt();
                // At most MAX_CHUNKS entries are read; any beyond are left unread.
                for (int i = 0; i < count && i < MAX_CHUNKS; i++) {
                    long pos = in.readLong();
                    int[] colors = new int[256];
                    for (int j = 0; j < 256; j++) colors[j] = in.readInt();
                    loaded.put(pos, colors);
                }
            } catch (Exception ignored) {
                // Any failure, including a truncated file, discards everything already read rather
                // than keeping part of it.
                loaded.clear(); // format inconnu / corrompu : on repart propre
            }
            RPhone.LOGGER.info("[RPhone] GPS : {} chunks charges pour {}", loaded.size(), id);
            // Fusion sur le thread client.
            Minecraft.getInstance().execute(() -> {
                if (id.equals(currentId)) { // pas de changement de monde pendant la lecture
                    // Marques comme scannes il y a 55 s : ils seront rafraichis plus tot que des chunks neufs.
                    long old = System.currentTimeMillis() - 55000L;
                    for (Map.Entry<Long, int[]> e : loaded.entrySet()) {
                        if (COLORS.size() >= MAX_CHUNKS) break;
                        if (COLORS.putIfAbsent(e.getKey(), e.getValue()) == null) SCANNED.put(e.getKey(), old);
                    }
                }
                // Cleared even when the result was discarded, otherwise ensureLoaded and
                // saveIfDirty would stay blocked.
                loading = false;
                if (disconnectPending) {
                    disconnectPending = false;
                    onDisconnect();
                }
            });
        }, "RPhone-map-load");
        t.setDaemon(true);
        t.start();
    }

    private static File file(String id) {
        File dir = new File(Minecraft.getInstance().gameDirectory, "config/rphone/cartes");
        // Migration depuis l'ancien emplacement (dossier rphone_maps).
        migrate(new File(Minecraft.getInstance().gameDirectory, "rphone_maps"), dir);
        if (!dir.isDirectory()) dir.mkdirs();
        return new File(dir, id + ".v2.bin");
    }

    /**
     * Vrai si le chunk a ete scanne il y a moins de {@code maxAgeMs}.
     */
    public static boolean isFresh(int chunkX, int chunkZ, long maxAgeMs) {
        // Chunks built only through put() have no scan time and are never fresh.
        Long time = SCANNED.get(ChunkPos.asLong(chunkX, chunkZ));
        return time != null && System.currentTimeMillis() - time < maxAgeMs;
    }

    /** Un chunk complet scanne. */
    public static void putChunk(long pos, int[] colors) {
        // Replacing an existing chunk does not grow the map, so it never triggers a prune.
        if (COLORS.size() >= MAX_CHUNKS && !COLORS.containsKey(pos)) pruneFarthest();
        COLORS.put(pos, colors);
        SCANNED.put(pos, System.currentTimeMillis());
        dirty = true;
    }

    public static void put(int worldX, int worldZ, int color) {
        long pos = ChunkPos.asLong(worldX >> 4, worldZ >> 4);
        int[] colors = COLORS.get(pos);
        if (colors == null) {
            if (COLORS.size() >= MAX_CHUNKS) pruneFarthest();
            colors = new int[256];
            COLORS.put(pos, colors);
        }
        // The & 15 mask and >> 4 shift both work on negative coordinates. Example: worldX = -1,
        // worldZ = 17 gives chunk (-1, 1), cell (1 << 4) | 15 = 31.
        colors[(worldZ & 15) << 4 | (worldX & 15)] = color;
        dirty = true;
    }

    /**
     * Expulse les 10 % de chunks les plus eloignes du joueur (ou du dernier
     * centre connu s'il n'y a pas de joueur).
     */
    private static void pruneFarthest() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            centerChunkX = mc.player.getBlockX() >> 4;
            centerChunkZ = mc.player.getBlockZ() >> 4;
        }
        List<Long> keys = new ArrayList<>(COLORS.keySet());
        keys.sort((a, b) -> Long.compare(distance(b), distance(a))); // decroissant : les plus loin en tete
        // At 45000 chunks this removes 4500; at least one entry always goes.
        int remove = Math.max(1, keys.size() / 10);
        for (int i = 0; i < remove; i++) {
            COLORS.remove(keys.get(i));
            SCANNED.remove(keys.get(i));
        }
    }

    /** Distance carree (en chunks) entre {@code pos} et le centre connu. */
    private static long distance(long pos) {
        long dx = ChunkPos.getX(pos) - centerChunkX;
        long dz = ChunkPos.getZ(pos) - centerChunkZ;
        // Computed in long so large chunk offsets cannot overflow when squared.
        return dx * dx + dz * dz;
    }

    /** 0 = inconnu, sinon valeur brute (hauteur dans l'octet haut, couleur RGB). */
    public static int get(int worldX, int worldZ) {
        int[] colors = COLORS.get(ChunkPos.asLong(worldX >> 4, worldZ >> 4));
        // 0 also covers cells never written in a chunk created by put().
        return colors == null ? 0 : colors[(worldZ & 15) << 4 | (worldX & 15)];
    }

    /** Part couleur d'un raw (alpha remis a opaque). */
    public static int color(int raw) {
        // Raw 0 stays 0 (fully transparent) so unknown cells are not drawn as opaque black.
        return raw == 0 ? 0 : 0xFF000000 | (raw & 0xFFFFFF);
    }

    /** Part hauteur d'un raw (0..255, 2 blocs par unite) reconvertie en Y absolu. */
    public static int heightY(int raw) {
        // Example: height byte 100 gives 100 * 2 - 64 = 136; the range is -64 to 446.
        return ((raw >>> 24) & 0xFF) * 2 - 64;
    }

    /** Hauteur Y absolue -> octet du raw (compression 2 blocs). */
    public static int packHeight(int y) {
        // Example: y = 319 gives 383 / 2 = 191; odd heights round down, and anything outside the
        // byte range is clamped to 0..255.
        return Math.max(0, Math.min(255, (y + 64) / 2));
    }

    /** Sauvegarde en asynchrone si la carte a change (au plus toutes les 30 s). */
    public static void saveIfDirty() {
        if (!dirty || currentId == null || saving || loading) return;
        long now = System.currentTimeMillis();
        if (now - lastSave < 30_000L) return;
        // Set before the thread starts, so a write taking longer still counts from this moment.
        lastSave = now;
        // Cleared before writing: changes made during the write set it again and are saved next
        // time.
        dirty = false;
        saving = true;
        String id = currentId;
        // Copie de la table : le thread de sauvegarde ne parcourt pas COLORS directement.
        Map<Long, int[]> snapshot = new HashMap<>(COLORS);
        Thread t = new Thread(() -> {
            try (DataOutputStream out = new DataOutputStream(
                    new GZIPOutputStream(new FileOutputStream(file(id))))) {
                out.writeInt(snapshot.size());
                for (Map.Entry<Long, int[]> entry : snapshot.entrySet()) {
                    out.writeLong(entry.getKey());
                    for (int color : entry.getValue()) out.writeInt(color);
                }
            } catch (Exception ignored) {
                // erreur d'ecriture ignoree : la carte reste en memoire
            }
            saving = false;
        }, "RPhone-map-save");
        t.setDaemon(true);
        t.start();
    }

    /** Deconnexion : sauvegarde finale, oubli du monde. */
    public static void onDisconnect() {
        // A disconnect during a load is handled once the load has been merged.
        if (loading) {
            disconnectPending = true;
            return;
        }
        // Zeroing lastSave bypasses the 30 s limit; a running save is awaited first.
        while (saving) Thread.onSpinWait();
        lastSave = 0L;
        saveIfDirty();
        // Cleared after saveIfDirty has captured the id, so the final save still targets the world
        // being left.
        currentId = null;
    }
}
