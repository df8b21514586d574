package fr.zenvozo.rphone.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/** Cache client des têtes (textures dynamiques 8x8) des contacts, indexées par UUID joueur. */
public final class ProfileHeads {

    private record Entry(ResourceLocation location, byte[] bytes) {}

    private static final Map<UUID, Entry> TEXTURES = new HashMap<>();

    private ProfileHeads() {}

    /** Met à jour la texture de la tête d'un joueur depuis 256 octets RGBA 8x8. */
    public static void update(UUID id, byte[] head) {
        // 8 x 8 pixels x 4 bytes = 256. Any other size is ignored and the previous texture stays.
        if (head == null || head.length != 256) return;
        Entry old = TEXTURES.get(id);
        // Identical bytes skip creating and registering a new texture.
        if (old != null && Arrays.equals(old.bytes(), head)) return; // inchangé
        NativeImage img = new NativeImage(8, 8, false);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                int i = (y * 8 + x) * 4;
                int r = head[i] & 0xFF, g = head[i + 1] & 0xFF, b = head[i + 2] & 0xFF, a = head[i + 3] & 0xFF;
                // setPixelRGBA takes the int packed as ABGR, so an opaque red pixel (FF,00,00,FF)
                // becomes 0xFF0000FF.
                img.setPixelRGBA(x, y, (a << 24) | (b << 16) | (g << 8) | r);
            }
        }
        ResourceLocation loc = ResourceLocation.fromNamespaceAndPath("rphone",
                "profile_head/" + id.toString().replace("-", ""));
        // The location is fixed per player, so a new texture for that player is registered under
        // the same name.
        Minecraft.getInstance().getTextureManager().register(loc, new DynamicTexture(img));
        // Stores a copy, so later changes to the caller's array cannot affect the equality check.
        TEXTURES.put(id, new Entry(loc, head.clone()));
    }

    /** Texture de la tête de ce joueur, ou null si pas encore reçue. */
    public static ResourceLocation get(UUID id) {
        Entry e = TEXTURES.get(id);
        return e == null ? null : e.location();
    }

    /** Libère les textures. */
    public static void clear() {
        for (Entry e : TEXTURES.values()) Minecraft.getInstance().getTextureManager().release(e.location());
        TEXTURES.clear();
    }
}
