package fr.zenvozo.portailschoix.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** Texte qui s'adapte à une largeur : trop long, il rétrécit (jusqu'à un
 *  seuil lisible) puis est tronqué si besoin. */
final class Texte {

    private Texte() {
    }

    static void ecrire(GuiGraphics g, Font f, String s, int x, int y, int largeur, int couleur,
                       boolean ombre) {
        int lg = f.width(s);
        if (lg <= largeur) {
            g.drawString(f, s, x, y, couleur, ombre);
            return;
        }
        // The scale never goes below 0.6. For example, 200 px of text in 100 px gives k = 0.6; 120
        // px still overflows, so the text is cut to what fits in 100 / 0.6 ≈ 166 unscaled px.
        float k = Math.max(0.6f, (float) largeur / lg);
        if (lg * k > largeur) s = f.plainSubstrByWidth(s, (int) (largeur / k));
        g.pose().pushPose();
        // Centres the shrunken text on the 8-px line: at k = 0.6 it moves down 1.6 px.
        g.pose().translate(x, y + (8 - 8 * k) / 2f, 0);
        g.pose().scale(k, k, 1);
        g.drawString(f, s, 0, 0, couleur, ombre);
        g.pose().popPose();
    }

    /** Titre centré, adapté comme {@link #ecrire}. */
    static void centrer(GuiGraphics g, Font f, String s, int cx, int y, int largeur, int couleur) {
        int lg = Math.min(f.width(s), largeur);
        // Centres on the width ecrire will actually draw: the full width when it fits, otherwise
        // largeur, since ecrire shrinks and if needed cuts the text to that width.
        ecrire(g, f, s, cx - lg / 2, y, largeur, couleur, true);
    }
}
