package fr.zenvozo.rphone.client;
import fr.zenvozo.rphone.RpConfig;
import fr.zenvozo.rphone.net.C2SSetName;
import fr.zenvozo.rphone.net.Net;
import fr.zenvozo.rphone.net.S2CConversation;
import java.io.File;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class PhoneScreen extends Screen {

    /** App affichée. */
    private App app = App.HOME;

    /** Défilement vertical du contenu du shop (0 = tout en haut). */
    private int shopScroll = 0;

    /** Défilement de la grille Instagram. */
    private int instaScroll = 0;

    /** Index de la publication plein écran. */
    private int instaIndex = 0;

    /** Image affichée plein écran (vue fiche produit). */
    private int shopImageIndex = 0;

    /** Produit affiché en vue détail, null = vue liste. */
    private ShopData.Product shopProduct = null;

    /** Défilement du fil Twitter. */
    private int twScroll = 0;

    /** Zone de saisie de tweet. */
    private EditBox tweetBox;

    /** App Galerie. */
    private final GalleryApp gallery = new GalleryApp();

    /** Hauteur totale du contenu de fiche produit (galerie + texte). */
    private int shopProductHeight() {
        // This must stay in step with renderShopProduct's layout: image plus 4 px frame and 4 px
        // gap, a 23 px thumbnail strip (18 + 5) only when there are several images, 16 px for the
        // price, and 10 px per wrapped line. For example, sw() = 120 gives an 84 px image; with 1
        // title line and 3 description lines the height is 84 + 8 + 23 + 16 + 40 = 171.
        if (shopProduct == null) return 0;
        int imgSize = Math.min(sw() - 24, 84);
        int lines = font.split(Component.literal(shopProduct.title()), sw() - 22).size()
                + font.split(Component.literal(shopProduct.description()), sw() - 22).size();
        int thumbs = shopProduct.images().size() > 1 ? 19 + 4 : 0;
        return imgSize + 4 + 4 + thumbs + 16 + lines * 10;
    }

    /** Fait défiler le contenu par la barre latérale (clic ou glissé). */
    private void shopBarScrollTo(double mouseY) {
        // The same bar drives both the product list and the product sheet, so the content height
        // depends on which app is shown.
        int content = app == App.SHOP ? shopContentHeight() : shopProductHeight();
        int view = shopViewHeight();
        // When everything fits there is nothing to scroll, and this also keeps the range below
        // from being zero.
        if (content <= view) return;
        int[] bar = shopBarRect();
        // The ratio is taken from the top of the bar and the result is clamped to [0, content -
        // view]. With content 300, view 200 and a click halfway down the bar, the scroll becomes
        // 50.
        float ratio = (float) (mouseY - bar[1]) / bar[3];
        shopScroll = Math.max(0, Math.min(content - view, Math.round(ratio * (content - view))));
    }

    private void renderShopImage(GuiGraphics g, int mouseX, int mouseY) {
        // With no product selected this view cannot draw, so it falls back to the shop list.
        if (shopProduct == null) { app = App.SHOP; return; }
        int x = sx();
        int y = sy();
        int w = sw();
        int h = sh();
        g.fill(x, y, x + w, y + h, 0xFF0A0A0C);
        List<String> gallery = shopProduct.images();
        // The index can outlive a shorter gallery, so it wraps back to the first image.
        if (shopImageIndex >= gallery.size()) shopImageIndex = 0;
        // A product without a gallery shows its single main image instead.
        String url = gallery.isEmpty() ? shopProduct.imageUrl() : gallery.get(shopImageIndex);
        ResourceLocation tex = ShopImages.get(url);
        int[] size = ShopImages.size(url);
        if (tex != null && size != null) {
            // The same scale on both axes keeps the aspect ratio, and 16 px of height are left for
            // the dots. A 300×150 image in a 120×200 screen scales by min(116/300, 184/150) ≈
            // 0.387, giving 116×58.
            float ratio = Math.min((float) (w - 4) / size[0], (float) (h - 16) / size[1]);
            // Never draw with a zero size, even for extreme aspect ratios.
            int drawW = Math.max(1, Math.round(size[0] * ratio));
            int drawH = Math.max(1, Math.round(size[1] * ratio));
            g.blit(tex, x + (w - drawW) / 2, y + (h - 12 - drawH) / 2 + 2, drawW, drawH,
                    0, 0, size[0], size[1], size[0], size[1]);
        } else {
            noShadowCentered(g, font, Component.translatable("rphone.shop.loading"), x + w / 2, y + h / 2, 0xFF8A8A8A);
        }
        // Fermer la visionneuse.
        int[] close = shopImageCloseRect();
        boolean cHover = inRect(mouseX, mouseY, close);
        noShadowCentered(g, font, Component.literal("\u2716"), close[0] + close[2] / 2, close[1] + 3, cHover ? 0xFFFFFFFF : 0xFF9A9AA0);
        if (gallery.size() > 1) {
            // The left and right thirds act as previous/next zones, but only below the top 16 px
            // so they do not overlap the close button.
            boolean lHover = mouseX < x + w / 3 && mouseY > y + 16;
            boolean rHover = mouseX > x + w * 2 / 3 && mouseY > y + 16;
            noShadowCentered(g, font, Component.literal("<"), x + 8, y + h / 2, lHover ? 0xFFFFFFFF : 0xFF9A9AA0);
            noShadowCentered(g, font, Component.literal(">"), x + w - 8, y + h / 2, rHover ? 0xFFFFFFFF : 0xFF9A9AA0);
            int dots = gallery.size();
            // Dots are 3 px wide on a 6 px pitch, centred as a group.
            int dx = x + (w - dots * 6) / 2;
            for (int i = 0; i < dots; i++) {
                g.fill(dx + i * 6, y + h - 8, dx + i * 6 + 3, y + h - 5,
                        i == shopImageIndex ? 0xFFFFFFFF : 0xFF55555A);
            }
        }
    }

    /**
     * Shared by the shop viewer and the Instagram viewer, so click handling for both uses this one
     * rectangle.
     */
    private int[] shopImageCloseRect() {
        return new int[]{sx() + sw() - 15, sy() + 3, 12, 12};
    }

    // ------------------------------------------------------------------
    // INSTAGRAM : profil et photos (dossier rphone_instagram)
    // ------------------------------------------------------------------

    /** Instagram : profil (avatar, stats, bio) + grille de publications. */
    private void renderInsta(GuiGraphics g, int mouseX, int mouseY) {
        int x = sx();
        int y = cy();
        int w = this.sw();
        int h = this.ch();
        g.fill(x, y, x + w, y + h, 0xFFFFFFFF);

        int listTop = y + 14;
        int listBottom = y + h - 16;
        // Barre d'en-tête du profil avec le pseudo centré.
        g.fill(x, y, x + w, y + 14, 0xFFFFFFFF);
        g.fill(x, y + 13, x + w, y + 14, 0xFFEFEFEF);
        String handle = RpConfig.INSTA_HANDLE.get();
        boldCentered(g, handle, x + w / 2, y + 3, 0xFF111111);

        // The profile scrolls as one block. The header above listTop and the bottom bar stay
        // outside the clip.
        scissorZ(g, x, listTop, x + w, listBottom);
        int top = listTop + 5 - instaScroll;
        List<File> posts = InstaFeed.posts();

        // Ligne avatar + stats (nb publications, followers, suivis).
        drawInstaAvatar(g, x + 10, top, 26);
        int statX = x + 44;
        int statW = (w - 50) / 3;
        String postCount = RpConfig.INSTA_POSTS.get();
        // A blank configured count falls back to the number of post files found.
        if (postCount == null || postCount.isBlank()) {
            postCount = String.valueOf(posts.size());
        }
        String[][] stats = {
                {postCount, "publications"},
                {RpConfig.INSTA_FOLLOWERS.get(), "followers"},
                {RpConfig.INSTA_FOLLOWING.get(), "suivi(e)s"}
        };
        for (int i = 0; i < 3; i++) {
            boldCentered(g, stats[i][0], statX + statW * i + statW / 2, top + 4, 0xFF111111);
            noShadowCentered(g, font, Component.literal(stats[i][1]), statX + statW * i + statW / 2, top + 14, 0xFF555555);
        }
        top += 30;

        // Bloc de présentation : nom + badge, biographie, mail, lien.
        String instaName = RpConfig.INSTA_NAME.get();
        boldText(g, instaName, x + 10, top, 0xFF111111);
        // The badge sits 2 px after the bold name.
        int badgeX = x + 12 + font.width(instaName);
        // Petit badge "vérifié" bleu.
        g.fill(badgeX + 1, top - 1, badgeX + 8, top + 8, 0xFF3897F0);
        g.fill(badgeX, top, badgeX + 9, top + 7, 0xFF3897F0);
        noShadowCentered(g, font, Component.literal("\u2713"), badgeX + 5, top, 0xFFFFFFFF);
        top += 11;
        g.drawString(font, trim(RpConfig.INSTA_BIO.get(), w - 20), x + 10, top, 0xFF333333, false);
        top += 10;
        String mail = RpConfig.INSTA_MAIL.get();
        if (mail != null && !mail.isBlank()) {
            // Petite icône d'enveloppe.
            g.fill(x + 10, top + 1, x + 17, top + 6, 0xFF777777);
            g.fill(x + 11, top + 2, x + 16, top + 5, 0xFFFFFFFF);
            g.drawString(font, trim(mail, w - 32), x + 20, top, 0xFF333333, false);
            top += 10;
        }
        boolean linkHover = inRect(mouseX, mouseY, instaLinkRect(top));
        g.drawString(font, "monsite.example", x + 10, top, linkHover ? 0xFF1B6CC4 : 0xFF3897F0, false);
        g.fill(x + 10, top + 9, x + 10 + font.width("monsite.example"), top + 10,
                linkHover ? 0xFF1B6CC4 : 0xFF3897F0);
        top += 13;

        // Boutons "Suivi(e)" et "Contacter".
        int bw = (w - 26) / 2;
        g.fill(x + 10, top, x + 10 + bw, top + 13, 0xFFEFEFEF);
        noShadowCentered(g, font, Component.literal("Suivi(e) \u25BE"), x + 10 + bw / 2, top + 3, 0xFF111111);
        g.fill(x + 16 + bw, top, x + 16 + bw * 2, top + 13, 0xFFEFEFEF);
        noShadowCentered(g, font, Component.literal("Contacter"), x + 16 + bw + bw / 2, top + 3, 0xFF111111);
        top += 19;

        // Grille de photos 3 colonnes.
        if (posts.isEmpty()) {
            noShadowCentered(g, font, Component.literal("Aucune publication"), x + w / 2, top + 16, 0xFF8A8A8A);
            noShadowCentered(g, font, Component.literal("(dossier rphone_instagram)"), x + w / 2, top + 27, 0xFFB0B0B0);
        } else {
            int cellSize = instaCellSize();
            for (int i = 0; i < posts.size(); i++) {
                int cx = x + 1 + (i % 3) * (cellSize + 1);
                int cyy = top + (i / 3) * (cellSize + 1);
                // Cells entirely outside the visible list are skipped. Their position still
                // follows from the index, so the layout does not shift.
                if (cyy + cellSize < listTop || cyy > listBottom) continue;
                InstaFeed.Entry entry = InstaFeed.get(posts.get(i));
                // A post with no entry gets a grey square instead.
                if (entry == null) {
                    g.fill(cx, cyy, cx + cellSize, cyy + cellSize, 0xFFEFEFEF);
                    continue;
                }
                // Recadrage centré en carré.
                int side = Math.min(entry.width(), entry.height());
                int srcX = (entry.width() - side) / 2;
                int srcY = (entry.height() - side) / 2;
                g.blit(entry.texture(), cx, cyy, cellSize, cellSize,
                        srcX, srcY, side, side, entry.width(), entry.height());
            }
        }
        g.disableScissor();

        // Ascenseur de défilement du profil.
        drawInstaScrollbar(g, listTop, listBottom);

        // Barre de navigation du bas.
        drawShopBottomBar(g, mouseX, mouseY);
    }

    /** Taille d'une case de la grille Instagram (3 colonnes égales). */
    private int instaCellSize() {
        // One pixel of gap sits between columns: sw() = 122 gives 40 px cells at a 41 px pitch.
        return (sw() - 2) / 3;
    }

    /** Zone cliquable du lien du profil. */
    private int[] instaLinkRect(int top) {
        return new int[]{sx() + 10, top - 1, font.width("monsite.example") + 4, 12};
    }

    /** Avatar circulaire du profil, tracé ligne par ligne. */
    private void drawInstaAvatar(GuiGraphics g, int x, int y, int size) {
        InstaFeed.Entry avatar = InstaFeed.get(InstaFeed.avatarFile());
        // The circle is drawn one pixel row at a time. The +0.5 samples each row at its centre,
        // and the max(0, …) keeps the root defined at the edges. With size 26 (r = 13), row 0 has
        // dy = -12.5, so half = round(√12.75) = 4, which is 8 px wide.
        int r = size / 2;
        for (int row = 0; row < size; row++) {
            double dy = row - r + 0.5;
            int half = (int) Math.round(Math.sqrt(Math.max(0, r * r - dy * dy)));
            int x1 = x + r - half;
            int x2 = x + r + half;
            if (avatar != null) {
                int side = Math.min(avatar.width(), avatar.height());
                // Each screen row maps to a strip of the square-cropped source. max(1, …) keeps at
                // least one source row when the image is smaller than the avatar.
                int srcY = (avatar.height() - side) / 2 + row * side / size;
                int srcX = (avatar.width() - side) / 2 + (x1 - x) * side / size;
                g.blit(avatar.texture(), x1, y + row, x2 - x1, 1,
                        srcX, srcY, (x2 - x1) * side / size, Math.max(1, side / size),
                        avatar.width(), avatar.height());
            } else {
                // Avatar de repli bicolore.
                g.fill(x1, y + row, x + r, y + row + 1, 0xFF6FBF4A);
                g.fill(x + r, y + row, x2, y + row + 1, 0xFFD8493F);
            }
        }
    }

    /** Hauteur totale du profil (entête + stats + bio + boutons + grille). */
    private int instaContentHeight() {
        int posts = InstaFeed.posts().size();
        // Rows are rounded up, with at least one row so the empty-grid message still has room.
        // Four posts give 2 rows.
        int rows = (Math.max(1, posts) + 2) / 3;
        // 88 is the block above the grid as laid out in renderInsta: 5 + 30 + 11 + 10 + 13 + 19.
        return 88 + rows * (instaCellSize() + 1) + 6;
    }

    /** Ascenseur de défilement du profil Instagram. */
    private void drawInstaScrollbar(GuiGraphics g, int top, int bottom) {
        int content = instaContentHeight();
        int view = bottom - top;
        // No bar when the content fits. This also avoids dividing by a zero maxScroll below.
        if (content <= view) return;
        int[] bar = {sx() + sw() - 5, top + 1, 3, view - 2};
        // The thumb length is proportional to the visible share, with a minimum of 12 px. A view
        // of 150 over content of 300 gives 75.
        int thumbH = Math.max(12, view * view / content);
        int maxScroll = content - view;
        // The scroll is clamped here so the thumb stays inside the track if instaScroll exceeds
        // the range.
        int thumbY = bar[1] + (bar[3] - thumbH) * Math.min(instaScroll, maxScroll) / maxScroll;
        g.fill(bar[0], thumbY, bar[0] + bar[2], thumbY + thumbH, 0xFFCFCFCF);
    }

    /** Vue plein écran d'une publication avec navigation. */
    private void renderInstaImage(GuiGraphics g, int mouseX, int mouseY) {
        List<File> posts = InstaFeed.posts();
        // With no posts left, return to the profile grid.
        if (posts.isEmpty()) {
            app = App.INSTA;
            return;
        }
        if (instaIndex >= posts.size()) instaIndex = 0;
        int x = sx();
        int y = sy();
        int w = sw();
        int h = sh();
        g.fill(x, y, x + w, y + h, 0xFF0A0A0C);
        InstaFeed.Entry entry = InstaFeed.get(posts.get(instaIndex));
        if (entry != null) {
            float ratio = Math.min((float) (w - 4) / entry.width(), (float) (h - 16) / entry.height());
            int drawW = Math.max(1, Math.round(entry.width() * ratio));
            int drawH = Math.max(1, Math.round(entry.height() * ratio));
            g.blit(entry.texture(), x + (w - drawW) / 2, y + (h - 12 - drawH) / 2 + 2, drawW, drawH,
                    0, 0, entry.width(), entry.height(), entry.width(), entry.height());
        } else {
            noShadowCentered(g, font, Component.translatable("rphone.shop.loading"), x + w / 2, y + h / 2, 0xFF8A8A8A);
        }
        int[] close = shopImageCloseRect();
        boolean cHover = inRect(mouseX, mouseY, close);
        noShadowCentered(g, font, Component.literal("\u2716"), close[0] + close[2] / 2, close[1] + 3, cHover ? 0xFFFFFFFF : 0xFF9A9AA0);
        if (posts.size() > 1) {
            boolean lHover = mouseX < x + w / 3 && mouseY > y + 16;
            boolean rHover = mouseX > x + w * 2 / 3 && mouseY > y + 16;
            noShadowCentered(g, font, Component.literal("<"), x + 8, y + h / 2, lHover ? 0xFFFFFFFF : 0xFF9A9AA0);
            noShadowCentered(g, font, Component.literal(">"), x + w - 8, y + h / 2, rHover ? 0xFFFFFFFF : 0xFF9A9AA0);
        }
    }

    /** Fiche détaillée d'un produit (une image carrée centrée). */
    private void renderShopProduct(GuiGraphics g, int mouseX, int mouseY) {
        if (shopProduct == null) { app = App.SHOP; return; }
        int x = sx();
        int y = cy();
        int w = sw();
        int h = ch();
        g.fill(x, y, x + w, y + h, 0xFFFFFFFF);

        int listTop = y + 26;
        int listBottom = y + h - 16;
        scissorZ(g, x, listTop, x + w, listBottom);

        // Content moves up by shopScroll inside the clip, starting 4 px below the header area.
        int top = listTop + 4 - shopScroll;
        int imgSize = Math.min(w - 24, 84);
        List<String> gallery = shopProduct.images();
        if (shopImageIndex >= gallery.size()) shopImageIndex = 0;
        String mainUrl = gallery.isEmpty() ? shopProduct.imageUrl() : gallery.get(shopImageIndex);
        ResourceLocation tex = ShopImages.get(mainUrl);
        g.fill(x + (w - imgSize) / 2 - 2, top, x + (w + imgSize) / 2 + 2, top + imgSize + 4, 0xFFF2F2F4);
        if (tex != null) {
            // The source region and the texture size are both fixed at 300×300, so product images
            // are drawn as if they had that size.
            g.blit(tex, x + (w - imgSize) / 2, top + 2, imgSize, imgSize, 0, 0, 300, 300, 300, 300);
        }
        top += imgSize + 8;
        // Bandeau de miniatures si le produit a plusieurs images.
        if (gallery.size() > 1) {
            int thumb = 18;
            // Only as many thumbnails as fit are shown, each taking 21 px: w = 120 shows 4.
            int count = Math.min(gallery.size(), (w - 16) / (thumb + 3));
            // The strip is centred without the trailing 3 px gap.
            int gx = x + (w - (count * (thumb + 3) - 3)) / 2;
            for (int i = 0; i < count; i++) {
                boolean sel = (i == shopImageIndex);
                g.fill(gx - 1, top - 1, gx + thumb + 1, top + thumb + 1, sel ? 0xFF111111 : 0xFFE2E2E4);
                ResourceLocation thumbTex = ShopImages.get(gallery.get(i));
                if (thumbTex != null) {
                    g.blit(thumbTex, gx, top, thumb, thumb, 0, 0, 300, 300, 300, 300);
                } else {
                    g.fill(gx, top, gx + thumb, top + thumb, 0xFFF2F2F4);
                }
                gx += thumb + 3;
            }
            top += thumb + 5;
        }
        for (FormattedCharSequence line : font.split(
                Component.literal(shopProduct.title()), w - 22)) {
            g.drawString(font, line, x + 8, top, 0xFF111111, false);
            // The line is drawn a second time 1 px to the right to fake bold.
            g.drawString(font, line, x + 9, top, 0xFF111111, false);
            top += 10;
        }
        boldText(g, shopProduct.price(), x + 8, top + 2, 0xFF111111);
        top += 16;
        for (FormattedCharSequence line : font.split(
                Component.literal(shopProduct.description()), w - 22)) {
            g.drawString(font, line, x + 8, top, 0xFF555555, false);
            top += 10;
        }
        g.disableScissor();

        // Ascenseur et en-tête superposés au contenu.
        drawShopScrollbar(g, listTop, listBottom);
        drawShopHeader(g, mouseX, mouseY);

        // Barre de navigation du bas.
        drawShopBottomBar(g, mouseX, mouseY);
    }

    // ------------------------------------------------------------------
    // TALCRAFT : fil façon Twitter (thème clair)
    // ------------------------------------------------------------------

    private String myTalcraftHandle() {
        UUID self = ClientPhone.selfId();
        // Returns null with no local player id, or when the server has no non-blank handle for us
        // yet.
        String handle = self == null ? null : ClientPhone.TALCRAFT_HANDLES.get(self);
        return handle == null || handle.isBlank() ? null : handle;
    }

    /** Pseudonyme proposé par défaut : nom du profil RP, sinon nom RP, sinon pseudo Minecraft. */
    private String defaultTalcraftHandle() {
        ClientPhone.RpProfile mine = ClientPhone.myProfile();
        if (mine != null && !mine.name().isBlank()) return mine.name();
        String rp = ClientPhone.myRpName();
        if (!rp.isBlank()) return rp;
        Minecraft mc = Minecraft.getInstance();
        // Yields an empty name without a player, which ensureTalcraftHandle then ignores.
        return mc.player == null ? "" : mc.player.getGameProfile().getName();
    }

    private void ensureTalcraftHandle() {
        if (myTalcraftHandle() != null) return;
        String auto = defaultTalcraftHandle().trim();
        // The same default is sent only once while the reply is pending. Rendering calls this
        // every frame, so without this check it would resend on every frame.
        if (auto.isEmpty() || auto.equals(talcraftAutoSent)) return;
        talcraftAutoSent = auto;
        Net.toServer(new C2SSetName(auto, 2));
    }

    /**
     * The last default handle sent to the server.
     */
    private String talcraftAutoSent = null;

    private void renderTalcraft(GuiGraphics g, int mouseX, int mouseY) {
        // The feed stays hidden until the server knows our handle. Each frame checks whether a
        // default must be requested.
        if (myTalcraftHandle() == null) {
            ensureTalcraftHandle();
            // Pseudonyme pas encore reçu du serveur : écran de chargement.
            noShadowCentered(g, font, Component.translatable("rphone.msg.loading"), sx() + sw() / 2, cy() + ch() / 2 - 4, 0xFF6E8A8C);
            return;
        }
        int x = sx();
        int y = cy();
        int w = sw();
        int h = ch();
        g.fill(x, y, x + w, y + h, 0xFFF7F9FA); // fond léger derrière les cartes
        // En-tête clair.
        g.fill(x, y, x + w, y + 14, 0xFFFFFFFF);
        g.fill(x, y + 14, x + w, y + 15, 0xFFE2E6E8);
        g.drawString(font, "@" + myTalcraftHandle(), x + 6, y + 4, 0xFF1A1A1A, false);
        // Bouton "changer le nom".
        int[] change = talcraftChangeRect();
        boolean chHover = inRect(mouseX, mouseY, change);
        g.fill(change[0], change[1], change[0] + change[2], change[1] + change[3], chHover ? 0xFFD8DDE0 : 0xFFE8ECEE);
        g.fill(change[0], change[1] + change[3] - 1, change[0] + change[2], change[1] + change[3], 0xFFC6CCD0);
        noShadowCentered(g, font, Component.translatable("rphone.talcraft.change"), change[0] + change[2] / 2, change[1] + 3, chHover ? 0xFF1A1A1A : 0xFF5A6266);

        int listTop = y + 17;
        int composerTop = y + h - 18;
        scissorZ(g, x, listTop, x + w, composerTop - 2);

        List<S2CConversation.Line> lines = talcraftFeed();
        int top = listTop + 2 - twScroll;
        for (S2CConversation.Line line : lines) {
            int cardH = talcraftCardHeight(line);
            // Off-screen cards are skipped but still advance top, so the cards after them keep
            // their positions.
            if (top + cardH < listTop || top > composerTop) { top += cardH; continue; }
            // Carte tweet (calque clair, séparée par un liseré).
            g.fill(x + 4, top, x + w - 10, top + cardH - 3, 0xFFFFFFFF);
            g.fill(x + 4, top + cardH - 3, x + w - 10, top + cardH - 2, 0xFFE2E6E8);
            // Logo (photo Minecraft de l'auteur) + @pseudonyme.
            String handle = ClientPhone.TWEET_HANDLES.get(line.id());
            if (handle == null || handle.isBlank()) handle = ClientPhone.TALCRAFT_HANDLES.get(line.from());
            if (handle == null || handle.isBlank()) handle = ClientPhone.displayNameOf(line.from());
            // With no face found for the handle, a placeholder avatar is drawn instead.
            UUID face = resolveHandleFace(handle);
            if (face != null) {
                PlayerFaceRenderer.draw(g, ClientPhone.skinOf(face), x + 8, top + 3, 8);
            } else {
                drawDirtAvatar(g, x + 8, top + 3);
            }
            g.drawString(font, "@" + handle, x + 19, top + 3, 0xFF1A1A1A, false);
            // Date + bouton de suppression (auteur uniquement).
            boolean mine = line.from().equals(ClientPhone.selfId());
            String when = talcraftTime(line.time());
            // The date moves 11 px left to make room for the delete cross, which only appears on
            // our own tweets.
            int whenX = x + w - 12 - font.width(when) - (mine ? 11 : 0);
            g.drawString(font, when, whenX, top + 3, 0xFFA0A8AC, false);
            if (mine) {
                int[] del = {x + w - 21, top + 2, 9, 9};
                boolean dHover = inRect(mouseX, mouseY, del);
                noShadowCentered(g, font, Component.literal("\u2716"), del[0] + del[2] / 2, del[1] + 1, dHover ? 0xFFE0245E : 0xFFC2C9CC);
            }
            // Texte du tweet.
            int ty = top + 13;
            for (FormattedCharSequence text : font.split(Component.literal(line.text()), w - 22)) {
                g.drawString(font, text, x + 8, ty, 0xFF30383C, false);
                ty += 10;
            }
            // Image (côté serveur) du tweet, si présente.
            if (line.imageId() > 0) {
                ImageCache.Entry entry = ImageCache.get(line.imageId());
                // The box is computed even while the image is absent, so the grey placeholder
                // takes the same space as the image.
                int[] box = talcraftImageBox(entry);
                if (entry != null) g.blit(entry.texture(), x + 8, ty + 1, box[0], box[1], 0, 0, entry.width(), entry.height(), entry.width(), entry.height());
                else g.fill(x + 8, ty + 1, x + 8 + box[0], ty + 1 + box[1], 0xFFE8ECEE);
            }
            top += cardH;
        }
        if (lines.isEmpty()) {
            noShadowCentered(g, font, Component.translatable("rphone.talcraft.empty"), x + w / 2, listTop + 22, 0xFF8A9296);
        }
        g.disableScissor();

        // Barre du bas : champ de saisie + bouton d'envoi (fond clair).
        g.fill(x, composerTop - 2, x + w, y + h, 0xFFFFFFFF);
        g.fill(x, composerTop - 2, x + w, composerTop - 1, 0xFFE2E6E8);
        int[] photo = talcraftPhotoRect();
        int[] send = talcraftSendRect();
        // The input takes the space left of the photo button, never less than 20 px.
        int boxW = Math.max(20, photo[0] - x - 12);
        g.fill(x + 4, composerTop + 1, x + 4 + boxW + 6, composerTop + 15, 0xFFEFF2F4);
        g.fill(x + 4, composerTop + 14, x + 4 + boxW + 6, composerTop + 15, 0xFFD5DBDE);
        // The box is repositioned every frame because the composer follows the current screen
        // layout.
        tweetBox.setX(x + 7);
        tweetBox.setY(composerTop + 4);
        tweetBox.setWidth(boxW);
        tweetBox.render(g, mouseX, mouseY, 0);
        // The hint is drawn over the empty box as a placeholder.
        if (tweetBox.getValue().isEmpty()) {
            g.drawString(font, Component.translatable("rphone.talcraft.hint"), x + 7, composerTop + 4, 0xFF9AA2A6, false);
        }
        // Bouton photo (+).
        boolean pHover = inRect(mouseX, mouseY, photo);
        g.fill(photo[0], photo[1], photo[0] + photo[2], photo[1] + photo[3], pHover ? 0xFFD8DDE0 : 0xFFE8ECEE);
        noShadowCentered(g, font, Component.literal("+"), photo[0] + photo[2] / 2, photo[1] + 3, pHover ? 0xFF1A1A1A : 0xFF5A6266);
        boolean sHover = inRect(mouseX, mouseY, send);
        g.fill(send[0], send[1], send[0] + send[2], send[1] + send[3], sHover ? 0xFF2B90D9 : 0xFF1D9BF0);
        noShadowCentered(g, font, Component.translatable("rphone.talcraft.post"), send[0] + send[2] / 2, send[1] + 3, 0xFFFFFFFF);
    }

}
