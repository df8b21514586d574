/*
 * Shows a client menu, built from a server message, that lists every Choix as a clickable button
 * grouped two per card. It also has buttons to turn the portal off, to toggle the overhead label
 * and to confirm a typed label. init computes the whole layout into fields and a list of hit
 * boxes. render repaints from those fields each frame, and mouseClicked and keyPressed read the
 * same list to decide what to send. Every action goes through envoyer, which packs the portal
 * origin, axis, chosen index, label flag and typed text into one packet.
 */
package fr.zenvozo.portailschoix.client;

import fr.zenvozo.portailschoix.Choix;
import fr.zenvozo.portailschoix.net.C2SChoix;
import fr.zenvozo.portailschoix.net.Net;
import fr.zenvozo.portailschoix.net.S2COuvrirMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Le menu des choix d'un portail. */
public class MenuChoixScreen extends Screen {

    private final S2COuvrirMenu m;
    /**
     * Starts from the server's flag, is flipped by the TEXTE button and is forced on by typing;
     * render reads it for the toggle label and envoyer sends it.
     */
    private boolean texte;
    private EditBox boxLibre;

    /**
     * Hit box with a half-open range, so two boxes sharing an edge never both claim a point; choix
     * holds either a Choix ordinal or one of the negative codes below.
     */
    private record Bouton(int x, int y, int w, int h, int choix) {
        boolean dedans(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    private final List<Bouton> boutons = new ArrayList<>();
    /**
     * Negative codes keep action buttons apart from ordinals, which start at 0; ETEINDRE goes to
     * the server as is, so -1 reaches the packet as the chosen index.
     */
    private static final int APPLIQUER = -3;
    private static final int TEXTE = -2;
    private static final int ETEINDRE = -1;
    /**
     * Layout values written by init and read by render, so render relies on init having run for
     * the current screen size.
     */
    private int px, py, pw, ph, btnW, btnH, rowH, carteW;

    public MenuChoixScreen(S2COuvrirMenu m) {
        super(Component.literal("Portail des choix"));
        this.m = m;
        this.texte = m.texte();
    }

    @Override
    protected void init() {
        boutons.clear();
        int nb = Choix.values().length;
        // Each card holds two choices and each row holds two cards; with 9 choices, paires is 5
        // and lignes is 3, and rounding up gives the odd leftovers a place.
        int paires = (nb + 1) / 2;
        int lignes = (paires + 1) / 2;

        // Fits the rows in the height left after 120 pixels of header and footer, kept between 18
        // and 28; a 240-pixel screen with 3 rows gives 40, clamped to 28, so btnH is 22.
        rowH = Mth.clamp((this.height - 120) / lignes, 18, 28);
        btnH = rowH - 6;
        // A 427-pixel-wide screen gives (357 / 4) - 12 = 77, inside the 72 to 112 range.
        btnW = Mth.clamp((this.width - 70) / 4 - 12, 72, 112);
        carteW = btnW * 2 + 22;
        // The frame is at least 380 wide; with btnW 77 the two cards need 376, so pw is 380 and
        // carteW grows from 176 to 178, leaving the extra width at the right of each card.
        pw = Math.max(carteW * 2 + 24, 380);
        // Les cartes suivent la largeur du cadre.
        carteW = (pw - 24) / 2;
        // 40 pixels of title band, the card rows, then 68 for the field row, the toggle row and
        // the footer line.
        ph = 40 + lignes * rowH + 68;
        px = (this.width - pw) / 2;
        // Keeps the top edge on screen when the frame is taller than the window.
        py = Math.max(4, (this.height - ph) / 2);

        for (int k = 0; k < paires; k++) {
            int col = k % 2, lig = k / 2;
            int cx = px + 8 + col * (carteW + 8);
            int cy = py + 38 + lig * rowH;
            int gauche = k * 2, droite = k * 2 + 1;
            boutons.add(new Bouton(cx + 3, cy + 3, btnW, btnH, gauche));
            // With an odd number of choices, the last card's empty right slot becomes a second
            // Éteindre button.
            if (droite < nb) boutons.add(new Bouton(cx + 3 + btnW + 16, cy + 3, btnW, btnH, droite));
            else boutons.add(new Bouton(cx + 3 + btnW + 16, cy + 3, btnW, btnH, ETEINDRE));
        }

        int by = py + ph - 38;
        boutons.add(new Bouton(px + 8, by, 128, 18, TEXTE));
        boutons.add(new Bouton(px + 142, by, 80, 18, ETEINDRE));

        // La ligne « Texte au-dessus » + bouton Valider.
        // Si l'écran est refait, on garde ce qui a été tapé.
        int ly = py + ph - 62;
        // init runs again on resize, so the typed text carries over; the first time, it comes from
        // the server message.
        String ancien = boxLibre == null ? m.libre() : boxLibre.getValue();
        boxLibre = new EditBox(font, px + 120, ly + 2, pw - 120 - 8 - 70, 14,
            Component.literal("Texte au-dessus"));
        boxLibre.setMaxLength(60);
        boxLibre.setValue(ancien);
        boxLibre.setHint(Component.literal("vide = le nom du choix")
            .withStyle(s -> s.withColor(0x6D7593)));
        // Taper du texte suppose qu'on le veut dans le cadre.
        boxLibre.setResponder(v -> { if (!v.isBlank()) texte = true; });
        addRenderableWidget(boxLibre);
        // Valider sits at the right end of the field row; the field stops 70 pixels short of the
        // frame's inner edge to leave it room.
        boutons.add(new Bouton(px + pw - 8 - 64, ly, 64, 18, APPLIQUER));
    }

    /**
     * Sends the given index with the current label flag and text; the screen stays open, so each
     * caller decides whether to close it.
     */
    private void envoyer(int choix) {
        Net.auServeur(new C2SChoix(m.origin(), m.axeZ(), choix, texte,
            boxLibre == null ? "" : boxLibre.getValue()));
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        this.renderTransparentBackground(g); // un voile : le monde reste visible
    }

    /** Dessine les vrais boutons (EditBox comprise) sans le flou de Minecraft. */
    private void dessinerWidgets(GuiGraphics g, int mx, int my, float pt) {
        for (var r : this.renderables) r.render(g, mx, my, pt);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        renderBackground(g, mx, my, pt);

        // Cadre à bordure qui tourne en couleurs.
        long t = System.currentTimeMillis();
        for (int i = 0; i < 4; i++) {
            // Each of the three outer bands takes a hue that moves one degree every 40 ms, offset
            // by 20 degrees per band, so the colours cycle every 14.4 seconds; the innermost fill
            // is the dark panel itself.
            int c = 0xFF000000 | Mth.hsvToRgb(((t / 40L + i * 20) % 360) / 360f, 0.6f, 1.0f);
            g.fill(px - 3 + i, py - 3 + i, px + pw + 3 - i, py + ph + 3 - i,
                i == 3 ? 0xF0141826 : c);
        }
        g.fill(px, py, px + pw, py + 30, 0xFF1F2438);

        // Titre avec les icônes du portail.
        ItemStack oeil = new ItemStack(Items.ENDER_EYE);
        g.renderItem(oeil, px + 8, py + 7);
        g.renderItem(oeil, px + pw - 24, py + 7);
        String titre = "PORTAIL DES CHOIX";
        g.drawCenteredString(font, Component.literal(titre).withStyle(s -> s.withBold(true)),
            px + pw / 2, py + 6, 0xFFFFD34D);
        Texte.centrer(g, font, "Choisis ce qui arrive quand on passe dedans",
            px + pw / 2, py + 18, pw - 60, 0xFFB8C0DA);

        // Des blocs par paires de choix, séparés par « ou ».
        int paires = (Choix.values().length + 1) / 2;
        for (int k = 0; k < paires; k++) {
            int col = k % 2, lig = k / 2;
            int cx = px + 8 + col * (carteW + 8);
            int cy = py + 38 + lig * rowH;
            g.fill(cx, cy, cx + carteW, cy + rowH - 1, 0xFF2A3148);
            g.fill(cx, cy, cx + carteW, cy + 1, 0xFF434E72);
            // Midpoint of the 16-pixel gap between the left button, which ends at cx + 3 + btnW,
            // and the right one.
            int ax = cx + 3 + btnW + 8;
            g.drawCenteredString(font, "ou", ax, cy + 3 + (btnH - 8) / 2, 0xFF8C95B5);
        }

        // Keeps the last hovered box in list order, for the tooltips drawn after the widgets.
        Bouton survol = null;
        for (Bouton b : boutons) {
            boolean over = b.dedans(mx, my);
            if (over) survol = b;
            // Non-negative codes are choices; the final else covers the one remaining code, TEXTE.
            if (b.choix >= 0) {
                Choix c = Choix.values()[b.choix];
                dessinerChoix(g, b, c, over);
            } else if (b.choix == ETEINDRE) {
                dessinerSimple(g, b, "Éteindre", new ItemStack(Items.BARRIER),
                    over ? 0xFF7A2A2A : 0xFF4E2323, 0xFFFF8080);
            } else if (b.choix == APPLIQUER) {
                // Greyed out while no choice has been applied, matching the click handler, which
                // then does nothing.
                dessinerSimple(g, b, "Valider", new ItemStack(Items.WRITABLE_BOOK),
                    m.choix() < 0 ? 0xFF2A2E3E : over ? 0xFF2F6B3A : 0xFF24502D,
                    m.choix() < 0 ? 0xFF6D7593 : 0xFF7CFF7C);
            } else {
                String a = texte ? "OUI" : "NON";
                dessinerSimple(g, b, "Nom au-dessus : " + a, new ItemStack(Items.NAME_TAG),
                    over ? 0xFF3E4970 : 0xFF2E3650, texte ? 0xFF7CFF7C : 0xFFFF8080);
            }
        }

        // Le champ d'écriture, avec son étiquette.
        int ly = py + ph - 62;
        g.renderItem(new ItemStack(Items.OAK_SIGN), px + 8, ly + 1);
        Texte.ecrire(g, font, "Texte au-dessus :", px + 27, ly + 5, 90, 0xFFFFD34D, true);

        // Le mode d'emploi du cadre, sur deux lignes.
        int by = py + ph - 38;
        // Starts 10 pixels right of the Éteindre button, which ends at px + 222; both text lines
        // get the width left to the frame's inner edge.
        int sx = px + 232;
        g.renderItem(new ItemStack(Items.MAGENTA_DYE), sx, by + 1);
        Texte.ecrire(g, font, "Accroupi + clic droit :", sx + 19, by, px + pw - 8 - sx - 19,
            0xFFB8C0DA, false);
        Texte.ecrire(g, font, "cadre, contour, couleur", sx + 19, by + 10,
            px + pw - 8 - sx - 19, 0xFFB8C0DA, false);
        Texte.ecrire(g, font,
            "Pendant le tournage (survie), ce menu ne s'ouvre pas",
            px + 8, py + ph - 14, pw - 16, 0xFF6D7593, false);

        // Drawn after the panel so the field shows on top, and before the tooltips so they cover
        // it.
        dessinerWidgets(g, mx, my, pt); // les vrais widgets, par-dessus

        // Les infobulles passent par le tooltip de Minecraft.
        if (survol != null && survol.choix == APPLIQUER) {
            g.renderTooltip(font, List.of(Component.literal(
                m.choix() < 0
                    ? "Choisis d'abord un effet ci-dessus (le texte part avec)"
                    : "Écrit ce texte au-dessus du portail (vide = le nom du choix)")
                .getVisualOrderText()), mx, my);
        }
        if (survol != null && survol.choix >= 0) {
            Choix c = Choix.values()[survol.choix];
            g.renderTooltip(font, List.of(
                Component.literal(c.nom).withStyle(c.couleur)
                    .withStyle(s -> s.withBold(true)).getVisualOrderText(),
                Component.literal(c.description).getVisualOrderText()), mx, my);
        }
    }

    /** Une case du menu : un fond, le gros item du choix et son nom COURT. */
    private void dessinerChoix(GuiGraphics g, Bouton b, Choix c, boolean over) {
        // Le choix EST ce qu'on a appliqué : on le dit en jaune sur la bordure.
        boolean choisi = c.ordinal() == m.choix();
        // A style without a colour falls back to white; the 0xFF000000 mask below makes the stripe
        // opaque.
        int couleur = c.couleur.getColor() == null ? 0xFFFFFF : c.couleur.getColor();
        // The yellow fill is one pixel larger on each side and the background is drawn over it,
        // leaving a one-pixel outline.
        if (choisi) g.fill(b.x - 1, b.y - 1, b.x + b.w + 1, b.y + b.h + 1, 0xFFFFD34D);
        g.fill(b.x, b.y, b.x + b.w, b.y + b.h, choisi ? 0xFF4A3F1E : over ? 0xFF3E4970 : 0xFF2E3650);
        g.fill(b.x, b.y, b.x + 3, b.y + b.h, 0xFF000000 | couleur);

        // Centres the 16-pixel item; with btnH 22 it sits 3 pixels below the top.
        int iy = b.y + (b.h - 16) / 2;
        g.renderItem(new ItemStack(c.icone()), b.x + 5, iy);
        Texte.ecrire(g, font, c.court, b.x + 23, b.y + (b.h - 8) / 2,
            b.w - 26, over || choisi ? 0xFFFFFFFF : 0xFFE3E7F5, true);
    }

    private void dessinerSimple(GuiGraphics g, Bouton b, String texte, ItemStack icone,
                                int fond, int couleurTexte) {
        g.fill(b.x, b.y, b.x + b.w, b.y + b.h, fond);
        g.renderItem(icone, b.x + 3, b.y + (b.h - 16) / 2);
        Texte.ecrire(g, font, texte, b.x + 21, b.y + (b.h - 8) / 2,
            b.w - 24, couleurTexte, true);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int bouton) {
        // Only the left mouse button is handled here; any other button goes straight to the
        // default handling.
        if (bouton == 0) {
            for (Bouton b : boutons) {
                if (!b.dedans(mx, my)) continue;
                clic();
                if (b.choix == TEXTE) {
                    texte = !texte;
                    // On rafraîchit le cadre de tout de suite s'il y a déjà un menu.
                    if (m.choix() >= 0) envoyer(m.choix());
                } else if (b.choix == APPLIQUER) {
                    // Without an applied choice, Valider only plays the click and keeps the screen
                    // open.
                    if (m.choix() >= 0) { envoyer(m.choix()); onClose(); }
                } else {
                    // Choices and Éteindre send their own code, -1 for Éteindre, and close the
                    // menu.
                    envoyer(b.choix);
                    onClose();
                }
                // The first matching box handles the click and consumes it.
                return true;
            }
        }
        return super.mouseClicked(mx, my, bouton);
    }

    @Override
    public boolean keyPressed(int touche, int scan, int mods) {
        // Entrée dans le champ = « Valider ».
        if (boxLibre != null && boxLibre.isFocused()
            && (touche == 257 || touche == 335)) {
            // Enter is consumed even when no choice has been applied, so it never reaches the
            // default key handling.
            if (m.choix() >= 0) { envoyer(m.choix()); onClose(); }
            return true;
        }
        return super.keyPressed(touche, scan, mods);
    }

    private void clic() {
        // Plays the UI click only when a client instance is attached.
        if (minecraft != null) minecraft.getSoundManager().play(
            SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    @Override
    public boolean isPauseScreen() {
        return false; // le monde continue de tourner derrière le menu
    }
}
