package fr.zenvozo.rphone.client;

import fr.zenvozo.rphone.net.C2SHeadPixels;
import fr.zenvozo.rphone.net.Net;

/**
 * Lit la tête du skin local et l'envoie au serveur.
 */
public final class SkinHeadReader {

    /**
     * Last head sent by sendIfChanged. Null makes the next comparison always differ.
     */
    private static byte[] lastSent = null;

    private SkinHeadReader() {}

    /** Envoie les pixels de la tête du skin avec l'UUID de profil donné. */
    public static void sendFor(java.util.UUID profile) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.player == null) return;
        net.minecraft.resources.ResourceLocation skin =
                mc.player.getSkin().texture();
        if (skinParDefaut(skin)) return;
        byte[] head = read(mc, skin);
        // Always sends without comparing to lastSent, and leaves lastSent unchanged.
        if (head != null) Net.toServer(new C2SHeadPixels(head, profile));
    }

    /** À appeler quand le skin change : la prochaine
     *  lecture renvoie forcément les pixels, même si l'image semble identique. */
    public static void forget() { lastSent = null; }

    /** Skin par défaut (Steve/Alex fournis par le jeu) : namespace « minecraft ».
     *  Rien à lire. */
    private static boolean skinParDefaut(net.minecraft.resources.ResourceLocation skin) {
        return skin == null || "minecraft".equals(skin.getNamespace());
    }

    /** Ré-envoie au serveur si la tête a changé. */
    public static void sendIfChanged(net.minecraft.client.Minecraft mc) {
        if (mc.player == null) return;
        net.minecraft.resources.ResourceLocation skin = mc.player.getSkin().texture();
        if (skinParDefaut(skin)) return;
        byte[] head = read(mc, skin);
        if (head == null || java.util.Arrays.equals(head, lastSent)) return;
        lastSent = head;
        Net.toServer(new C2SHeadPixels(head));
    }

    /** Lit les 8×8 pixels de la tête (face avant + calque chapeau) → RGBA. */
    public static byte[] read(net.minecraft.client.Minecraft mc,
            net.minecraft.resources.ResourceLocation skin) {
        try {
            net.minecraft.client.renderer.texture.AbstractTexture tex =
                    mc.getTextureManager().getTexture(skin);
            if (tex == null) return null;
            // The GL readback below needs the render thread.
            com.mojang.blaze3d.systems.RenderSystem.assertOnRenderThread();
            com.mojang.blaze3d.systems.RenderSystem.bindTexture(tex.getId());
            int w = org.lwjgl.opengl.GL11.glGetTexLevelParameteri(
                    org.lwjgl.opengl.GL11.GL_TEXTURE_2D, 0,
                    org.lwjgl.opengl.GL11.GL_TEXTURE_WIDTH);
            int h = org.lwjgl.opengl.GL11.glGetTexLevelParameteri(
                    org.lwjgl.opengl.GL11.GL_TEXTURE_2D, 0,
                    org.lwjgl.opengl.GL11.GL_TEXTURE_HEIGHT);
            // Below 64×32 the face (x 8–15) and hat layer (x 40–47) on rows 8–15 would not fit.
            if (w < 64 || h < 32) return null;
            java.nio.ByteBuffer buf = org.lwjgl.BufferUtils.createByteBuffer(w * h * 4);
            org.lwjgl.opengl.GL11.glGetTexImage(org.lwjgl.opengl.GL11.GL_TEXTURE_2D, 0,
                    org.lwjgl.opengl.GL11.GL_RGBA, org.lwjgl.opengl.GL11.GL_UNSIGNED_BYTE, buf);
            // 8 × 8 pixels × 4 bytes = 256 bytes.
            byte[] out = new byte[8 * 8 * 4];
            for (int y = 0; y < 8; y++)
                for (int x = 0; x < 8; x++) {
                    // For a 64-wide skin, output pixel (0,0) reads face index (8×64+8)×4 = 2080
                    // and hat index (8×64+40)×4 = 2208.
                    int f = ((8 + y) * w + (8 + x)) * 4;   // face
                    int o = ((8 + y) * w + (40 + x)) * 4;   // calque chapeau
                    int i = (y * 8 + x) * 4;
                    int alpha = buf.get(o + 3) & 0xFF;
                    // A hat pixel with alpha above 20 replaces the face pixel. Output alpha is
                    // always fully opaque.
                    if (alpha > 20) {
                        out[i]     = buf.get(o);
                        out[i + 1] = buf.get(o + 1);
                        out[i + 2] = buf.get(o + 2);
                        out[i + 3] = (byte) 0xFF;
                    } else {
                        out[i]     = buf.get(f);
                        out[i + 1] = buf.get(f + 1);
                        out[i + 2] = buf.get(f + 2);
                        out[i + 3] = (byte) 0xFF;
                    }
                }
            return out;
        } catch (Exception e) {
            return null;
        }
    }
}
