/*
 * Draws the strike's screen overlay from the current strike's elapsed time in ticks. During the
 * cinematic it paints black bands at the top and bottom, a fading chapter title from titre and
 * debutTitre in the lower band, and a skip hint. The impact countdown shows whether or not the
 * cinematic runs. Outside the cinematic, a short red impact label replaces the countdown after
 * tick 326.
 */
package fr.zenvozo.frappealien.client;

import com.mojang.blaze3d.systems.RenderSystem;

import fr.zenvozo.frappealien.client.cine.Cinematique;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class Hud {
    private Hud() {
    }

    /** Instants de début des titres, en ticks. */
    private static final int[] BORNES = {0, 50, 64, 104, 196, 246, 262, 326, 426};

    /**
     * Maps elapsed ticks to a translation key, or to null for gaps without a title; for example
     * t=150 falls in the 146–196 gap and shows nothing.
     */
    private static String titre(double t) {
        if (t < 20) {
            return "frappealien.titre.verrou";
        }
        if (t < 50) {
            return null;
        }
        if (t < 64) {
            return "frappealien.titre.arrivee";
        }
        if (t < 104) {
            return "frappealien.titre.espace";
        }
        if (t < 146) {
            return "frappealien.titre.vaisseau";
        }
        if (t < 196) {
            return null;
        }
        if (t < 246) {
            return "frappealien.titre.charge";
        }
        if (t < 262) {
            return "frappealien.titre.feu";
        }
        if (t < 306) {
            return "frappealien.titre.terre";
        }
        if (t < 326) {
            return null;
        }
        if (t < 366) {
            return "frappealien.titre.impact";
        }
        if (t < 426) {
            return null;
        }
        return "frappealien.titre.fin";
    }

    /** Début du titre courant à {@code t} (pour le fondu d'entrée). */
    private static double debutTitre(double t) {
        // Keeps the last bound not above t, so t=70 gives 64 and the title fades in from there.
        double d = 0;
        for (int b : BORNES) {
            if (t >= b) d = b;
        }
        return d;
    }

    public static void dessiner(GuiGraphics g, float partial) {
        FrappeClient f = FrappeClient.principale();
        if (f == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        double t = f.t(partial);
        // 496 is also the duration given to the cinematic in FrappeClient.demarrer.
        if (t < 0 || t > 496) {
            return;
        }
        int w = g.guiWidth(), h = g.guiHeight();
        Font font = mc.font;

        boolean cine = Cinematique.enCours();
        RenderSystem.enableBlend();
        if (cine) {
            // Each band is 11% of the GUI height, e.g. 26 px for a height of 240.
            int bande = Math.round(h * 0.11f);
            g.fill(0, 0, w, bande, 0xFF000000);
            g.fill(0, h - bande, w, h, 0xFF000000);
            String cle = titre(t);
            if (cle != null) {
                // Fades in over 8 ticks from the title's start: t=70 gives alpha 0.75 and a=191,
                // which is packed as the top byte of the ARGB colour.
                float alpha = (float) Mth.clamp((t - debutTitre(t)) / 8.0, 0, 1);
                int a = Math.round(alpha * 255);
                if (a > 8) {
                    Component txt = Component.translatable(cle);
                    // Titre agrandi, dans la bande noire du bas.
                    g.pose().pushPose();
                    g.pose().translate(18, h - bande + (bande - 18) / 2f, 0);
                    g.pose().scale(2f, 2f, 1f);
                    g.drawString(font, txt, 1, 1, (a << 24) | 0x0A2A12, false);
                    g.drawString(font, txt, 0, 0, (a << 24) | 0x9CFFB0, false);
                    g.pose().popPose();
                    // The width is doubled to match the 2× scale, so the underline spans the drawn
                    // title.
                    int larg = font.width(txt) * 2;
                    g.fill(18, h - bande + (bande - 18) / 2 + 20, 18 + larg,
                            h - bande + (bande - 18) / 2 + 21,
                            (a << 24) | 0x5FD37A);
                }
            }
            // « Passer » : discret, en bas à droite.
            String passer = Component.translatable("frappealien.passer").getString();
            g.drawString(font, passer, w - font.width(passer) - 10, h - 12, 0x80FFFFFF, false);
        }

        // Compte à rebours avant l'impact, centré.
        if (t >= 8 && t < 326) {
            // There are 20 ticks per second: t=126 leaves 10.0 s, shown as 10,0 with the French
            // decimal comma, and below 3 s the text turns red.
            double reste = (326 - t) / 20.0;
            String s = String.format(Locale.FRANCE, "IMPACT DANS %04.1f s", reste);
            int couleur = reste < 3 ? 0xFFFF6A5A : 0xFF9CFFB0;
            // Subtracting the full unscaled width centres the text, since it is drawn at twice
            // that width.
            int x = w / 2 - font.width(s);
            int y = cine ? (Math.round(h * 0.11f) / 2 - 8) : 8;
            g.pose().pushPose();
            g.pose().translate(x, y, 0);
            g.pose().scale(2f, 2f, 1f);
            g.drawString(font, s, 1, 1, 0xC0000000, false);
            g.drawString(font, s, 0, 0, couleur, false);
            g.pose().popPose();
        } else if (t >= 326 && t < 356 && !cine) {
            String s = Component.translatable("frappealien.titre.impact").getString();
            g.drawString(font, s, w / 2 - font.width(s) / 2, 10, 0xFFFF6A5A, true);
        }

    }
}
