/*
 * Loads effect images from assets/frappealien/textures/fx into mipmapped GL textures and caches
 * their ids by file name. A missing or unreadable file is stored as 0, so the failure is not
 * retried. toutOublier releases every real id and empties the cache; MoteurFx.recharger calls it.
 */
package fr.zenvozo.frappealien.client.fx;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.TextureUtil;

import fr.zenvozo.frappealien.FrappeAlien;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * Textures des effets, chargées une fois puis gardées en cache par nom de fichier.
 */
public final class TexturesFx {

    private static final Map<String, Integer> CHARGEES = new HashMap<>();

    private TexturesFx() {
    }

    /** Id de la texture d'{@code assets/frappealien/textures/fx/}, 0 si absente. */
    public static int id(String fichier) {
        Integer id = CHARGEES.get(fichier);
        if (id != null) {
            return id;
        }
        // A failed load also caches 0, so it is not attempted again until toutOublier.
        int tex = charger(fichier);
        CHARGEES.put(fichier, tex);
        return tex;
    }

    private static int charger(String fichier) {
        ResourceLocation loc = ResourceLocation.fromNamespaceAndPath("frappealien", "textures/fx/" + fichier);
        Optional<Resource> res = Minecraft.getInstance().getResourceManager().getResource(loc);
        if (res.isEmpty()) {
            FrappeAlien.LOGGER.info("Frappe Alien : pas de texture {}, le shader fera sans", fichier);
            return 0;
        }
        try (InputStream in = res.get().open()) {
            NativeImage image = NativeImage.read(in);
            int id = TextureUtil.generateTextureId();
            // Chaîne complète de mipmaps.
            int niveaux = 1 + (int) Math.floor(Math.log(Math.max(image.getWidth(), image.getHeight())) / Math.log(2));
            // Levels run until the larger side reaches 1: for 256x128 that is 1 + floor(log2 256)
            // = 9 levels. The texture is left bound on the active unit.
            GlStateManager._bindTexture(id);
            // The maximum mip level is niveaux - 1, and glGenerateMipmap then fills every level
            // above level 0 from the upload.
            TextureUtil.prepareImage(NativeImage.InternalGlFormat.RGBA, id, niveaux - 1, image.getWidth(), image.getHeight());
            image.upload(0, 0, 0, 0, 0, image.getWidth(), image.getHeight(), true, false, true, true);
            GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);
            FrappeAlien.LOGGER.info("Frappe Alien : texture {} chargee ({}x{})", fichier, image.getWidth(), image.getHeight());
            return id;
        } catch (Exception e) {
            FrappeAlien.LOGGER.warn("Frappe Alien : texture {} illisible ({})", fichier, e.toString());
            return 0;
        }
    }

    public static void toutOublier() {
        for (int id : CHARGEES.values()) {
            // Entries equal to 0 stand for files that never got a GL id, so nothing is released
            // for them.
            if (id != 0) {
                TextureUtil.releaseTextureId(id);
            }
        }
        CHARGEES.clear();
    }
}
