/*
 * Draws the client screen of the upgrade machine: a gold-framed panel with the current and next
 * level, a table of resource costs with required, deposited and missing counts, a status line and
 * a wide action button. Every value shown is read on each frame from the CompoundTag menu.infos
 * through infos(), so the screen only reflects what the server last sent. renderBg paints
 * backgrounds and button colours, then renderLabels writes text on top in panel-relative
 * coordinates, and render adds the cost-row and deposit tooltips. Clicks on the action button or
 * the admin settings zone are forwarded as inventory button ids 0 and 1.
 */
package fr.zenvozo.amelioration.client;

import fr.zenvozo.amelioration.Txt;
import fr.zenvozo.amelioration.chantier.Cout;
import fr.zenvozo.amelioration.menu.MachineMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

public class MachineScreen extends AbstractContainerScreen<MachineMenu> {
    /**
     * ARGB colours kept package-private so the rest of the package can reuse them; only FOND is
     * partly transparent (alpha 0xF0).
     */
    static final int FOND = 0xF0161C28;
    static final int CADRE = 0xFFE0B84A;
    static final int CADRE_F = 0xFF0B0F17;
    static final int BANDEAU = 0xFF2F6FD6;
    static final int BANDEAU_F = 0xFF1F4FA3;
    static final int LIGNE_A = 0xFF1D2535;
    static final int LIGNE_B = 0xFF222B3D;
    static final int TETE = 0xFF2A3550;
    static final int GRIS = 0xFF9AA7BD;

    // position du bouton d'amelioration et du bouton REGLAGES
    private static final int BTN_X = 8;
    /**
     * Offsets from leftPos/topPos; the button spans imageWidth - 2 * BTN_X = 220 pixels, and
     * renderBg and mouseClicked repeat the same rectangle math, so both must change together.
     */
    private static final int BTN_Y = 144;
    private static final int BTN_H = 18;
    /**
     * Settings zone runs from x 178 to 232 and y 3 to 15, inside the 17-pixel title band.
     */
    private static final int REG_X = 178;
    private static final int REG_Y = 3;
    private static final int REG_W = 54;
    private static final int REG_H = 12;

    public MachineScreen(MachineMenu menu, Inventory inv, Component titre) {
        super(menu, inv, titre);
        this.imageWidth = 236;
        this.imageHeight = 254;
        // 254 - 91 puts the inventory label at y 163.
        this.inventoryLabelY = imageHeight - 91;
        this.inventoryLabelX = 37; // libelle de l'inventaire decale a droite
    }

    private CompoundTag infos() {
        return menu.infos;
    }

    private boolean travaux() {
        // Works in progress are signalled only by the presence of the TDebut key, whatever its
        // value.
        return infos().contains("TDebut");
    }

    /**
     * Fraction of the works done: elapsed game ticks over TDuree, clamped to 0..1; e.g. TDebut
     * 1000, game time 1150, TDuree 300 gives 0.5. Math.max(1, ...) avoids a division by zero when
     * TDuree is absent and reads as 0.
     */
    private float avance() {
        if (!travaux() || minecraft == null || minecraft.level == null) return 0f;
        float t = (float) (minecraft.level.getGameTime() - infos().getLong("TDebut"));
        return Mth.clamp(t / Math.max(1, infos().getInt("TDuree")), 0f, 1f);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // Tooltips are drawn after super.render so they sit over slots and labels.
        super.render(g, mx, my, pt);
        infobulles(g, mx, my);
        renderTooltip(g, mx, my);
    }

    // cadre d'interface dore autour d'une zone
    static void cadre(GuiGraphics g, int x, int y, int w, int h) {
        // Three nested fills: a dark ring, a 1-pixel gold line, then the background, each inset
        // one pixel.
        g.fill(x - 2, y - 2, x + w + 2, y + h + 2, CADRE_F);
        g.fill(x - 1, y - 1, x + w + 1, y + h + 1, CADRE);
        g.fill(x, y, x + w, y + h, FOND);
    }

    // case d'objet : bordure + fond sombre
    static void caseObjet(GuiGraphics g, int x, int y, int bord) {
        // 18x18 border around a 16x16 interior, the size of one item icon.
        g.fill(x - 1, y - 1, x + 17, y + 17, bord);
        g.fill(x, y, x + 16, y + 16, 0xFF0E131C);
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        int x = leftPos, y = topPos;
        cadre(g, x, y, imageWidth, imageHeight);

        // bandeau de titre
        g.fillGradient(x, y, x + imageWidth, y + 17, BANDEAU, BANDEAU_F);
        g.fill(x, y + 17, x + imageWidth, y + 18, CADRE);

        // case de depot de l'objet a ameliorer
        int dx = x + 206, dy = y + 24;
        // Alpha swings between 20 and 220 with a period of about 1.9 seconds and is shifted into
        // the top byte over the gold RGB, making the deposit slot pulse.
        int lueur = (int) (120.0 + 100.0 * Math.sin(System.currentTimeMillis() / 300.0));
        g.fill(dx - 3, dy - 3, dx + 21, dy + 21, (lueur << 24) | 0x00E0B84A);
        caseObjet(g, dx + 1, dy + 1, 0xFF3A465E);

        // separateur niveau + en-tete colonnes
        g.fill(x + 6, y + 47, x + imageWidth - 6, y + 58, TETE);
        List<Cout> couts = couts();
        // At least one stripe is drawn even with no costs, so the centred message at y 64 still
        // has a row under it.
        for (int i = 0; i < Math.max(1, couts.size()); i++) {
            int ly = y + 59 + i * 18;
            g.fill(x + 6, ly, x + imageWidth - 6, ly + 18, i % 2 == 0 ? LIGNE_A : LIGNE_B);
        }

        // bouton d'amelioration
        int bx = x + BTN_X, by = y + BTN_Y, bw = imageWidth - BTN_X * 2;
        // Half-open bounds, matching the hit test in mouseClicked.
        boolean survol = mx >= bx && mx < bx + bw && my >= by && my < by + BTN_H;
        int c1, c2;
        // Colour priority: works in progress blue; not placed, or costs known and no next level,
        // grey; ready green; otherwise orange. The grey case needs Nb above 0, so an empty Suivant
        // with Nb at 0 still falls through.
        if (travaux()) {
            c1 = BANDEAU; c2 = BANDEAU_F;
        } else if (nonPose() || (infos().getInt("Nb") > 0 && infos().getString("Suivant").isEmpty())) {
            c1 = 0xFF6A6F7A; c2 = 0xFF4A4F58;
        } else if (infos().getBoolean("Pret")) {
            c1 = survol ? 0xFF55D466 : 0xFF3BB54A; c2 = 0xFF24802F;
        } else {
            c1 = survol ? 0xFFF3A14A : 0xFFE8892B; c2 = 0xFFA85A12;
        }
        g.fill(bx - 1, by - 1, bx + bw + 1, by + BTN_H + 1, CADRE_F);
        g.fillGradient(bx, by, bx + bw, by + BTN_H, c1, c2);
        // 3-pixel progress strip along the bottom edge; at 0.5 it covers 110 of the 220 pixels.
        if (travaux()) {
            g.fill(bx, by + BTN_H - 3, bx + (int) (bw * avance()), by + BTN_H, 0xFF3BE85A);
        }

        // bouton REGLAGES (admin)
        if (infos().getBoolean("Admin")) {
            // Hover highlight for the settings zone, tested with the same bounds as the click
            // handler.
            boolean s = mx >= x + REG_X && mx < x + REG_X + REG_W && my >= y + REG_Y && my < y + REG_Y + REG_H;
            g.fill(x + REG_X, y + REG_Y, x + REG_X + REG_W, y + REG_Y + REG_H, s ? 0xFF3A465E : 0xFF1B2233);
            g.fill(x + REG_X, y + REG_Y + REG_H - 1, x + REG_X + REG_W, y + REG_Y + REG_H, CADRE);
        }

        // cases sous les slots (sauf le slot 0)
        for (Slot s : menu.slots) {
            // Slot 0 is the deposit slot, drawn above with its own glow at 206,24.
            if (s.index == 0) continue;
            caseObjet(g, x + s.x, y + s.y, 0xFF3A465E);
        }
    }

    private boolean nonPose() {
        // Only a present and negative Niveau means the machine is not placed; a missing key counts
        // as placed.
        return infos().contains("Niveau") && infos().getInt("Niveau") < 0;
    }

    private List<Cout> couts() {
        List<Cout> l = new ArrayList<>();
        // 10 is the NBT compound tag type, so only compound entries are read.
        ListTag lt = infos().getList("Couts", 10);
        for (int i = 0; i < lt.size(); i++) l.add(Cout.charger(lt.getCompound(i)));
        return l;
    }

    private int depose(int i) {
        // Re-reads the list by index, so i must follow the same order as couts().
        return infos().getList("Couts", 10).getCompound(i).getInt("Depose");
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        CompoundTag in = infos();
        // With admin rights the title is centred at 92 instead of 118 to leave room for the
        // settings label.
        g.drawCenteredString(font, Txt.t("ecran.titre").withStyle(ChatFormatting.BOLD),
                in.getBoolean("Admin") ? 92 : imageWidth / 2, 5, 0xFFFFFFFF);
        if (in.getBoolean("Admin")) {
            // 205 is the centre of the settings zone, 178 + 54 / 2.
            g.drawCenteredString(font, Tr.s("ecran.reglages"), 205, 5, 0xFFFFD24A);
        }
        g.drawString(font, Tr.s("ecran.inventaire"), inventoryLabelX, inventoryLabelY, GRIS, false);

        // No Nb key means the data has not arrived yet; only the loading text is shown and the
        // table, status and button label are skipped.
        if (!in.contains("Nb")) {
            g.drawString(font, Tr.s("ecran.chargement"), 10, 24, GRIS, false);
            return;
        }

        String objet = in.getString("Objet").toUpperCase(Locale.ROOT);
        // Value column starts 5 pixels after the wider of the two labels; a 60-pixel label gives
        // xa 73 and maxNom 117, so names are cut before the arrow at x 195.
        int xa = 8 + 5 + Math.max(font.width(Tr.s("ecran.niveau_actuel")),
                                   font.width(Tr.s("ecran.niveau_suivant")));
        int maxNom = 190 - xa;
        g.drawString(font, Tr.s("ecran.niveau_actuel"), 8, 22, GRIS, false);
        g.drawString(font, font.plainSubstrByWidth(
                (in.getString("Actuel").isEmpty() ? Tr.s("ecran.aucun") : in.getString("Actuel"))
                        .toUpperCase(Locale.ROOT), maxNom),
                xa, 22, 0xFFFFD24A, false);
        g.drawString(font, Tr.s("ecran.niveau_suivant"), 8, 34, GRIS, false);
        String suivant = in.getString("Suivant");
        // An empty Suivant means the maximum level, shown in green instead of pink.
        g.drawString(font, font.plainSubstrByWidth(suivant.isEmpty() ? Tr.s("ecran.niveau_max") : suivant.toUpperCase(Locale.ROOT), maxNom),
                xa, 34, suivant.isEmpty() ? 0xFF6CFF7A : 0xFFFF7AD9, false);
        g.drawString(font, "➜", 195, 29, 0xFFFFD24A, false);

        // tableau des couts
        g.drawString(font, Tr.s("ecran.ressource"), 12, 49, 0xFFFFFFFF, false);
        g.drawString(font, Tr.s("ecran.requis"), 126, 49, 0xFFFFFFFF, false);
        g.drawString(font, Tr.s("ecran.depose"), 162, 49, 0xFFFFFFFF, false);
        g.drawString(font, Tr.s("ecran.manque"), 198, 49, 0xFFFFFFFF, false);

        List<Cout> couts = couts();
        // The empty-table message tells a finished machine apart from a level that simply needs
        // nothing.
        if (couts.isEmpty()) {
            g.drawCenteredString(font, Tr.s(suivant.isEmpty() ? "ecran.plus_rien" : "ecran.aucune_ressource"),
                    imageWidth / 2, 64, GRIS);
        }
        for (int i = 0; i < couts.size(); i++) {
            Cout c = couts.get(i);
            int ly = 59 + i * 18;
            g.renderItem(c.icone(), 10, ly + 1);
            String nom = font.plainSubstrByWidth(c.nom().getString(), 92);
            g.drawString(font, nom, 30, ly + 5, 0xFFFFFFFF, false);
            int dep = depose(i);
            // Requirement 64 with 40 deposited shows 24 in red; 70 deposited shows a check mark,
            // never a negative count.
            int manque = Math.max(0, c.nombre - dep);
            g.drawString(font, String.valueOf(c.nombre), 126, ly + 5, 0xFFFFFFFF, false);
            g.drawString(font, String.valueOf(dep), 162, ly + 5,
                    dep >= c.nombre ? 0xFF6CFF7A : (dep > 0 ? 0xFFFFD24A : GRIS), false);
            g.drawString(font, manque == 0 ? "✔" : String.valueOf(manque), 198, ly + 5,
                    manque == 0 ? 0xFF6CFF7A : 0xFFFF6B6B, false);
        }

        // ligne d'etat
        String etat;
        int ce;
        // Same priority as the button colours, except that here an empty Suivant alone means
        // maximum level, since Nb is known to exist past the early return.
        if (travaux()) {
            etat = Tr.s("etat.travaux"); ce = 0xFF7FB2FF;
        } else if (nonPose()) {
            etat = Tr.s(in.getBoolean("Admin") ? "etat.pose_admin" : "etat.pas_pose"); ce = 0xFFFFD24A;
        } else if (suivant.isEmpty()) {
            etat = Tr.s("etat.max"); ce = 0xFFFFD24A;
        } else if (in.getBoolean("Pret")) {
            etat = Tr.s("etat.pret"); ce = 0xFF6CFF7A;
        } else {
            etat = Tr.s("etat.manque"); ce = 0xFFFF6B6B;
        }
        g.drawCenteredString(font, etat, imageWidth / 2, 133, ce);

        // libelle du bouton
        String bouton;
        if (travaux()) {
            // Rounded percentage, e.g. 0.456 shows 46 %.
            bouton = Tr.s("bouton.travaux") + " " + Math.round(avance() * 100f) + " %";
        } else if (nonPose()) {
            bouton = Tr.s("bouton.pas_pose");
        } else if (suivant.isEmpty()) {
            bouton = Tr.s("bouton.max");
        } else {
            // Falls back to the generic label when Objet is blank.
            bouton = objet.isBlank() ? Tr.s("bouton.ameliorer") : Tr.s("bouton.ameliorer_objet", objet);
        }
        g.drawCenteredString(font, Component.literal(bouton).withStyle(ChatFormatting.BOLD), imageWidth / 2, 149, 0xFFFFFFFF);
    }

    private void infobulles(GuiGraphics g, int mx, int my) {
        List<Cout> couts = couts();
        for (int i = 0; i < couts.size(); i++) {
            int ly = topPos + 59 + i * 18;
            // Row hit box spans x 8 to 228 and one 18-pixel row; tooltips stay hidden while an
            // item is carried.
            if (mx >= leftPos + 8 && mx < leftPos + imageWidth - 8 && my >= ly && my < ly + 18
                    && menu.getCarried().isEmpty()) {
                Cout c = couts.get(i);
                List<Component> l = new ArrayList<>();
                l.add(c.nom().copy().withStyle(ChatFormatting.GOLD));
                if (c.famille != null) {
                    l.add(Txt.t("tip.variantes").withStyle(ChatFormatting.GRAY));
                }
                l.add(Txt.t("tip.deposes", depose(i), c.nombre).withStyle(ChatFormatting.AQUA));
                g.renderComponentTooltip(font, l, mx, my);
                // Returning stops at the first hovered row and skips the deposit tooltip.
                return;
            }
        }
        int dx = leftPos + 206, dy = topPos + 24;
        // Deposit help appears only while slot 0 is empty and nothing is carried.
        if (mx >= dx && mx < dx + 18 && my >= dy && my < dy + 18 && menu.getSlot(0).getItem().isEmpty()
                && menu.getCarried().isEmpty()) {
            g.renderComponentTooltip(font, List.of(
                    Txt.t("tip.depot1").withStyle(ChatFormatting.GOLD),
                    Txt.t("tip.depot2").withStyle(ChatFormatting.GRAY),
                    Txt.t("tip.depot3").withStyle(ChatFormatting.GRAY)), mx, my);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int bouton) {
        int bx = leftPos + BTN_X, by = topPos + BTN_Y, bw = imageWidth - BTN_X * 2;
        // Left click on the button is consumed even during works, when nothing is sent, so the
        // base class never sees it.
        if (bouton == 0 && mx >= bx && mx < bx + bw && my >= by && my < by + BTN_H) {
            // aucun envoi au serveur pendant les travaux
            if (minecraft != null && minecraft.gameMode != null && !travaux()) {
                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0);
            }
            return true;
        }
        // REGLAGES admin
        if (bouton == 0 && infos().getBoolean("Admin")
                && mx >= leftPos + REG_X && mx < leftPos + REG_X + REG_W
                && my >= topPos + REG_Y && my < topPos + REG_Y + REG_H) {
            // Settings clicks are only accepted when the Admin flag drew the zone, and send button
            // id 1.
            if (minecraft != null && minecraft.gameMode != null) {
                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 1);
            }
            return true;
        }
        return super.mouseClicked(mx, my, bouton);
    }

    @Override
    protected boolean hasClickedOutside(double mx, double my, int gauche, int haut, int bouton) {
        // Only clicks beyond the panel rectangle count as outside; the base class relies on this
        // to decide whether a click with a carried item drops it.
        return mx < gauche || my < haut || mx >= gauche + imageWidth || my >= haut + imageHeight;
    }
}
