package fr.zenvozo.rphone.client;

import fr.zenvozo.rphone.RPhone;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

public class PhoneScreen extends Screen {

    /** Une case de l'écran d'accueil : une appli qui s'ouvre, ou un clic spécial. */
    private record Slot(App target, boolean camera, String labelKey,
                        ResourceLocation icon, ResourceLocation iconHover) {}

    /**
     * Built once per screen instance, so whether the Holo slot appears is decided when the screen
     * is created, not on every frame.
     */
    private final Slot[] slots2 = pageDeux();

    private static final ResourceLocation ICON_TALCRAFT = gui("icon_talcraft");
    private static final ResourceLocation ICON_TALCRAFT_H = gui("icon_talcraft_h");
    private static final ResourceLocation ICON_LOVE = gui("icon_love");
    private static final ResourceLocation ICON_LOVE_H = gui("icon_love_h");
    private static final ResourceLocation ICON_POLICE = gui("icon_police");
    private static final ResourceLocation ICON_POLICE_H = gui("icon_police_h");
    private static final ResourceLocation ICON_TORCH = gui("icon_torch");
    private static final ResourceLocation ICON_TORCH_H = gui("icon_torch_h");
    private static final ResourceLocation ICON_HOLO = gui("icon_holo");
    private static final ResourceLocation ICON_HOLO_H = gui("icon_holo_h");

    private App app = App.HOME;
    private int homePage = 0;    // page d'accueil affichée (0 ou 1)
    private int shopScroll = 0;  // défilement vertical de la boutique

    /**
     * Onglet de la boutique : -1 = page d'accueil, sinon index de l'onglet
     * du site, comme les entrées du menu.
     */
    private int shopTab = -1;
    private boolean shopMenuOpen = false;

    /**
     * Page 2 de l'accueil : les petites applis du téléphone. L'appli Holo
     * n'apparaît que si le mod holoyoan est chargé.
     */
    private static Slot[] pageDeux() {
        List<Slot> l = new ArrayList<>(List.of(
                new Slot(App.TALCRAFT, false, "rphone.app.talcraft", ICON_TALCRAFT, ICON_TALCRAFT_H),
                new Slot(App.LOVE, false, "rphone.app.love", ICON_LOVE, ICON_LOVE_H),
                new Slot(App.POLICE, false, "rphone.app.police", ICON_POLICE, ICON_POLICE_H),
                new Slot(App.TORCH, false, "rphone.app.torch", ICON_TORCH, ICON_TORCH_H)));
        // The Holo slot is only added when the holoyoan mod is loaded. Without it page 2 holds
        // four slots.
        if (ModList.get().isLoaded("holoyoan")) {
            l.add(new Slot(App.HOLO, false, "rphone.app.holo", ICON_HOLO, ICON_HOLO_H));
        }
        return l.toArray(new Slot[0]);
    }

    /** Ouvre l'appli Holo par réflexion, sans dépendance directe au mod. */
    private void ouvrirHolo() {
        // The phone closes before the call, so it stays closed even when the reflective call
        // fails.
        onClose();
        try {
            // The method is static and takes no arguments, hence invoke(null). Catching Throwable
            // also covers a missing class or method, linkage errors and exceptions thrown inside
            // appeler.
            Class.forName("fr.zenvozo.holoyoan.api.HoloApi").getMethod("appeler").invoke(null);
        } catch (Throwable t) {
            RPhone.LOGGER.warn("RPhone : appli Holo impossible ({})", t.toString());
            Player p = Minecraft.getInstance().player;
            // Passing true shows the message above the hotbar instead of in chat.
            if (p != null) p.displayClientMessage(Component.translatable("rphone.holo.absent"), true);
        }
    }

    private Slot[] pageSlots() {
        // Any homePage other than 0 shows page 2.
        return homePage == 0 ? slots : slots2;
    }

    private void renderHome(GuiGraphics g, int mouseX, int mouseY) {
        Slot[] page = pageSlots();
        for (int i = 0; i < page.length; i++) {
            int[] r = slotRect(i);
            boolean hover = inRect(mouseX, mouseY, r);
            // Image d'origine, centrée dans la case (sans fond, sans bordure).
            int iconSize = Math.min(r[2] - 4, r[3] - 11);
            int ix = r[0] + (r[2] - iconSize) / 2;
            int iy = r[1];
            // The whole 56x56 source texture is scaled to iconSize.
            g.blit(hover ? page[i].iconHover() : page[i].icon(), ix, iy, iconSize, iconSize,
                    0.0F, 0.0F, 56, 56, 56, 56);

            noShadowCentered(g, font, Component.translatable(page[i].labelKey()),
                    r[0] + r[2] / 2, iy + iconSize + 1, hover ? 0xFF2D6E78 : 0xFF336566);
            // Petite pastille « nombre de messages non lus » sur la première appli de la page 1.
            if (homePage == 0 && i == 0) {
                int unread = ClientPhone.totalUnread();
                // The badge sits in the icon's top-right corner.
                if (unread > 0) drawBadge(g, ix + iconSize - 10, iy + 2, unread);
            }
        }
        // Petits points de pagination : un par page, sous la grille.
        for (int i = 0; i < 2; i++) {
            int[] dot = pageDotRect(i);
            boolean on = (i == homePage);
            boolean dh = inRect(mouseX, mouseY, dot);
            int color = on ? 0xFF2D6E78 : (dh ? 0xFF7FB4BC : 0xFFA8C4C6);
            // A translucent copy one pixel lower acts as a shadow. The three fills that follow cut
            // the corners to round the dot.
            g.fill(dot[0] + 2, dot[1] + 1, dot[0] + dot[2] - 2, dot[1] + dot[3] + 1, 0x30000000);
            g.fill(dot[0] + 2, dot[1], dot[0] + dot[2] - 2, dot[1] + dot[3], color);
            g.fill(dot[0] + 1, dot[1] + 1, dot[0] + dot[2] - 1, dot[1] + dot[3] - 1, color);
            g.fill(dot[0], dot[1] + 2, dot[0] + dot[2], dot[1] + dot[3] - 2, color);
        }
    }

    private int[] pageDotRect(int i) {
        int size = 8;
        int gap = 8;
        int total = 2 * size + 1 * gap;
        // The dots are centred as one 24 px block (8 + 8 + 8). For example, sw() = 120 puts dot 0
        // at sx() + 48 and dot 1 at sx() + 64.
        int x = sx() + (sw() - total) / 2 + i * (size + gap);
        return new int[]{x, cy() + ch() - 12, size, size};
    }

    /** Mini-texte en faux gras (double tracé décalé). */
    private void boldText(GuiGraphics g, String text, int x, int y, int color) {
        g.drawString(font, text, x, y, color, false);
        g.drawString(font, text, x + 1, y, color, false);
    }

    private void boldCentered(GuiGraphics g, String text, int cx, int y, int color) {
        // +1 because the second pass is drawn one pixel to the right.
        int w = font.width(text) + 1;
        boldText(g, text, cx - w / 2, y, color);
    }

    /** Carte produit façon boutique : image carrée, nom et prix dessous. */
    private void drawShopCard(GuiGraphics g, ShopData.Product product, int cx, int cyy,
                              int cell, int imgH, boolean hover) {
        // The card height must match shopCardH(): two 9 px name lines start at imgH + 1 and the
        // price sits at imgH + 20.
        int h = imgH + 30;
        int bg = hover ? 0xFFEBEBED : 0xFFF2F2F4;
        g.fill(cx + 2, cyy, cx + cell - 2, cyy + h, bg);
        g.fill(cx, cyy + 2, cx + cell, cyy + h - 2, bg);
        g.fill(cx + 1, cyy + 1, cx + cell - 1, cyy + h - 1, bg);

        ResourceLocation tex = ShopImages.get(product.imageUrl());
        if (tex != null) {
            // The image is a square of side imgH - 4, centred horizontally. The source is read as
            // a 300x300 texture.
            g.blit(tex, cx + (cell - (imgH - 4)) / 2, cyy + 2, imgH - 4, imgH - 4,
                    0.0F, 0.0F, 300, 300, 300, 300);
        }
        List<FormattedCharSequence> name = font.split(Component.literal(product.title()), cell - 8);
        int ty = cyy + imgH + 1;
        // At most two lines of the title are drawn. Any further wrapped lines are dropped.
        for (int i = 0; i < Math.min(2, name.size()); i++) {
            g.drawString(font, name.get(i), cx + 4, ty, 0xFF111111, false);
            ty += 9;
        }
        boldText(g, product.price(), cx + 4, cyy + imgH + 20, 0xFF111111);
    }

    private int shopCellW() {
        // This leaves a 6 px left margin, a 4 px column gap and room on the right for the
        // scrollbar. For example, sw() = 130 gives (130 - 22) / 2 = 54.
        return (sw() - 12 - 4 - 6) / 2;
    }

    private int shopCardH() {
        // Must stay equal to the card height in drawShopCard (imgH + 30, with imgH = cell - 8).
        return shopCellW() - 8 + 30;
    }

    /** Petite pilule noire. */
    private void drawShopPill(GuiGraphics g, int[] r, String label, boolean hover) {
        int bg = hover ? 0xFF333333 : 0xFF111111;
        g.fill(r[0] + 2, r[1], r[0] + r[2] - 2, r[1] + r[3], bg);
        g.fill(r[0], r[1] + 2, r[0] + r[2], r[1] + r[3] - 2, bg);
        g.fill(r[0] + 1, r[1] + 1, r[0] + r[2] - 1, r[1] + r[3] - 1, bg);
        noShadowCentered(g, font, Component.literal(label),
                r[0] + r[2] / 2, r[1] + (r[3] - 8) / 2 + 1, 0xFFFFFFFF);
    }

    private int[] sectionPillRect(int top) {
        int pw = font.width("Tout afficher") + 9;
        return new int[]{sx() + sw() - pw - 9, top, pw, 13};
    }

    private record ShopSection(String title, int tab, List<ShopData.Product> items) {}

    /**
     * Sections d'accueil : meilleures ventes, nouvelle collection, puis les
     * posters.
     */
    private List<ShopSection> shopSections() {
        List<ShopSection> sections = new ArrayList<>();
        List<ShopData.Product> all = ShopData.products();
        List<String> tabs = ShopData.tabs();
        if (all.isEmpty()) return sections;
        // The "Tout afficher" pill of the best-sellers section leads to the last tab.
        sections.add(new ShopSection("MEILLEURES VENTES", tabs.size() - 1,
                all.subList(0, Math.min(4, all.size()))));
        // Shows products 4 to 7 when there are more than four products, otherwise the same first
        // four as above. For example, 6 products give items 4 and 5, and 3 products give items 0
        // to 2.
        sections.add(new ShopSection("NOUVELLE COLLECTION", 0,
                all.subList(0, Math.min(8, all.size())).size() > 4
                        ? all.subList(4, Math.min(8, all.size()))
                        : all.subList(0, Math.min(4, all.size()))));
        // The first and last tabs are skipped. Every other tab whose name contains "poster" adds
        // its own section.
        for (int i = 1; i < tabs.size() - 1; i++) {
            if (tabs.get(i).toLowerCase(Locale.ROOT).contains("poster")) {
                List<ShopData.Product> posters = ShopData.forTab(i);
                sections.add(new ShopSection("LES POSTERS", i,
                        posters.subList(0, Math.min(4, posters.size()))));
            }
        }
        return sections;
    }

    private static final String[][] SHOP_FOOTER = {
            {"PRODUCTION A LA DEMANDE",
                    "Nos produits sont imprimes uniquement a la demande, ce qui signifie pas de stock inutile et une production plus responsable en limitant le gaspillage."},
            {"LIVRAISON OFFERTE DES 85 EUROS",
                    "Profitez de la livraison gratuite des 85 euros d'achat. Les delais de livraison sont estimes entre 1 a 3 semaines, en fonction de la destination."},
            {"PAIEMENT SECURISE",
                    "Nous utilisons un systeme de paiement securise pour garantir la protection de vos informations et assurer une transaction en toute confiance."}};

    private int shopFooterHeight() {
        int h = 10;
        for (String[] b : SHOP_FOOTER) {
            // Must match the footer loop in renderShopHome: 14 px for the title, 10 px per wrapped
            // line, then 10 px of gap.
            h += 14 + font.split(Component.literal(b[1]), sw() - 28).size() * 10 + 10;
        }
        return h;
    }

    private int shopHomeHeight() {
        // Must match the layout in renderShopHome. Each section reserves two card rows even when
        // it holds fewer than three items.
        int h = 4 + shopBannerH() + 6;
        int rows2 = shopCardH() * 2 + 6;
        for (ShopSection s : shopSections()) {
            h += 16 + rows2 + 10;
        }
        return h + shopFooterHeight();
    }

    private int shopGridHeight() {
        // Rounds up for an odd count. For example, 5 products give 3 rows.
        int rows = (ShopData.forTab(shopTab).size() + 1) / 2;
        // The 4 px top padding plus the 14 px title line, as in renderShopGrid.
        return 4 + 14 + rows * (shopCardH() + 4);
    }

    private int shopContentHeight() {
        return shopTab < 0 ? shopHomeHeight() : shopGridHeight();
    }

    /** Hauteur de la zone scrollable (entre l'en-tête et la barre du bas). */
    private int shopViewHeight() {
        // 26 px header and 16 px bottom bar.
        return ch() - 26 - 16;
    }

    /** Entrées du menu de navigation : page d'accueil + onglets du site. */
    private List<String> shopMenuEntries() {
        List<String> entries = new ArrayList<>();
        // "ACCUEIL" sits at index 0, so tab i is entry i + 1. renderShop relies on this offset.
        entries.add("ACCUEIL");
        for (String tab : ShopData.tabs()) {
            entries.add(tab.toUpperCase(Locale.ROOT));
        }
        return entries;
    }

    /** En-tête blanc fixe : burger à gauche, logo, loupe et panier. */
    private void drawShopHeader(GuiGraphics g, int mouseX, int mouseY) {
        int x = sx();
        int y = cy();
        int w = sw();
        g.fill(x, y, x + w, y + 26, 0xFFFFFFFF);
        g.fill(x, y + 25, x + w, y + 26, 0xFFE8E8E8);

        // Bouton menu (hamburger, ou croix quand le menu est ouvert).
        int[] burger = shopBurgerRect();
        boolean bHover = inRect(mouseX, mouseY, burger);
        int lineColor = bHover ? 0xFF666666 : 0xFF111111;
        if (shopMenuOpen) {
            // Croix : la barre du haut descend, celle du bas monte.
            for (int i = 0; i < 8; i++) {
                // Two diagonals of eight one-pixel squares form the cross inside the 12x11 button.
                g.fill(burger[0] + 2 + i, burger[1] + 1 + i,
                        burger[0] + 3 + i, burger[1] + 2 + i, lineColor);
                g.fill(burger[0] + 2 + i, burger[1] + 8 - i,
                        burger[0] + 3 + i, burger[1] + 9 - i, lineColor);
            }
        } else {
            for (int i = 0; i < 3; i++) {
                // Three 12 px bars, 4 px apart, fit inside the 11 px high button.
                g.fill(burger[0], burger[1] + 1 + i * 4, burger[0] + 12, burger[1] + 2 + i * 4, lineColor);
            }
        }

        // Logo sur deux lignes en faux gras, centré.
        boldCentered(g, "NORDEN &", x + w / 2, y + 3, 0xFF111111);
        boldCentered(g, "VALMO", x + w / 2, y + 13, 0xFFD41F1F);
        // Loupe.
        int sxx = x + w - 32;
        int syy = y + 8;
        g.fill(sxx, syy, sxx + 6, syy + 1, 0xFF111111);
        g.fill(sxx, syy + 5, sxx + 6, syy + 6, 0xFF111111);
        g.fill(sxx, syy, sxx + 1, syy + 6, 0xFF111111);
        g.fill(sxx + 5, syy, sxx + 6, syy + 6, 0xFF111111);
        g.fill(sxx + 6, syy + 6, sxx + 8, syy + 8, 0xFF111111);
        // Panier.
        int px = x + w - 18;
        int py = y + 8;
        // The white fill clears the cart body before its outline is drawn.
        g.fill(px, py + 2, px + 8, py + 9, 0xFFFFFFFF);
        g.fill(px, py + 2, px + 8, py + 3, 0xFF111111);
        g.fill(px, py + 8, px + 8, py + 9, 0xFF111111);
        g.fill(px, py + 2, px + 1, py + 9, 0xFF111111);
        g.fill(px + 7, py + 2, px + 8, py + 9, 0xFF111111);
        g.fill(px + 2, py, px + 3, py + 2, 0xFF111111);
        g.fill(px + 5, py, px + 6, py + 2, 0xFF111111);
    }

    /** Zone cliquable du bouton menu (croix quand le menu est ouvert). */
    private int[] shopBurgerRect() {
        return new int[]{sx() + 6, cy() + 8, 12, 11};
    }

    /**
     * Barre de navigateur fixe : onglet d'adresse de la boutique et onglet
     * Instagram.
     */
    private void drawShopBottomBar(GuiGraphics g, int mouseX, int mouseY) {
        int x = sx();
        int y = cy() + ch() - 16;
        int w = sw();
        g.fill(x, y, x + w, y + 16, 0xFFF1F1F3);
        g.fill(x, y, x + w, y + 1, 0xFFDDDDDF);

        // The Instagram screens share this bar, and the active tab follows the current app.
        boolean onInsta = (app == App.INSTA || app == App.INSTA_IMAGE);
        drawBrowserTab(g, shopAddressRect(), "nordenvalmo.example", !onInsta, mouseX, mouseY);
        drawBrowserTab(g, instaTabRect(), "Instagram", onInsta, mouseX, mouseY);
    }

    /** Onglet rond façon navigateur : actif en blanc, inactif en gris. */
    private void drawBrowserTab(GuiGraphics g, int[] r, String label, boolean active,
                                int mouseX, int mouseY) {
        boolean hover = inRect(mouseX, mouseY, r);
        int bg = active ? (hover ? 0xFFFFFFFF : 0xFFFDFDFE)
                : (hover ? 0xFFE9E9EC : 0xFFE2E2E6);
        g.fill(r[0] + 2, r[1], r[0] + r[2] - 2, r[1] + r[3], bg);
        g.fill(r[0], r[1] + 2, r[0] + r[2], r[1] + r[3] - 2, bg);
        g.fill(r[0] + 1, r[1] + 1, r[0] + r[2] - 1, r[1] + r[3] - 1, bg);
        // The label is trimmed to fit the tab, with 3 px of padding on each side.
        String text = font.plainSubstrByWidth(label, r[2] - 6);
        noShadowCentered(g, font, Component.literal(text), r[0] + r[2] / 2,
                r[1] + 3, active ? 0xFF222228 : 0xFF88888E);
    }

    private int[] shopAddressRect() {
        // 5 px on each side plus a 4 px gap between the two tabs. For example, sw() = 130 gives 58
        // px per tab.
        int w = (sw() - 14) / 2;
        return new int[]{sx() + 5, cy() + ch() - 16 + 2, w, 12};
    }

    private int[] instaTabRect() {
        int w = (sw() - 14) / 2;
        return new int[]{sx() + 5 + w + 4, cy() + ch() - 16 + 2, w, 12};
    }

    /** Boutique : en-tête figé + bannière + grilles, menu façon burger. */
    private void renderShop(GuiGraphics g, int mouseX, int mouseY) {
        ShopData.ensureLoaded(false);
        int x = sx();
        int y = cy();
        int w = sw();
        int h = ch();
        g.fill(x, y, x + w, y + h, 0xFFFFFFFF);

        int listTop = y + 26;
        int listBottom = y + h - 16;

        if (shopMenuOpen) {
            // Menu ouvert : la liste remplace le catalogue.
            List<String> entries = shopMenuEntries();
            int ey = listTop + 6;
            for (int i = 0; i < entries.size(); i++) {
                int current = shopTab < 0 ? 0 : shopTab + 1;
                boolean hover = inRect(mouseX, mouseY, new int[]{x, ey - 2, w, 15});
                if (i == current) {
                    g.fill(x, ey - 2, x + w, ey + 13, 0xFFF2F2F4);
                } else if (hover) {
                    g.fill(x, ey - 2, x + w, ey + 13, 0xFFF8F8FA);
                }
                boldText(g, entries.get(i), x + 8, ey + 2, 0xFF111111);
                ey += 17;
            }
        } else if (ShopData.state() == ShopData.State.LOADING && ShopData.products().isEmpty()) {
            noShadowCentered(g, font, Component.translatable("rphone.shop.loading"),
                    x + w / 2, listTop + 24, 0xFF8A8A8A);
        } else if (ShopData.state() == ShopData.State.ERROR && ShopData.products().isEmpty()) {
            noShadowCentered(g, font, Component.translatable("rphone.shop.error"),
                    x + w / 2, listTop + 18, 0xFF8A8A8A);
            drawShopPill(g, shopRetryRect(), Component.translatable("rphone.shop.retry").getString(),
                    inRect(mouseX, mouseY, shopRetryRect()));
        } else {
            // Contenu du catalogue, rogné sous l'en-tête.
            scissorZ(g, x, listTop, x + w, listBottom);
            if (shopTab < 0) {
                renderShopHome(g, mouseX, mouseY, listTop, listBottom);
            } else {
                renderShopGrid(g, mouseX, mouseY, listTop, listBottom);
            }
            // The clip is removed here so the scrollbar, header and bottom bar are not clipped.
            g.disableScissor();
            drawShopScrollbar(g, listTop, listBottom);
        }

        // Décor figé par-dessus : l'en-tête blanc et la barre de navigateur.
        drawShopHeader(g, mouseX, mouseY);
        drawShopBottomBar(g, mouseX, mouseY);
    }

    private int[] shopRetryRect() {
        // Placed below the error text: the text sits at listTop + 18 and the button at listTop +
        // 34.
        return new int[]{sx() + sw() / 2 - 34, cy() + 26 + 34, 68, 13};
    }

    /** Hauteur de la bannière : un tiers de sa largeur, 64 au plus. */
    private int shopBannerH() {
        // For example, sw() = 130 gives 112 / 3 = 37, and sw() = 220 is capped at 64.
        return Math.min(64, (sw() - 18) / 3);
    }

    private int[] shopBannerRect() {
        // The banner moves with shopScroll, and the rest of the home layout is positioned from it.
        return new int[]{sx() + 6, cy() + 26 + 4 - shopScroll, sw() - 18, shopBannerH()};
    }

    /** Accueil : bannière, sections de produits et pied de page. */
    private void renderShopHome(GuiGraphics g, int mouseX, int mouseY,
                                int listTop, int listBottom) {
        int x = sx();
        int w = sw();

        // Bannière : l'image du site, entière et centrée dans la zone.
        int[] banner = shopBannerRect();
        // Only drawn when part of it lies inside the visible list.
        if (banner[1] + banner[3] > listTop && banner[1] < listBottom) {
            boolean hover = inRect(mouseX, mouseY, banner);
            ResourceLocation tex = ShopImages.get(ShopData.bannerUrl());
            int[] size = ShopImages.size(ShopData.bannerUrl());
            if (tex != null && size != null) {
                // Fits the whole image inside the banner while keeping its aspect ratio. For
                // example, a 1200x400 image in a 112x37 area gives ratio 0.0925, drawn at 111x37.
                float ratio = Math.min((float) banner[2] / size[0], (float) banner[3] / size[1]);
                // Clamped to at least 1 px, so a very thin image never gets a zero size.
                int drawW = Math.max(1, Math.round(size[0] * ratio));
                int drawH = Math.max(1, Math.round(size[1] * ratio));
                int dx = banner[0] + (banner[2] - drawW) / 2;
                int dy = banner[1] + (banner[3] - drawH) / 2;
                g.blit(tex, dx, dy, drawW, drawH, 0.0F, 0.0F, size[0], size[1], size[0], size[1]);
                if (hover) g.fill(dx, dy, dx + drawW, dy + drawH, 0x22FFFFFF);
            } else {
                // Repli tant que l'image n'est pas encore téléchargée.
                int blue = hover ? 0xFF2E52F0 : 0xFF2244E0;
                g.fill(banner[0] + 2, banner[1], banner[0] + banner[2] - 2, banner[1] + banner[3], blue);
                g.fill(banner[0], banner[1] + 2, banner[0] + banner[2], banner[1] + banner[3] - 2, blue);
                int mid = banner[1] + banner[3] / 2;
                boldCentered(g, "ENFIN DISPONIBLE", banner[0] + banner[2] / 2, mid - 13, 0xFFFFFFFF);
                int pw = font.width("JEU DES 7 FAMILLES") + 10;
                int pxx = banner[0] + (banner[2] - pw) / 2;
                g.fill(pxx, mid + 1, pxx + pw, mid + 13, 0xFFFFFFFF);
                noShadowCentered(g, font, Component.literal("JEU DES 7 FAMILLES"),
                        banner[0] + banner[2] / 2, mid + 3, 0xFF2244E0);
            }
        }

        int top = banner[1] + banner[3] + 6;
        int cell = shopCellW();
        int imgH = cell - 8;
        for (ShopSection section : shopSections()) {
            // A section title is only drawn when its 12 px line is visible. The offset still
            // advances either way.
            if (top + 12 > listTop && top < listBottom) {
                boldText(g, section.title(), x + 6, top + 2, 0xFF111111);
                int[] pill = sectionPillRect(top);
                drawShopPill(g, pill, "Tout afficher", inRect(mouseX, mouseY, pill));
            }
            top += 16;
            List<ShopData.Product> items = section.items();
            for (int i = 0; i < items.size(); i++) {
                int cx = x + 6 + (i % 2) * (cell + 4);
                int cyy = top + (i / 2) * (shopCardH() + 4);
                // Cards lying fully outside the list are skipped.
                if (cyy + shopCardH() <= listTop || cyy >= listBottom) continue;
                // Hover also requires the mouse to be inside the list, so a card hidden under the
                // header or bottom bar is never highlighted.
                drawShopCard(g, items.get(i), cx, cyy, cell, imgH,
                        inRect(mouseX, mouseY, new int[]{cx, cyy, cell, shopCardH()})
                                && mouseY >= listTop && mouseY <= listBottom);
            }
            // Always advances by two rows, like shopHomeHeight, whatever the number of items.
            top += shopCardH() * 2 + 6 + 10;
        }

        // Pied de page : centré, gris, titres en faux gras.
        top += 10;
        for (String[] b : SHOP_FOOTER) {
            if (top + 12 > listTop && top < listBottom) {
                boldCentered(g, b[0], x + w / 2, top, 0xFF111111);
            }
            top += 14;
            for (FormattedCharSequence line : font.split(Component.literal(b[1]), w - 28)) {
                if (top + 10 > listTop && top < listBottom) {
                    int lw = font.width(line);
                    g.drawString(font, line, x + (w - lw) / 2, top, 0xFF555555, false);
                }
                top += 10;
            }
            top += 10;
        }
    }

    /** Onglet du site : grille de deux colonnes des produits. */
    private void renderShopGrid(GuiGraphics g, int mouseX, int mouseY, int listTop, int listBottom) {
        int x = sx();
        int w = sw();
        int top = listTop + 4 - shopScroll;
        List<String> tabs = ShopData.tabs();
        // An empty title is used when shopTab is not a valid tab index.
        String title = shopTab < tabs.size() ? tabs.get(shopTab) : "";
        boldText(g, title.toUpperCase(Locale.ROOT), x + 6, top, 0xFF111111);
        top += 14;
        int cell = shopCellW();
        int imgH = cell - 8;
        List<ShopData.Product> list = ShopData.forTab(shopTab);
        for (int i = 0; i < list.size(); i++) {
            int cx = x + 6 + (i % 2) * (cell + 4);
            int cyy = top + (i / 2) * (shopCardH() + 4);
            if (cyy + shopCardH() <= listTop || cyy >= listBottom) continue;
            drawShopCard(g, list.get(i), cx, cyy, cell, imgH,
                    inRect(mouseX, mouseY, new int[]{cx, cyy, cell, shopCardH()})
                            && mouseY >= listTop && mouseY <= listBottom);
        }
    }

    /** Barre de défilement fine à droite. */
    private void drawShopScrollbar(GuiGraphics g, int top, int bottom) {
        // Any app other than SHOP measures the product page instead.
        int content = (app == App.SHOP) ? shopContentHeight() : shopProductHeight();
        int view = bottom - top;
        // No bar is drawn when everything fits. This also keeps maxScroll above zero for the
        // division below.
        if (content <= view) return;
        int[] bar = shopBarRect();
        g.fill(bar[0], bar[1], bar[0] + bar[2], bar[1] + bar[3], 0xFFECECEE);
        // The thumb is proportional to the visible share, with a 14 px minimum. For example, view
        // 150 and content 600 give 37 px.
        int thumbH = Math.max(14, view * view / content);
        int maxScroll = content - view;
        // Clamping the scroll keeps the thumb inside the bar even if shopScroll exceeds the
        // maximum.
        int thumbY = bar[1] + (bar[3] - thumbH) * Math.min(shopScroll, maxScroll) / maxScroll;
        g.fill(bar[0] + 1, thumbY, bar[0] + bar[2] - 1, thumbY + thumbH, 0xFFB8B8BC);
    }

    /** Barre de défilement fixée au bord droit de l'écran, sous l'en-tête. */
    private int[] shopBarRect() {
        // The height is the view height minus one pixel of margin at each end.
        return new int[]{sx() + sw() - 7, cy() + 26 + 1, 5, ch() - 26 - 16 - 2};
    }
}
