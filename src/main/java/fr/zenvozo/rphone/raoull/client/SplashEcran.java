/*
 * Keeps up to three recent screen hits in a rotating set of slots, each with a start time and
 * three floats, and draws them as one full-screen quad using a shader supplied through shader().
 * recevoir fills the next slot and plays two sounds. actif reports whether any slot is under 4 s
 * old. dessiner passes each slot's elapsed seconds, or −1, with its floats to uniforms Coup0 to
 * Coup2, plus ScreenSize. Until a shader is supplied, or after any failure clears it, dessiner
 * does nothing.
 */
package fr.zenvozo.rphone.raoull.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import fr.zenvozo.rphone.RPhone;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Overlay plein écran des éclaboussures sur l'écran, dessiné par un shader.
 * Garde les 3 derniers coups reçus par {@link #recevoir}, chacun actif 4 s.
 */
public final class SplashEcran {

    private static final long DUREE_MS = 4000L;
    private static ShaderInstance shader;

    /**
     * −1 marks a slot that has never been used.
     */
    private static final long[] DEBUT = {-1L, -1L, -1L};
    private static final float[][] COUPS = new float[3][3]; // graine, cx, cy
    private static int prochain;

    private SplashEcran() {}

    public static void shader(final ShaderInstance s) {
        shader = s;
    }

    /** Enregistre un nouveau coup dans le prochain emplacement libre et joue le son. */
    public static void recevoir(final float graine, final float cx, final float cy) {
        DEBUT[prochain] = Util.getMillis();
        COUPS[prochain][0] = graine;
        COUPS[prochain][1] = cx;
        COUPS[prochain][2] = cy;
        // Slots rotate, so a fourth hit overwrites the oldest.
        prochain = (prochain + 1) % 3;
        final Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.playNotifySound(SoundEvents.SLIME_BLOCK_FALL, SoundSource.PLAYERS, 1.0F, 0.7F);
            mc.player.playNotifySound(SoundEvents.HONEY_BLOCK_FALL, SoundSource.PLAYERS, 0.9F, 0.6F);
        }
    }

    public static boolean actif() {
        final long maintenant = Util.getMillis();
        for (final long d : DEBUT) {
            // Empty slots (−1) are ignored. A slot counts as active for under 4000 ms.
            if (d >= 0 && maintenant - d < DUREE_MS) return true;
        }
        return false;
    }

    public static void dessiner() {
        if (shader == null || !actif()) return;
        final Minecraft mc = Minecraft.getInstance();
        final RenderTarget cible = mc.getMainRenderTarget();
        final long maintenant = Util.getMillis();
        try {
            shader.safeGetUniform("ScreenSize").set(cible.width, cible.height);
            for (int i = 0; i < 3; i++) {
                // Elapsed time in seconds. For example, a hit 1500 ms ago gives 1.5, while empty
                // slots and slots over 4 s give −1.
                float t = DEBUT[i] < 0 ? -1.0F : (maintenant - DEBUT[i]) / 1000.0F;
                if (t > 4.0F) t = -1.0F;
                shader.safeGetUniform("Coup" + i).set(t, COUPS[i][0], COUPS[i][1], COUPS[i][2]);
            }
            // Depth testing and writing are off so the overlay covers the whole scene. They are
            // restored after the draw.
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShader(() -> shader);
            final BufferBuilder b = Tesselator.getInstance().begin(
                    VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION);
            // A single quad with corners at −1 and 1 on x and y, using position only.
            b.addVertex(-1.0F, -1.0F, 0.0F);
            b.addVertex(1.0F, -1.0F, 0.0F);
            b.addVertex(1.0F, 1.0F, 0.0F);
            b.addVertex(-1.0F, 1.0F, 0.0F);
            BufferUploader.drawWithShader(b.buildOrThrow());
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
        } catch (final Throwable t) {
            // After logging, the shader is dropped, so later frames return at the null check
            // instead of failing again.
            RPhone.LOGGER.warn("[RPhone] Splash a l'ecran impossible : {}", t.toString());
            shader = null;
        }
    }
}
