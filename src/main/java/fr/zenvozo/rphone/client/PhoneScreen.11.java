package fr.zenvozo.rphone.client;
import fr.zenvozo.rphone.net.C2SPolice;
import fr.zenvozo.rphone.net.Net;
import fr.zenvozo.rphone.net.S2CPolice;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PhoneScreen extends Screen {

    private App app = App.HOME;

    private EditBox policeNameBox;
    private EditBox policeHeadBox;
    private EditBox policePrizeBox;
    private EditBox policeReasonBox;
    /**
     * null means no prompt modal is open.
     */
    private String promptKind = null;
    private int loveIndex = 0;
    private int policeScroll = 0;

    /**
     * null means no sheet is selected.
     */
    private java.util.UUID policeTarget = null;

    private void renderLove(GuiGraphics g, int mouseX, int mouseY, float pt) {
        int x = sx(), y = cy(), w = sw(), h = ch();
        g.fill(x, y, x + w, y + h, 0xFFFFF0F4);
        List<ClientPhone.Contact> profils = loveProfiles();

        drawModeButton(g, loveBioRect(), Component.translatable("rphone.love.myprofile"), 0xFFE0507A, mouseX, mouseY);
        drawModeButton(g, loveMatchesRect(),
                Component.literal(ClientPhone.LOVE_MATCHES.size() + " match" + (ClientPhone.LOVE_MATCHES.size() > 1 ? "s" : "")), 0xFF2EAA5A, mouseX, mouseY);

        if (profils.isEmpty()) {
            noShadowCentered(g, font, Component.translatable("rphone.love.nobody"), x + w / 2, y + h / 2, 0xFFB0405E);
        } else {
            // The index wraps to 0 when the profile list has shrunk below it since the last frame.
            if (loveIndex >= profils.size()) loveIndex = 0;
            ClientPhone.Contact c = profils.get(loveIndex);
            int[] card = loveCardRect();
            g.fill(card[0] - 1, card[1] - 1, card[0] + card[2] + 1, card[1] + card[3] + 1, 0xFFE9B6C4);
            g.fill(card[0], card[1], card[0] + card[2], card[1] + card[3], 0xFFFFFFFF);
            int ph = 48;
            // Only index 1 (head) and index 2 (bio) of the profile array are used here.
            String[] p = loveProfile(c.id());
            drawHead(g, p[1], c.id(), card[0] + (card[2] - ph) / 2, card[1] + 10, ph);
            boldCentered(g, loveNameOf(c.id()), card[0] + card[2] / 2, card[1] + 64, 0xFF2E2E36);
            String bio = p[2];
            if (bio.isBlank()) bio = Component.translatable("rphone.love.nobio").getString();
            int ty = card[1] + 78;
            for (net.minecraft.util.FormattedCharSequence ln : font.split(Component.literal(bio), card[2] - 16)) {
                // Bio lines stop 24 px above the card bottom, leaving room for the match or liked
                // label at bottom - 14.
                if (ty > card[1] + card[3] - 24) break;
                int lw = font.width(ln);
                g.drawString(font, ln, card[0] + (card[2] - lw) / 2, ty, 0xFF555560, false);
                ty += 10;
            }
            // A match takes precedence over a plain like.
            if (ClientPhone.LOVE_MATCHES.contains(c.id())) {
                boldCentered(g, "MATCH \u2665", card[0] + card[2] / 2, card[1] + card[3] - 14, 0xFF2EAA5A);
            } else if (ClientPhone.LOVE_LIKES.contains(c.id())) {
                noShadowCentered(g, font, Component.translatable("rphone.love.liked"), card[0] + card[2] / 2, card[1] + card[3] - 14, 0xFFB0405E);
            }

            noShadowCentered(g, font, Component.literal((loveIndex + 1) + " / " + profils.size()), x + w / 2, card[1] + card[3] + 4, 0xFFB0405E);
            int[] pass = lovePassRect(), like = loveLikeRect();
            drawRoundButton(g, pass, "\u2716", 0xFFB9B9C2, inRect(mouseX, mouseY, pass));
            drawRoundButton(g, like, "\u2665", 0xFFE0507A, inRect(mouseX, mouseY, like));
        }

        if (promptKind != null) {
            // Any prompt kind other than love_name or love_head gets the bio title.
            String ttl = "love_name".equals(promptKind) ? "rphone.love.name_title"
                    : ("love_head".equals(promptKind) ? "rphone.love.head_title" : "rphone.love.bio_title");
            drawPromptModal(g, ttl, mouseX, mouseY, pt);
        }
    }

    private void drawRoundButton(GuiGraphics g, int[] r, String sym, int color, boolean hover) {
        // Hover lightens by setting bit 0x20 in each RGB channel. 0xFFB9B9C2 becomes 0xFFB9B9E2;
        // channels that already have that bit stay the same.
        int c = hover ? (color | 0x00202020) : color;
        // Three fills of shrinking inset (3, 1, 0 px) over shrinking heights give the button
        // roughly rounded corners.
        g.fill(r[0] + 3, r[1], r[0] + r[2] - 3, r[1] + r[3], c);
        g.fill(r[0] + 1, r[1] + 2, r[0] + r[2] - 1, r[1] + r[3] - 2, c);
        g.fill(r[0], r[1] + 4, r[0] + r[2], r[1] + r[3] - 4, c);
        noShadowCentered(g, font, Component.literal(sym), r[0] + r[2] / 2, r[1] + r[3] / 2 - 4, 0xFFFFFFFF);
    }

    private int[] loveBioRect() { return new int[]{sx() + 6, cy() + 4, 62, 13}; }
    private int[] loveMatchesRect() { return new int[]{sx() + sw() - 62, cy() + 4, 56, 13}; }
    private int[] loveProfHeadRect() { return new int[]{sx() + sw() / 2 - 28, cy() + 16, 56, 56}; }
    private int[] loveProfNameRect() { return new int[]{sx() + 16, cy() + 78, sw() - 32, 16}; }
    private int[] msgPickNameRect() { return new int[]{sx() + 16, cy() + 98, sw() - 32, 15}; }

    private int[] loveProfBioRect() { return new int[]{sx() + 16, cy() + 98, sw() - 32, 52}; }

    private void renderLoveProfile(GuiGraphics g, int mouseX, int mouseY, float pt) {
        int x = sx(), y = cy(), w = sw(), h = ch();
        g.fill(x, y, x + w, y + h, 0xFFFFF0F4);
        java.util.UUID me = ClientPhone.selfId();
        String[] p = loveProfile(me);

        int[] hr = loveProfHeadRect();
        boolean hh = inRect(mouseX, mouseY, hr);
        g.fill(hr[0] - 2, hr[1] - 2, hr[0] + hr[2] + 2, hr[1] + hr[3] + 2, hh ? 0xFFE0507A : 0xFFE9B6C4);
        drawHead(g, p[1], me, hr[0], hr[1], hr[2]);

        int[] nr = loveProfNameRect();
        boolean nh = inRect(mouseX, mouseY, nr);
        g.fill(nr[0], nr[1], nr[0] + nr[2], nr[1] + nr[3], nh ? 0xFFFFE0EA : 0xFFFFFFFF);
        boldCentered(g, loveNameOf(me), x + w / 2, nr[1] + 4, 0xFF2E2E36);

        int[] br = loveProfBioRect();
        boolean gh = inRect(mouseX, mouseY, br);
        g.fill(br[0], br[1], br[0] + br[2], br[1] + br[3], gh ? 0xFFFFE0EA : 0xFFFFFFFF);
        String bio = p[2].isBlank() ? Component.translatable("rphone.love.nobio").getString() : p[2];
        int ty = br[1] + 5;
        for (net.minecraft.util.FormattedCharSequence ln : font.split(Component.literal(bio), br[2] - 12)) {
            if (ty > br[1] + br[3] - 10) break;
            int lw = font.width(ln);
            g.drawString(font, ln, br[0] + (br[2] - lw) / 2, ty, 0xFF555560, false);
            ty += 10;
        }

        int hy = br[1] + br[3] + 10;
        for (net.minecraft.util.FormattedCharSequence ln : font.split(Component.translatable("rphone.love.profile_hint"), w - 24)) {
            int lw = font.width(ln);
            g.drawString(font, ln, x + (w - lw) / 2, hy, 0xFFB0405E, false);
            hy += 10;
        }

        if (promptKind != null) {
            String ttl = "love_name".equals(promptKind) ? "rphone.love.name_title"
                    : ("love_head".equals(promptKind) ? "rphone.love.head_title" : "rphone.love.bio_title");
            drawPromptModal(g, ttl, mouseX, mouseY, pt);
        }
    }

    /**
     * Copies the set into a list so rows can be indexed; row order follows the set's iteration
     * order.
     */
    private List<java.util.UUID> loveMatchList() { return new java.util.ArrayList<>(ClientPhone.LOVE_MATCHES); }

    private void renderLoveMatches(GuiGraphics g, int mouseX, int mouseY) {
        int x = sx(), y = cy(), w = sw(), h = ch();
        g.fill(x, y, x + w, y + h, 0xFFFFF0F4);
        List<java.util.UUID> m = loveMatchList();
        if (m.isEmpty()) {
            noShadowCentered(g, font, Component.translatable("rphone.love.nomatch"), x + w / 2, y + h / 2, 0xFFB0405E);
            return;
        }
        for (int i = 0; i < m.size(); i++) {
            int[] r = new int[]{x + 6, y + 8 + i * 26, w - 12, 24};
            // Rows past the bottom are not drawn; this list has no scroll.
            if (r[1] > y + h) break;
            boolean hover = inRect(mouseX, mouseY, r);
            g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], hover ? 0xFFFFE0EA : 0xFFFFFFFF);
            java.util.UUID mid = m.get(i);
            drawHead(g, loveProfile(mid)[1], mid, r[0] + 4, r[1] + 4, 16);
            g.drawString(font, loveNameOf(mid), r[0] + 26, r[1] + 4, 0xFF2E2E36, false);
            // The unread count is keyed by loveKey(mid), not by the raw UUID.
            int unread = ClientPhone.UNREAD.getOrDefault(ClientPhone.loveKey(mid), 0);
            g.drawString(font, unread > 0 ? (unread + " nouveau" + (unread > 1 ? "x" : "")) : "Discuter \u2192",
                    r[0] + 26, r[1] + 14, unread > 0 ? 0xFFE0507A : 0xFF9A9AA6, false);
        }
    }

    /**
     * The card leaves 84 px of the content height free, for the counter and the pass and like
     * buttons at ch() - 40.
     */
    private int[] loveCardRect() { return new int[]{sx() + 16, cy() + 24, sw() - 32, ch() - 84}; }
    /**
     * The pass and like buttons mirror each other around the centre: 40 to 10 px left and 10 to 40
     * px right, leaving a 20 px gap.
     */
    private int[] lovePassRect() { return new int[]{sx() + sw() / 2 - 40, cy() + ch() - 40, 30, 26}; }
    private int[] loveLikeRect() { return new int[]{sx() + sw() / 2 + 10, cy() + ch() - 40, 30, 26}; }

    private static final String[] POLICE_FIELD_LABELS = {"rphone.police.field_name",
            "rphone.police.field_head", "rphone.police.field_prize", "rphone.police.field_reason"};

    private static final int POLICE_CELL_H = 62;

    private void renderPoliceNew(GuiGraphics g, int mouseX, int mouseY, float pt) {
        int x = sx(), y = cy(), w = sw();
        g.fill(x, y, x + w, y + ch(), 0xFFEAF1F5);
        EditBox[] boxes = policeFields();
        // Boxes are moved to policeFieldRect every frame so they follow the screen size. Box i
        // must line up with POLICE_FIELD_LABELS[i].
        for (int i = 0; i < boxes.length; i++) {
            int[] r = policeFieldRect(i);
            g.drawString(font, Component.translatable(POLICE_FIELD_LABELS[i]), r[0], r[1] - 10, 0xFF22283A, false);
            boolean focused = boxes[i].isFocused();
            g.fill(r[0] - 2, r[1] - 3, r[0] + r[2] + 2, r[1] + r[3] + 3, focused ? 0xFF3D7BFF : 0xFF9AA0AC);
            g.fill(r[0] - 1, r[1] - 2, r[0] + r[2] + 1, r[1] + r[3] + 2, 0xFFFFFFFF);
            boxes[i].setX(r[0]);
            boxes[i].setY(r[1]);
            boxes[i].setWidth(r[2]);
            boxes[i].render(g, mouseX, mouseY, pt);
        }
        drawModeButton(g, policeCreateRect(true), Component.translatable("rphone.police.create_wanted"), 0xFFD32F2F, mouseX, mouseY);
        drawModeButton(g, policeCreateRect(false), Component.translatable("rphone.police.create_simple"), 0xFF9AA0AC, mouseX, mouseY);
    }

    /**
     * Fields are 34 px apart, so the four fields span 136 px from cy() + 22.
     */
    private int[] policeFieldRect(int i) { return new int[]{sx() + 12, cy() + 22 + i * 34, sw() - 24, 12}; }
    private int[] policeCreateRect(boolean wanted) {
        // The create buttons start right below the fourth field; the simple button sits 18 px
        // lower.
        int by = cy() + 22 + 136;
        return new int[]{sx() + 6, wanted ? by : by + 18, sw() - 12, 14};
    }

    private void submitPoliceForm(boolean wanted) {
        String name = policeNameBox.getValue().trim();
        // A name is always required; a reason is only required for a wanted sheet.
        if (name.isEmpty()) { showToast("rphone.police.need_name"); return; }
        String reason = wanted ? policeReasonBox.getValue().trim() : "";
        if (wanted && reason.isEmpty()) { showToast("rphone.police.need_reason"); return; }
        // The payload is four fields joined by '|' in the order name, head, prize, reason. A
        // simple sheet with no head is sent as "Bob||50|".
        Net.toServer(new C2SPolice(4, new java.util.UUID(0L, 0L),
                name + "|" + policeHeadBox.getValue().trim() + "|" + policePrizeBox.getValue().trim() + "|" + reason));
        // The fields are cleared only after sending, then the view returns to the list.
        for (EditBox b : policeFields()) b.setValue("");
        app = App.POLICE;
        updateWidgets();
    }

    /**
     * Directory players come first, in directory order. Their Minecraft names are lowercased with
     * Locale.ROOT so the head match below ignores case.
     */
    private List<java.util.UUID> policeList() {
        java.util.List<java.util.UUID> out = new java.util.ArrayList<>();
        java.util.Set<String> inWorld = new java.util.HashSet<>();
        for (ClientPhone.Contact c : ClientPhone.DIRECTORY) {
            out.add(c.id());
            inWorld.add(c.mcName().toLowerCase(java.util.Locale.ROOT));
        }
        // Custom sheets whose head does not belong to a listed player
        for (java.util.Map.Entry<java.util.UUID, S2CPolice.Sheet> e : ClientPhone.POLICE.entrySet()) {
            S2CPolice.Sheet s = e.getValue();
            // Sheets with an empty name are never added here; they only show if their key is a
            // directory player.
            if (!s.name().isEmpty() && !out.contains(e.getKey())
                    && !inWorld.contains(s.head().toLowerCase(java.util.Locale.ROOT))) out.add(e.getKey());
        }
        return out;
    }

    private String policeNameOf(java.util.UUID id) {
        S2CPolice.Sheet s = ClientPhone.POLICE.get(id);
        return s != null && !s.name().isEmpty() ? s.name() : ClientPhone.displayNameOf(id);
    }

    private String policeHeadOf(java.util.UUID id) {
        S2CPolice.Sheet s = ClientPhone.POLICE.get(id);
        if (s != null && !s.head().isBlank()) return s.head();
        return ClientPhone.headOf(id);
    }

    private boolean isWanted(java.util.UUID id) {
        S2CPolice.Sheet s = ClientPhone.POLICE.get(id);
        return s != null && s.wanted();
    }

    private int policeCellW() { return (sw() - 18) / 2; }
    private int[] policeCellRect(int i) {
        int cw = policeCellW();
        // Two-column grid: i % 2 picks the column, i / 2 the row, shifted up by policeScroll. With
        // sw() = 120, cw = 51, so cell 3 sits at sx() + 63, cy() + 90 - policeScroll.
        return new int[]{sx() + 6 + (i % 2) * (cw + 6), cy() + 22 + (i / 2) * (POLICE_CELL_H + 6) - policeScroll, cw, POLICE_CELL_H};
    }

    private void renderPolice(GuiGraphics g, int mouseX, int mouseY, float pt) {
        int x = sx(), y = cy(), w = sw(), h = ch();
        g.fill(x, y, x + w, y + h, 0xFFEEF2FA);
        List<java.util.UUID> list = policeList();
        scissorZ(g, x, y + 16, x + w, y + h);
        // The loop runs one step past the list because cell 0 is the "new sheet" tile; sheet i is
        // list entry i - 1.
        for (int i = 0; i <= list.size(); i++) {
            int[] r = policeCellRect(i);
            // Cells wholly above the header or below the screen are skipped, not drawn.
            if (r[1] + r[3] < y + 16 || r[1] > y + h) continue;
            // Hover is ignored above y + 16 because that strip is covered by the header bar.
            boolean hover = inRect(mouseX, mouseY, r) && mouseY > y + 16;
            if (i == 0) {
                g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], hover ? 0xFF3F63B8 : 0xFF2F4F9F);
                boldCentered(g, "+", r[0] + r[2] / 2, r[1] + 18, 0xFFFFFFFF);
                noShadowCentered(g, font, Component.translatable("rphone.police.new_short"), r[0] + r[2] / 2, r[1] + 40, 0xFFFFFFFF);
                continue;
            }
            java.util.UUID id = list.get(i - 1);
            S2CPolice.Sheet s = ClientPhone.POLICE.get(id);
            boolean custom = s != null && !s.name().isEmpty();
            g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], hover ? 0xFFDCE4F5 : 0xFFFFFFFF);
            int ph = 32;
            // Custom sheets (non-empty name) pass null instead of their key; only directory
            // entries hand their UUID to drawHead.
            drawHead(g, policeHeadOf(id), custom ? null : id, r[0] + (r[2] - ph) / 2, r[1] + 5, ph);
            String nm = font.plainSubstrByWidth(policeNameOf(id), r[2] - 6);
            noShadowCentered(g, font, Component.literal(nm), r[0] + r[2] / 2, r[1] + 41, 0xFF22283A);
            if (isWanted(id)) {
                int bw = font.width("RECHERCHE") + 6;
                g.fill(r[0] + (r[2] - bw) / 2, r[1] + 51, r[0] + (r[2] + bw) / 2, r[1] + 60, 0xFFD32F2F);
                noShadowCentered(g, font, Component.literal("RECHERCHE"), r[0] + r[2] / 2, r[1] + 52, 0xFFFFFFFF);
            } else {
                int n = s == null ? 0 : s.entries().size();
                noShadowCentered(g, font, Component.literal(n + (n > 1 ? " entrees" : " entree")), r[0] + r[2] / 2, r[1] + 52, 0xFF8A90A0);
            }
        }
        // The header is drawn after the scissor is lifted so it covers cells scrolled up under the
        // top 16 px.
        g.disableScissor();
        g.fill(x, y, x + w, y + 16, 0xFF2F4F9F);
        boldCentered(g, "COMMISSARIAT DE TALCACITY", x + w / 2, y + 4, 0xFFFFFFFF);
    }

    private void renderPoliceSheet(GuiGraphics g, int mouseX, int mouseY, float pt) {
        int x = sx(), y = cy(), w = sw(), h = ch();
        g.fill(x, y, x + w, y + h, 0xFFEEF2FA);
        // With no sheet selected this frame draws only the background and returns to the list.
        if (policeTarget == null) { app = App.POLICE; return; }
        S2CPolice.Sheet s = ClientPhone.POLICE.get(policeTarget);

        g.fill(x, y, x + w, y + 40, 0xFFFFFFFF);
        boolean custom = s != null && !s.name().isEmpty();
        drawHead(g, policeHeadOf(policeTarget), custom ? null : policeTarget, x + 8, y + 6, 28);
        boldText(g, policeNameOf(policeTarget), x + 42, y + 8, 0xFF22283A);
        // The prize is cut to 60 px and right-aligned against the header's right edge.
        if (s != null && s.prize() != null && !s.prize().isBlank()) {
            String pz = font.plainSubstrByWidth(s.prize(), 60);
            g.drawString(font, pz, x + w - 8 - font.width(pz), y + 8, 0xFF8A6A00, false);
        }
        if (s != null && s.wanted()) {
            g.fill(x + 42, y + 20, x + w - 8, y + 34, 0xFFD32F2F);
            String r = font.plainSubstrByWidth("RECHERCHE : " + s.reason(), w - 56);
            g.drawString(font, r, x + 46, y + 23, 0xFFFFFFFF, false);
        } else {
            g.drawString(font, Component.translatable("rphone.police.clean"), x + 42, y + 22, 0xFF2EAA5A, false);
        }

        drawModeButton(g, policeWantedRect(), Component.translatable(s != null && s.wanted() ? "rphone.police.unwanted" : "rphone.police.wanted"), 0xFFD32F2F, mouseX, mouseY);
        drawModeButton(g, policeFineRect(), Component.translatable("rphone.police.fine"), 0xFFE0A21A, mouseX, mouseY);
        drawModeButton(g, policeRecordRect(), Component.translatable("rphone.police.record"), 0xFF5B6E8A, mouseX, mouseY);
        drawModeButton(g, policeClearRect(), Component.translatable("rphone.police.clear"), 0xFF9AA0AC, mouseX, mouseY);
        drawModeButton(g, policePrizeRect(), Component.translatable("rphone.police.prize"), 0xFF8A6A00, mouseX, mouseY);

        int listTop = y + 100;
        scissorZ(g, x, listTop, x + w, y + h);
        // Entries scroll with the same policeScroll as the list view.
        int yy = listTop + 2 - policeScroll;
        if (s == null || s.entries().isEmpty()) {
            noShadowCentered(g, font, Component.translatable("rphone.police.empty"), x + w / 2, listTop + 12, 0xFF8A90A0);
        } else {
            for (String e : s.entries()) {
                // Only the "AMENDE|" prefix marks a fine; every other entry is shown as a record.
                boolean fine = e.startsWith("AMENDE|");
                // The body is the text after the first '|'. With no '|', indexOf gives -1, so the
                // whole entry is shown.
                String body = e.substring(e.indexOf('|') + 1);
                java.util.List<net.minecraft.util.FormattedCharSequence> wrap = font.split(Component.literal(body), w - 52);
                int hh = 6 + wrap.size() * 10;
                g.fill(x + 4, yy, x + w - 4, yy + hh, 0xFFFFFFFF);
                g.fill(x + 4, yy, x + 7, yy + hh, fine ? 0xFFE0A21A : 0xFF5B6E8A);
                g.drawString(font, fine ? "AMENDE" : "CASIER", x + 11, yy + 3, fine ? 0xFFB07A00 : 0xFF5B6E8A, false);
                int ty = yy + 3;
                for (net.minecraft.util.FormattedCharSequence wl : wrap) {
                    g.drawString(font, wl, x + 48, ty, 0xFF22283A, false);
                    ty += 10;
                }
                yy += hh + 3;
            }
        }
        g.disableScissor();

        if (promptKind != null) {
            // Any prompt kind other than wanted, fine or prize gets the record title.
            String ttl = "wanted".equals(promptKind) ? "rphone.police.wanted_title"
                    : ("fine".equals(promptKind) ? "rphone.police.fine_title"
                    : ("prize".equals(promptKind) ? "rphone.police.prize_title" : "rphone.police.record_title"));
            drawPromptModal(g, ttl, mouseX, mouseY, pt);
        }
    }

    /**
     * Mirrors the render loop: each block is 6 + 10 per line plus a 3 px gap, which is 9 + 10 per
     * line. It must use the same wrap width, sw() - 52. Two entries of 1 and 2 lines give 4 + 19 +
     * 29 = 52. It gives 0 when the target has no sheet.
     */
    private int policeSheetHeight() {
        S2CPolice.Sheet s = ClientPhone.POLICE.get(policeTarget);
        if (s == null) return 0;
        int hh = 4;
        for (String e : s.entries()) {
            String body = e.substring(e.indexOf('|') + 1);
            hh += 9 + font.split(Component.literal(body), sw() - 52).size() * 10;
        }
        return hh;
    }

    /**
     * Half-width buttons: with sw() = 120, each is 52 wide, at +6 and +62, leaving a 4 px gap and
     * a 6 px right margin.
     */
    private int[] policeWantedRect() { return new int[]{sx() + 6, cy() + 46, (sw() - 16) / 2, 14}; }
    private int[] policeFineRect() { return new int[]{sx() + 10 + (sw() - 16) / 2, cy() + 46, (sw() - 16) / 2, 14}; }
    private int[] policeRecordRect() { return new int[]{sx() + 6, cy() + 64, (sw() - 16) / 2, 14}; }
    private int[] policeClearRect() { return new int[]{sx() + 10 + (sw() - 16) / 2, cy() + 64, (sw() - 16) / 2, 14}; }
    private int[] policePrizeRect() { return new int[]{sx() + 6, cy() + 82, sw() - 12, 14}; }
}
