package fr.zenvozo.rphone.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.FileInputStream;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Portraits de personnages, un PNG par personnage dans le dossier
 * config/rphone/tetes/, au nom du personnage.
 *
 * La cle normalisee (casse, accents, ponctuation ignores) est le seul lien
 * entre le contact et son PNG.
 *
 * Repli : resources du mod (assets/rphone/textures/head/<cle>.png).
 */
public final class CharacterHeads {

    private CharacterHeads() {}

    /**
     * Key to a texture registered from a PNG in the folder; filled once per load.
     */
    private static final Map<String, ResourceLocation> DOSSIER = new HashMap<>();
    /**
     * Memoises every lookup, misses included (null value), so the folder and resources are queried
     * once per key.
     */
    private static final Map<String, ResourceLocation> CACHE = new HashMap<>();
    private static boolean charge = false;

    /** Cle de rapprochement : sans accents, en minuscules, lettres et chiffres seulement. */
    public static String cle(String nom) {
        if (nom == null) return "";
        String sansAccent = Normalizer.normalize(nom, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return sansAccent.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
    }

    private static void chargerDossier() {
        if (charge) return;
        // Set before the scan so a missing or empty folder is not rescanned on every call;
        // rafraichir resets it.
        charge = true;
        File dir = new File(Minecraft.getInstance().gameDirectory,
                "config/rphone/tetes");
        if (!dir.isDirectory()) {
            // Created so portraits can be dropped in, but nothing is loaded until rafraichir runs.
            dir.mkdirs();
            return;
        }
        File[] fichiers = dir.listFiles((d, n) ->
                n.toLowerCase(Locale.ROOT).endsWith(".png"));
        if (fichiers == null) return;
        for (File f : fichiers) {
            try (FileInputStream in = new FileInputStream(f)) {
                NativeImage image = NativeImage.read(in);
                ResourceLocation loc = ResourceLocation.fromNamespaceAndPath(
                        "rphone", "head_perso/" + cle(f.getName().replaceAll("(?i)\\.png$", "")));
                Minecraft.getInstance().getTextureManager()
                        .register(loc, new DynamicTexture(image));
                // If two files normalise to the same key, the last one listed wins.
                DOSSIER.put(cle(f.getName().replaceAll("(?i)\\.png$", "")), loc);
            } catch (Exception ignored) {
                // PNG illisible : on ignore, le contact aura une autre tete
            }
        }
    }

    public static ResourceLocation pour(String nomDuPersonnage) {
        String cle = cle(nomDuPersonnage);
        if (cle.isEmpty()) return null;
        // containsKey, not get, so a cached null returns here without rescanning.
        if (CACHE.containsKey(cle)) return CACHE.get(cle);
        chargerDossier();

        ResourceLocation trouve = DOSSIER.get(cle);
        if (trouve == null) {
            // Repli : portrait embarque dans les ressources du mod.
            ResourceLocation embarquee = ResourceLocation.fromNamespaceAndPath(
                    "rphone", "textures/head/" + cle + ".png");
            if (Minecraft.getInstance().getResourceManager()
                    .getResource(embarquee).isPresent()) trouve = embarquee;
        }

        CACHE.put(cle, trouve); // null = rien trouve, memorise aussi
        return trouve;
    }

    /** Remet le cache a zero : les PNG seront a nouveau lus. */
    public static void rafraichir() {
        // Textures are released before the maps are cleared, so the next load can register the
        // same locations again.
        for (ResourceLocation loc : DOSSIER.values()) {
            Minecraft.getInstance().getTextureManager().release(loc);
        }
        DOSSIER.clear();
        CACHE.clear();
        charge = false;
    }
}
