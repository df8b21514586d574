/*
 * Shows a non-pausing screen with a grid of order buttons in six coloured groups. Clicking a
 * button resolves it into an Ordre, sends it to the server, records it in VoixRaoull as the last
 * order, plays a click and closes the screen. The constructor captures what the player is looking
 * at when the screen opens: an entity id, and a block, falling back to a 24-block pick. Layout
 * uses unscaled panel units: init sets w and h, mesurer derives a scale and an offset from the
 * window, render draws through that transform, and sous maps the mouse back into the same units.
 * For that reason panneau and sous must keep identical row geometry. Refusals are reported through
 * dire as a status line that stays visible for DUREE_STATUT milliseconds.
 */
package fr.zenvozo.rphone.raoull.client;

import fr.zenvozo.rphone.RPhone;
import fr.zenvozo.rphone.net.C2SRaoullOrdre;
import fr.zenvozo.rphone.net.Net;
import fr.zenvozo.rphone.raoull.Ordre;
import fr.zenvozo.rphone.raoull.RaoullEntity;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * L'écran des ordres : chaque case envoie un {@link Ordre} via le paquet
 * utilisé par les ordres vocaux.
 */
public class EcranOrdresRaoull extends Screen {

    /**
     * One texture sheet holds the 16x16 icons, sixteen per row, and the title banner, which starts
     * at V = OS_V.
     */
    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath("rphone",
            "textures/gui/raoull_ordres.png");

    /**
     * TEX_W/TEX_H give the sheet size that blit needs to turn pixel offsets into UVs, and
     * OS_W/OS_H give the banner's size on that sheet.
     */
    private static final int TEX_W = 256, TEX_H = 64, OS_W = 132, OS_H = 24;
    private static final int OS_V = 32; // V de la bannière titre

    /**
     * With these values one row spans 6 * 52 + 5 * 4 = 332 pixels, and the two margins bring it to
     * w = 348.
     */
    private static final int CASE_W = 52, CASE_H = 36, ECART = 4, COLONNES = 6;
    private static final int MARGE = 8, HAUT_TITRE = 14, LIGNE_GROUPE = 11;

    /**
     * Colours are ARGB with opaque alpha, so they can be passed straight to fill, drawString and
     * melange.
     */
    private static final int FOND_CASE = 0xFF1E1E24;
    private static final int FOND_SURVOL = 0xFF2C2C36;
    private static final int VERT = 0xFF9CE86A;
    private static final int GRIS = 0xFFE8E8E8;
    private static final int ORANGE = 0xFFFFB070;
    private static final int BRUN = 0xFF5A3A1A;
    private static final int BRUN_CLAIR = 0xFFB08850; // liseré sous le titre
    private static final int BRUN_TEXTE = 0xFF5A4632; // titre de l'écran

    private static final long DUREE_ACTIF = 1200; // retour visible d'une case tapée
    private static final long DUREE_STATUT = 3500; // message d'état (absent, pas de cible…)

    /* Comment chaque case résout sa cible :
     *  - SIMPLE          : pas de cible ;
     *  - VISE_OU_PROCHE  : l'entité visée, sinon la plus proche ;
     *  - VISE_OU_MOI     : l'entité visée, sinon moi ;
     *  - JOUEUR          : le joueur visé, ou le plus proche dans 32 blocs ;
     *  - TROUVE          : le joueur visé, le type de l'entité visée, sinon le
     *                      joueur le plus proche ;
     *  - BLOC            : le bloc visé ;
     *  - OBJET_EN_MAIN   : l'objet en main, refusé s'il n'y en a pas ;
     *  - OBJET_OPTIONNEL : l'objet en main s'il y en a un. */
    enum Mode { SIMPLE, VISE_OU_PROCHE, VISE_OU_MOI, JOUEUR, TROUVE, BLOC, OBJET_EN_MAIN, OBJET_OPTIONNEL }

    /**
     * icone is an index into the texture sheet, or -1 when the stock item objet is drawn instead,
     * and panneau picks between them by testing icone >= 0. Cases built with feuille have a null
     * objet.
     */
    record Case(String cle, Ordre.Action action, int icone, Item objet, Mode mode) {
        static Case feuille(String cle, Ordre.Action a, int icone, Mode m) {
            return new Case(cle, a, icone, null, m);
        }

        static Case avecObjet(String cle, Ordre.Action a, Item objet, Mode m) {
            return new Case(cle, a, -1, objet, m);
        }
    }

    /**
     * couleur is used three ways: for the group's stripe, for its name, and, blended, for its
     * cases' borders and active fill.
     */
    record Groupe(String cle, int couleur, Case[] cases) {
    }

    /** Les groupes de cases, dans l'ordre d'affichage. */
    private static final Groupe[] GROUPES = {
            new Groupe("positions", 0xFF5BBE4A, new Case[]{
                    Case.feuille("assis", Ordre.Action.ASSIS, 0, Mode.SIMPLE),
                    Case.feuille("debout", Ordre.Action.DEBOUT, 1, Mode.SIMPLE),
                    Case.feuille("couche", Ordre.Action.COUCHE, 2, Mode.SIMPLE),
                    Case.feuille("deux_pattes", Ordre.Action.DEUX_PATTES, 3, Mode.SIMPLE),
                    Case.feuille("quatre_pattes", Ordre.Action.QUATRE_PATTES, 4, Mode.SIMPLE),
                    Case.feuille("mort", Ordre.Action.MORT, 5, Mode.SIMPLE)}),
            new Groupe("tours", 0xFFF2C94C, new Case[]{
                    Case.feuille("patte", Ordre.Action.PATTE, 6, Mode.SIMPLE),
                    Case.feuille("salto", Ordre.Action.SALTO, 7, Mode.SIMPLE),
                    Case.feuille("saute", Ordre.Action.SAUTE, 8, Mode.SIMPLE),
                    Case.feuille("tourne", Ordre.Action.TOURNE, 9, Mode.SIMPLE),
                    Case.feuille("danse", Ordre.Action.DANSE, 10, Mode.SIMPLE),
                    Case.feuille("beau", Ordre.Action.BEAU, 11, Mode.SIMPLE)}),
            new Groupe("voix", 0xFF4FC2B8, new Case[]{
                    Case.feuille("aboie", Ordre.Action.ABOIE, 12, Mode.SIMPLE),
                    Case.feuille("hurle", Ordre.Action.HURLE, 13, Mode.SIMPLE),
                    Case.feuille("fou", Ordre.Action.FOU, 14, Mode.SIMPLE),
                    Case.feuille("peur", Ordre.Action.PEUR, 15, Mode.SIMPLE),
                    Case.feuille("dodo", Ordre.Action.DODO, 16, Mode.SIMPLE),
                    Case.feuille("content", Ordre.Action.CONTENT, 17, Mode.SIMPLE)}),
            new Groupe("besoins", 0xFFE07AA8, new Case[]{
                    Case.feuille("pipi", Ordre.Action.PIPI, 18, Mode.SIMPLE),
                    Case.feuille("caca", Ordre.Action.CACA, 19, Mode.SIMPLE),
                    Case.avecObjet("mange", Ordre.Action.MANGE, Items.APPLE, Mode.SIMPLE),
                    Case.feuille("calin", Ordre.Action.CALIN, 20, Mode.VISE_OU_MOI),
                    Case.feuille("bisou", Ordre.Action.BISOU, 21, Mode.VISE_OU_MOI),
                    Case.feuille("garde", Ordre.Action.GARDE, 22, Mode.VISE_OU_MOI)}),
            new Groupe("deplacements", 0xFF4C8FD6, new Case[]{
                    Case.avecObjet("au_pied", Ordre.Action.AU_PIED, Items.LEAD, Mode.SIMPLE),
                    Case.avecObjet("suis", Ordre.Action.SUIS, Items.COMPASS, Mode.SIMPLE),
                    Case.avecObjet("reste", Ordre.Action.RESTE, Items.OAK_SIGN, Mode.SIMPLE),
                    Case.avecObjet("stop", Ordre.Action.STOP, Items.BARRIER, Mode.SIMPLE),
                    Case.avecObjet("cherche", Ordre.Action.CHERCHE, Items.STICK, Mode.OBJET_EN_MAIN),
                    Case.avecObjet("trouve", Ordre.Action.TROUVE, Items.SPYGLASS, Mode.TROUVE)}),
            new Groupe("actions", 0xFFD64545, new Case[]{
                    Case.avecObjet("attaque", Ordre.Action.ATTAQUE, Items.IRON_SWORD, Mode.VISE_OU_PROCHE),
                    Case.avecObjet("casse", Ordre.Action.CASSE, Items.IRON_PICKAXE, Mode.BLOC),
                    Case.avecObjet("prends", Ordre.Action.PRENDS, Items.BONE, Mode.OBJET_OPTIONNEL),
                    Case.feuille("lache", Ordre.Action.LACHE, 23, Mode.SIMPLE),
                    Case.avecObjet("vole", Ordre.Action.VOLE, Items.BUNDLE, Mode.VISE_OU_PROCHE),
                    Case.avecObjet("donne_a", Ordre.Action.DONNE_A, Items.NAME_TAG, Mode.JOUEUR)})
    };

    /**
     * This stays null when neither the crosshair nor the 24-block pick hit a block, and BLOC cases
     * are then refused.
     */
    private final BlockPos blocVise;
    private final int entiteVisee; // -1 s'il n'y en a pas

    /**
     * panneau compares these with DUREE_ACTIF to draw a case in its highlighted state.
     */
    private Case actif;
    private long actifDepuis;

    /**
     * statutQuand starts at 0, so now - 0 far exceeds DUREE_STATUT, and no status line shows until
     * dire is called.
     */
    private Component statut = Component.empty();
    private int statutCouleur = VERT;
    private long statutQuand;

    /**
     * w and h are the panel size in unscaled units. echelle, ox and oy map those units onto the
     * screen.
     */
    private int w, h;
    private float echelle = 1F, ox, oy;

    public EcranOrdresRaoull() {
        super(Component.translatable("rphone.raoull.ordres.titre"));

        Minecraft mc = Minecraft.getInstance();

        BlockPos bloc = null;
        int entite = -1;
        HitResult hr = mc.hitResult;
        // The type test is needed because a missed pick still comes back as a BlockHitResult,
        // carrying a position.
        if (hr instanceof BlockHitResult bh && hr.getType() == HitResult.Type.BLOCK) bloc = bh.getBlockPos();
        if (hr instanceof EntityHitResult eh) entite = eh.getEntity().getId();
        // When the crosshair result is not an entity, the client's crosshair pick entity is used
        // as a fallback.
        if (entite < 0 && mc.crosshairPickEntity != null) entite = mc.crosshairPickEntity.getId();
        // À défaut, un bloc visé plus loin (jusqu'à 24 blocs).
        if (bloc == null && mc.player != null) {
            // A 24-block reach, partial tick 1, and fluids ignored, so water does not stop the
            // ray.
            HitResult loin = mc.player.pick(24, 1, false);
            if (loin instanceof BlockHitResult lb && loin.getType() == HitResult.Type.BLOCK) bloc = lb.getBlockPos();
        }
        this.blocVise = bloc;
        this.entiteVisee = entite;
    }

    @Override
    protected void init() {
        // Largeur = une rangée de cases et leurs écarts, entre deux marges.
        this.w = 2 * MARGE + COLONNES * CASE_W + (COLONNES - 1) * ECART;
        // The height adds up the title band, six groups of 11 + 36 + 3 = 50, and 24 for the status
        // and help lines plus a margin: 14 + 8 + 300 + 24 + 8 = 354.
        this.h = HAUT_TITRE + 8 + GROUPES.length * (LIGNE_GROUPE + CASE_H + 3) + 24 + MARGE;
        // Calling it here sets the scale before the first frame, and again whenever init runs
        // after a resize.
        mesurer();

        // The warning is shown straight away, but the buttons still work.
        if (!RaoullClient.raoullProche) {
            dire(Component.translatable("rphone.raoull.ordres.absent"), ORANGE);
        }
    }

    private void mesurer() {
        // Here 10 is added to the height because the frame starts 10 units down, leaving room for
        // the banner. For a 400x300 window this gives min(296/364, 396/348) ≈ 0.813, so ox = (400
        // - 348 * 0.813) / 2 ≈ 58.5.
        float e = Math.min((float) (height - 4) / (h + 10), (float) (width - 4) / w);
        // The floor of 0.5 keeps the text readable, at the cost of overflowing very small windows.
        this.echelle = Math.max(0.5F, Math.min(1F, e));
        this.ox = (width - w * echelle) / 2F;
        this.oy = (height - (h + 10) * echelle) / 2F;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind the screen.
        return false;
    }

    @Override
    public boolean keyPressed(int touche, int scan, int modificateurs) {
        // La touche des ordres referme l'écran.
        if (RaoullClient.ORDRES.matches(touche, scan)) {
            onClose();
            return true;
        }
        return super.keyPressed(touche, scan, modificateurs);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int bouton) {
        if (bouton == 0) {
            // The left button is mapped back to panel units by undoing render's translate and
            // scale, so that sous can hit-test in layout coordinates.
            Case c = sous((mx - ox) / echelle, (my - oy) / echelle);
            if (c != null) {
                donner(c);
                return true;
            }
        }
        return super.mouseClicked(mx, my, bouton);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        this.renderBackground(g, mx, my, pt);
        // The layout is measured again each frame so the scale follows the current width and
        // height.
        mesurer();
        double lx = (mx - ox) / echelle;
        double ly = (my - oy) / echelle;
        Case survol = sous(lx, ly);

        g.pose().pushPose();
        g.pose().translate(ox, oy, 0);
        g.pose().scale(echelle, echelle, 1F);
        panneau(g, survol);
        g.pose().popPose();

        if (survol != null) {
            // The tooltip is drawn after the pose is popped, so it uses raw screen coordinates and
            // is not scaled.
            g.renderTooltip(font, Component.translatable("rphone.raoull.ordres.t." + survol.cle()), mx, my);
        }
    }

    private void panneau(GuiGraphics g, Case survol) {
        // A y0 of 10 puts the banner, drawn 11 above the frame, at panel y = 0.
        int x0 = 0, y0 = 10;
        long now = System.currentTimeMillis();

        // Le cadre : contour clair, fond sombre et voile dégradé, puis la bande du titre.
        panel(g, x0, y0, w, h);
        // This draws a borderless, translucent brown band behind the title.
        rond(g, x0 + 1, y0 + 1, w - 2, 20, 3, 0x00000000, 0xC05A3A1A);
        g.fill(x0 + 3, y0 + HAUT_TITRE + 6, x0 + w - 3, y0 + HAUT_TITRE + 7, BRUN_CLAIR);

        // The banner is centred on the panel and straddles the frame's top edge.
        g.blit(TEX, x0 + w / 2 - OS_W / 2, y0 + 1 - 11, 0, OS_V, OS_W, OS_H, TEX_W, TEX_H);
        String titre = title.getString();
        g.drawString(font, titre, x0 + w / 2 - font.width(titre) / 2, y0 - 3, BRUN_TEXTE, false);

        // The first two sheet icons, also used by the assis and debout cases, decorate the ends of
        // the title band.
        icone(g, 0, x0 + 6, y0 + 3);
        icone(g, 1, x0 + w - 22, y0 + 3);

        // Rows start at y = 10 + 14 + 8 = 32, the same start that sous computes.
        int y = y0 + HAUT_TITRE + 8;
        for (Groupe gr : GROUPES) {
            // Liseré + nom du groupe, dans sa couleur.
            g.fill(x0 + MARGE, y + 2, x0 + MARGE + 6, y + 8, gr.couleur());
            // The group name is cut to fit, leaving about ten units for the coloured stripe before
            // it.
            String nom = font.plainSubstrByWidth(
                    Component.translatable("rphone.raoull.ordres.g." + gr.cle()).getString(), w - 2 * MARGE - 10);
            g.drawString(font, nom, x0 + MARGE + 9, y + 1, gr.couleur(), true);
            y += LIGNE_GROUPE;

            for (int i = 0; i < gr.cases().length; i++) {
                Case c = gr.cases()[i];
                // The last column, i = 5, starts at 8 + 5 * 56 = 288 and ends at 340, leaving the
                // 8-unit right margin inside w = 348.
                int cx = x0 + MARGE + i * (CASE_W + ECART);
                // A case is highlighted only while it is the active case and less than DUREE_ACTIF
                // milliseconds have passed since it became active.
                boolean estActif = c == actif && now - actifDepuis < DUREE_ACTIF;
                caseFond(g, cx, y, gr.couleur(), estActif, c == survol);

                // Each case shows either a sheet icon or the stock item's sprite, centred in its
                // top part.
                if (c.icone() >= 0) {
                    icone(g, c.icone(), cx + CASE_W / 2 - 8, y + 3);
                } else {
                    g.renderItem(new ItemStack(c.objet()), cx + CASE_W / 2 - 8, y + 3);
                }
                List<FormattedCharSequence> lignes =
                        font.split(Component.translatable("rphone.raoull.ordres.c." + c.cle()), CASE_W - 4);
                // At most two wrapped lines are drawn. One line sits at y + 20, and two lines sit
                // at y + 18 and y + 27.
                int n = Math.min(2, lignes.size());
                int ty = y + (n == 1 ? 20 : 18);
                for (int l = 0; l < n; l++) {
                    FormattedCharSequence s = lignes.get(l);
                    g.drawString(font, s, cx + CASE_W / 2 - font.width(s) / 2, ty,
                            estActif ? VERT : GRIS, true);
                    ty += 9;
                }
            }
            // Together with LIGNE_GROUPE this steps 50 per group, matching both the height in init
            // and the steps in sous.
            y += CASE_H + 3;
        }

        // Le message d'état (absent, personne à portée, rien dans les mains).
        if (now - statutQuand < DUREE_STATUT) {
            String s = font.plainSubstrByWidth(statut.getString(), w - 2 * MARGE);
            g.drawString(font, s, x0 + w / 2 - font.width(s) / 2, y + 3, statutCouleur, true);
        }
        String aide = font.plainSubstrByWidth(
                Component.translatable("rphone.raoull.ordres.aide").getString(), w - 2 * MARGE);
        g.drawString(font, aide, x0 + w / 2 - font.width(aide) / 2, y + 13, 0xFFA0A0A0, true);
    }

    /**
     * This hit-tests in panel units and must mirror panneau's row steps. It returns null over
     * group headers and over the gaps between cases. For example, lx = 60 falls between case 0 (8
     * to 60, exclusive) and case 1 (64 to 116), so the result is null.
     */
    private Case sous(double lx, double ly) {
        int x0 = 0;
        // Même départ que panneau(), dont le cadre commence 10 pixels plus bas.
        int y = 10 + HAUT_TITRE + 8;
        for (Groupe gr : GROUPES) {
            y += LIGNE_GROUPE;
            if (ly >= y && ly < y + CASE_H) {
                for (int i = 0; i < gr.cases().length; i++) {
                    int cx = x0 + MARGE + i * (CASE_W + ECART);
                    if (lx >= cx && lx < cx + CASE_W) return gr.cases()[i];
                }
            }
            y += CASE_H + 3;
        }
        return null;
    }

    private static void icone(GuiGraphics g, int numero, int x, int y) {
        // The number gives the column (numero % 16) and the row (numero / 16). For example, 23
        // gives u = 112 and v = 16.
        g.blit(TEX, x, y, (numero % 16) * 16, (numero / 16) * 16, 16, 16, TEX_W, TEX_H);
    }

    private static void caseFond(GuiGraphics g, int x, int y, int couleur, boolean actif, boolean survol) {
        // The active state wins over hover. An active case gets its group colour blended 35% into
        // the dark fill, and an idle case gets a border blended from the group colour.
        int fond = actif ? melange(FOND_CASE, couleur, 0.35F) : survol ? FOND_SURVOL : FOND_CASE;
        int bord = actif ? VERT : survol ? 0xFFFFFFFF : melange(couleur, FOND_CASE, 0.35F);
        // The glow is drawn one pixel beyond the case on every side, before the case itself covers
        // the middle.
        if (actif) forme(g, x - 1, y - 1, CASE_W + 2, CASE_H + 2, 3, 0x809CE86A);
        rond(g, x, y, CASE_W, CASE_H, 2, bord, fond);
        // A faint light line near the top and a dark line near the bottom give the case some
        // depth.
        g.fill(x + 2, y + 1, x + CASE_W - 2, y + 2, 0x30FFFFFF);
        g.fill(x + 2, y + CASE_H - 2, x + CASE_W - 2, y + CASE_H - 1, 0x60000000);
    }

    private static void panel(GuiGraphics g, int x, int y, int w, int h) {
        // A light grey outline surrounds a mostly opaque dark fill.
        rond(g, x, y, w, h, 3, 0xFFB4B4B4, 0xD8141418);
        // Un voile clair, le plus marqué au milieu du panneau.
        int cy = y + h / 2;
        g.fillGradient(x + 3, y + 2, x + w - 3, cy, 0x00FFFFFF, 0x16FFFFFF);
        g.fillGradient(x + 3, cy, x + w - 3, y + h - 2, 0x16FFFFFF, 0x00FFFFFF);
        g.fill(x + 3, y + 1, x + w - 3, y + 2, 0x28FFFFFF);
        g.fill(x + 3, y + h - 2, x + w - 3, y + h - 1, 0x40000000);
    }

    /** Un rectangle aux coins rognés selon le rayon, avec un bord s'il n'est pas transparent. */
    private static void rond(GuiGraphics g, int x, int y, int w, int h, int r, int bord, int fond) {
        // The unsigned shift reads the alpha byte even for colours that are negative as ints. A
        // fully transparent border is skipped, but the fill below stays inset by one pixel.
        if (bord >>> 24 != 0) forme(g, x, y, w, h, r, bord);
        // The inner fill sits one pixel inside the border, with a radius one smaller but at least
        // 1.
        forme(g, x + 1, y + 1, w - 2, h - 2, Math.max(1, r - 1), fond);
    }

    private static void forme(GuiGraphics g, int x, int y, int w, int h, int r, int c) {
        // These are the per-row insets from each side for the top and bottom rows. A radius of 3
        // or more trims three rows by 2, 1 and 1, a radius of 2 trims one row by 1, and smaller
        // radii give a plain rectangle.
        int[] retrait = r >= 3 ? new int[]{2, 1, 1} : r == 2 ? new int[]{1} : new int[0];
        int n = retrait.length;
        // The body skips the n trimmed rows at the top and bottom, and the loop below then adds
        // them back, narrower.
        g.fill(x, y + n, x + w, y + h - n, c);
        for (int i = 0; i < n; i++) {
            int d = retrait[i];
            g.fill(x + d, y + i, x + w - d, y + i + 1, c);
            g.fill(x + d, y + h - 1 - i, x + w - d, y + h - i, c);
        }
    }

    /**
     * Each RGB channel is interpolated linearly and truncated toward zero, and alpha is forced
     * opaque. With t = 0.35, red going from 0x1E (30) to 0x5B (91) gives 30 + 61 * 0.35 = 51.35,
     * which becomes 51.
     */
    private static int melange(int depart, int arrivee, float t) {
        int r = (int) (((depart >> 16) & 0xFF) + (((arrivee >> 16) & 0xFF) - ((depart >> 16) & 0xFF)) * t);
        int v = (int) (((depart >> 8) & 0xFF) + (((arrivee >> 8) & 0xFF) - ((depart >> 8) & 0xFF)) * t);
        int bl = (int) ((depart & 0xFF) + ((arrivee & 0xFF) - (depart & 0xFF)) * t);
        return 0xFF000000 | (r << 16) | (v << 8) | bl;
    }

    private void dire(Component texte, int couleur) {
        this.statut = texte;
        this.statutCouleur = couleur;
        // Restarting the timer keeps each new message visible for the full DUREE_STATUT.
        this.statutQuand = System.currentTimeMillis();
    }

    /** Résout la case en {@link Ordre} et l'envoie ; sinon explique pourquoi. */
    private void donner(Case c) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is sent, and the screen stays open, when there is no player or no connection.
        if (mc.player == null || mc.getConnection() == null) return;

        Ordre o = construire(c, mc);
        // A null result leaves the screen open. The refusal branches of construire set a status
        // message first, so the player can read why.
        if (o == null) return;

        String libelle = Component.translatable("rphone.raoull.ordres.c." + c.cle()).getString();

        // Noté comme dernier ordre, à la façon d'un ordre parlé.
        VoixRaoull.dernier = libelle;
        VoixRaoull.dernierCompris = true;
        VoixRaoull.dernierQuand = System.currentTimeMillis();

        // The order is sent as a one-element list.
        Net.toServer(new C2SRaoullOrdre(false, List.of(o)));
        RPhone.LOGGER.info("[RPhone] Ecran des ordres : « {} » -> {}", libelle, o.action());

        mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1F));
        onClose();
    }

    private Ordre construire(Case c, Minecraft mc) {
        // The target is looked up again by id when the case is clicked, so it is null if the
        // entity has left the level. Raoull itself and the local player are never used as the
        // target.
        Entity vise = (entiteVisee >= 0 && mc.level != null) ? mc.level.getEntity(entiteVisee) : null;
        if (vise instanceof RaoullEntity || vise == mc.player) vise = null;

        Ordre.Action a = c.action();
        switch (c.mode()) {
            case SIMPLE:
                return Ordre.simple(a);

            case VISE_OU_PROCHE:
                // Without an aimed entity, the PROCHE target is sent and no entity id is given.
                return (vise != null)
                        ? new Ordre(a, "", Ordre.Cible.VISE, null, "", null, vise.getId())
                        : new Ordre(a, "", Ordre.Cible.PROCHE, null, "", null, -1);

            case VISE_OU_MOI:
                // Without an aimed entity, the order targets the sender (MOI).
                return (vise != null)
                        ? new Ordre(a, "", Ordre.Cible.VISE, null, "", null, vise.getId())
                        : new Ordre(a, "", Ordre.Cible.MOI, null, "", null, -1);

            case JOUEUR: {
                // The player is identified by UUID. When no one qualifies, the order is refused
                // with a status message.
                Player j = joueurCible(vise, mc);
                if (j == null) {
                    dire(Component.translatable("rphone.raoull.ordres.personne"), ORANGE);
                    return null;
                }
                return new Ordre(a, "", Ordre.Cible.JOUEUR, j.getUUID(), "", null, -1);
            }

            case TROUVE: {
                // Le joueur visé.
                if (vise instanceof Player pj) {
                    return new Ordre(a, "", Ordre.Cible.JOUEUR, pj.getUUID(), "", null, -1);
                }
                if (vise != null) {
                    // Une autre entité visée : on cherche son type.
                    return new Ordre(a, "", Ordre.Cible.TYPE, null,
                            String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(vise.getType())), null, -1);
                }
                Player j = joueurCible(null, mc);
                if (j == null) {
                    dire(Component.translatable("rphone.raoull.ordres.personne"), ORANGE);
                    return null;
                }
                return new Ordre(a, "", Ordre.Cible.JOUEUR, j.getUUID(), "", null, -1);
            }

            case BLOC:
                if (blocVise == null) {
                    dire(Component.translatable("rphone.raoull.ordres.vise_bloc"), ORANGE);
                    return null;
                }
                // The block position is taken from when the screen opened, not from the moment of
                // the click.
                return new Ordre(a, "", Ordre.Cible.AUCUNE, null, "", blocVise, -1);

            case OBJET_EN_MAIN: {
                Item i = enMain(mc);
                if (i == null) {
                    dire(Component.translatable("rphone.raoull.ordres.objet_en_main"), ORANGE);
                    return null;
                }
                // The held item is sent by its registry id.
                return new Ordre(a, id(i), Ordre.Cible.AUCUNE, null, "", null, -1);
            }

            case OBJET_OPTIONNEL: {
                Item i = enMain(mc);
                // With empty hands the order is still sent, with an empty item id.
                return new Ordre(a, i == null ? "" : id(i), Ordre.Cible.AUCUNE, null, "", null, -1);
            }

            default:
                return null;
        }
    }

    /** Le joueur visé, ou à défaut le plus proche dans 32 blocs. */
    private static Player joueurCible(Entity vise, Minecraft mc) {
        // An aimed player is taken as is, without the distance limit.
        if (vise instanceof Player p && p != mc.player) return p;
        if (mc.level == null || mc.player == null) return null;
        return mc.level.players().stream()
                .filter(p -> p != mc.player && !p.isSpectator()
                        && p.distanceToSqr(mc.player) <= 1024.0)
                .min(Comparator.comparingDouble(p -> p.distanceToSqr(mc.player)))
                .orElse(null);
    }

    /**
     * The main hand is checked first, then the off hand. This needs a non-null mc.player, which
     * donner checks before calling construire.
     */
    private static Item enMain(Minecraft mc) {
        ItemStack s = mc.player.getMainHandItem();
        if (s.isEmpty()) s = mc.player.getOffhandItem();
        return s.isEmpty() ? null : s.getItem();
    }

    private static String id(Item i) {
        ResourceLocation rl = BuiltInRegistries.ITEM.getKey(i);
        // An item with no registry key gives an empty id.
        return rl == null ? "" : rl.toString();
    }
}
