/*
 * Builds a non-pausing options panel from the menu packet `m`, draws it each frame, and sends a
 * `C2SOption` to the server when the player left-clicks a cell that is not already selected.
 * `init` lays out every clickable cell in four rows: frame on or off, frame material, 17 colour
 * swatches, and name display. Each cell carries an action code 0 to 3 and a value, and `actif`
 * compares that value with the matching field of `m` to decide which cells are highlighted.
 * `render` and `mouseClicked` both walk the same `cases` list. The screen never changes `m`
 * itself, so highlights follow only the packet it was built with.
 */
package fr.zenvozo.portailschoix.client;

import fr.zenvozo.portailschoix.PortailsChoix;
import fr.zenvozo.portailschoix.net.C2SOption;
import fr.zenvozo.portailschoix.net.Net;
import fr.zenvozo.portailschoix.net.S2COuvrirMenu;
import fr.zenvozo.portailschoix.server.Portails;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

/**
 * Écran des options du portail : cadre, contour, couleur et nom affiché.
 * Ne met pas le jeu en pause.
 */
public class OptionsScreen extends Screen {

    /**
     * One clickable rectangle in screen pixels. `action` picks the option: 0 is colour, 1 is frame
     * on or off, 2 is frame material and 3 is name shown. `valeur` is what gets sent. `icone` is
     * null and `couleur` is meaningful only for swatches.
     */
    private record Case(int x, int y, int w, int h, int action, int valeur, String nom, ItemLike icone, int couleur) {
        boolean dedans(double mx, double my) {
            // The right and bottom edges are excluded, so a cell at x=10 with w=20 matches mouse x
            // from 10 up to 29.99.
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    private final S2COuvrirMenu m;
    /**
     * Panel origin and size. They are set in `init` and read by `render` to draw the frame, header
     * and row labels.
     */
    private int px, py, pw, ph;
    private final List<Case> cases = new ArrayList<>();

    public OptionsScreen(S2COuvrirMenu m) {
        super(Component.literal("Options du portail"));
        this.m = m;
    }

@Override
    protected void init() {
        // `init` runs again whenever the screen is resized, so the list is emptied first to avoid
        // stacking duplicate cells.
        cases.clear();
        pw = 312;
        ph = 186;
        px = (width - pw) / 2;
        // The top is clamped at 4 pixels so a window shorter than 186 does not push the panel
        // above the screen edge; the horizontal position is not clamped.
        py = Math.max(4, (height - ph) / 2);
        // Cells start 84 pixels in, leaving room for the 70-wide row labels that `render` draws
        // from `px + 8`.
        int x0 = px + 84;
        // The row tops used here (38, 70, 102 and 154 from `py`) must stay equal to the `ys` array
        // in `render`, or the labels drift from their cells.
        int y = py + 38;
        // Avec ou sans cadre
        cases.add(new Case(x0, y, 104, 20, 1, 0, "Avec cadre", PortailsChoix.CADRE_ARC.get(), 0));
        cases.add(new Case(x0 + 112, y, 104, 20, 1, 1, "Sans cadre", Items.BARRIER, 0));
        // Matériau du cadre
        y += 32;
        String[] noms = {"Arc-en-ciel", "Néon", "Cristal", "Ambre"};
        for (int i = 0; i < 4; i++)
            cases.add(new Case(x0 + i * 54, y, 50, 20, 2, i, noms[i], Portails.blocCadre(i), 0));
        // Gamme des 16 couleurs Minecraft, plus l'arc-en-ciel. Chaque case porte
        // sa couleur (fond) et son nom (infobulle).
        y += 32;
        for (int i = 0; i <= 16; i++) {
            int col = i % 9;
            int lig = i / 9;
            int rgb = i == 16 ? 0x000000
                    : DyeColor.byId(i).getTextColor();
            String nom = i == 16 ? "Arc-en-ciel"
                    : Component.translatable("color.minecraft." + DyeColor.byId(i).getName()).getString();
            cases.add(new Case(x0 + col * 24, y + lig * 22, 20, 18, 0, i, nom, null, rgb));
        }
        // Nom affiché
        y += 52;
        cases.add(new Case(x0, y, 104, 20, 3, 1, "Nom affiché", Items.NAME_TAG, 0));
        cases.add(new Case(x0 + 112, y, 104, 20, 3, 0, "Portail mystère", Items.ENDER_EYE, 0));
    }

    /**
     * For actions 1 and 3 the value encodes a boolean as 1 or 0. For example, "Sans cadre" (value
     * 1) is active when `sansCadre()` is true, and "Portail mystère" (value 0) is active when
     * `texte()` is false.
     */
    private boolean actif(Case c) {
        return switch (c.action) {
            case 0 -> c.valeur == m.couleur();
            case 1 -> (c.valeur == 1) == m.sansCadre();
            case 2 -> c.valeur == m.materiau();
            case 3 -> (c.valeur == 1) == m.texte();
            default -> false;
        };
    }

    // Fond translucide seulement, sans le flou par défaut.
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Overriding this replaces the default blurred background with a plain translucent one.
        renderTransparentBackground(graphics);
    }

    /** Dessine uniquement les widgets, sans repasser le fond. */
    private void dessinerWidgets(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : renderables)
            r.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        // Bordure arc-en-ciel animée autour du panneau.
        long t = System.currentTimeMillis();
        // These are four rectangles, each inset one pixel more than the last. The first three are
        // rainbow bands with hues 20 degrees apart that advance one degree every 40 ms. The
        // fourth, at i=3, exactly covers the panel and fills it dark, leaving a 3-pixel animated
        // border.
        for (int i = 0; i < 4; i++) {
            int c = 0xFF000000 | Mth.hsvToRgb(
                    (float) ((t / 40 + i * 20) % 360) / 360f, 0.6f, 1.0f);
            graphics.fill(px - 3 + i, py - 3 + i,
                    px + pw + 3 - i, py + ph + 3 - i, i == 3 ? 0xF0141826 : c);
        }
        // The header bar is 28 pixels tall, which is why the first row starts at `py + 38`.
        graphics.fill(px, py, px + pw, py + 28, 0xFF1F2438);
        ItemStack des = new ItemStack(Items.MAGENTA_DYE);
        graphics.renderItem(des, px + 8, py + 6);
        graphics.renderItem(des, px + pw - 24, py + 6);
        graphics.drawCenteredString(font, Component.literal("OPTIONS DU PORTAIL")
                        .withStyle(s -> s.withBold(true)),
                px + pw / 2, py + 10, 0xFFFFD34D);

        int[] ys = {py + 38, py + 70, py + 102, py + 154};
        String[] titres = {"Cadre", "Contour", "Couleur", "Nom"};
        ItemLike[] icones = {PortailsChoix.CADRE_ARC.get(), PortailsChoix.CADRE_NEON.get(),
                Items.RED_DYE, Items.NAME_TAG};
        for (int i = 0; i < 4; i++) {
            graphics.fill(px + 8, ys[i], px + 78, ys[i] + 20, 0xFF2A3148);
            graphics.renderItem(new ItemStack(icones[i]), px + 10, ys[i] + 2);
            graphics.drawString(font, titres[i], px + 29, ys[i] + 6, 0xFFE3E7F5, true);
        }

        // Holds the last hovered cell, used after the loop to show its tooltip.
        Case survol = null;
        for (Case c : cases) {
            boolean over = c.dedans(mouseX, mouseY);
            boolean on = actif(c);
            if (over) survol = c;
            if (c.action == 0) {
                // Nuancier : case nette, bordée d'or quand elle est choisie
                graphics.fill(c.x - 1, c.y - 1, c.x + c.w + 1, c.y + c.h + 1,
                        on ? 0xFFFFD34D : (over ? 0xFFFFFFFF : 0xFF0B0E18));
                // The rainbow swatch is drawn as 1-pixel columns. Each column is 18 degrees of hue
                // further along, and the whole strip shifts one degree every 10 ms.
                if (c.valeur == 16) { // arc-en-ciel
                    for (int k = 0; k < c.w; k++) {
                        int rgb = Mth.hsvToRgb(
                                (float) ((k * 18 + t / 10) % 360) / 360f, 0.7f, 1.0f);
                        graphics.fill(c.x + k, c.y, c.x + k + 1, c.y + c.h, 0xFF000000 | rgb);
                    }
                } else {
                    graphics.fill(c.x, c.y, c.x + c.w, c.y + c.h, 0xFF000000 | c.couleur);
                }
                // Swatches have no icon or label, so the rest of the cell drawing is skipped.
                continue;
            }
            if (on) graphics.fill(c.x - 1, c.y - 1, c.x + c.w + 1, c.y + c.h + 1, 0xFFFFD34D);
            graphics.fill(c.x, c.y, c.x + c.w, c.y + c.h,
                    on ? 0xFF4A3F1E : (over ? 0xFF3E4970 : 0xFF2E3650));
            graphics.renderItem(new ItemStack(c.icone), c.x + 2, c.y + 2);
            // Material cells are only 50 pixels wide, so their label is left out here and their
            // name appears as a tooltip instead.
            if (c.action != 2)
                Texte.ecrire(graphics, font, c.nom, c.x + 21, c.y + 6, c.w - 24,
                        on || over ? 0xFFFFFFFF : 0xFFE3E7F5, true);
        }

        Texte.centrer(graphics, font, "Clic droit normal : la liste des choix",
                px + pw / 2, py + ph - 12, pw - 16, 0xFF6D7593);
        // Le nom de la couleur ou du matériau survolé, en infobulle sobre
        if (survol != null && (survol.action == 0 || survol.action == 2))
            graphics.renderTooltip(font, Component.literal(survol.nom), mouseX, mouseY);

        // Les widgets passent devant
        dessinerWidgets(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int bouton) {
        // Only the left button selects; other buttons go straight to the superclass.
        if (bouton == 0) {
            for (Case c : cases) {
                if (!c.dedans(mx, my)) continue;
                // Petit son de clic, comme tout bouton
                if (minecraft != null)
                    minecraft.getSoundManager().play(
                            SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                // Clicking the already selected cell still plays the sound and consumes the click,
                // but sends nothing to the server.
                if (!actif(c))
                    Net.auServeur(new C2SOption(m.origin(), m.axeZ(), c.action, c.valeur));
                return true;
            }
        }
        // Reached for non-left buttons and for clicks that hit no cell.
        return super.mouseClicked(mx, my, bouton);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps ticking while these options are open.
        return false;
    }

}
