package fr.zenvozo.rphone.client;
import fr.zenvozo.rphone.net.C2SHack;
import fr.zenvozo.rphone.net.Net;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class PhoneScreen extends Screen {

    private App app = App.HOME;

    private EditBox reviewCaptionBox;

    private File reviewFile = null;

    private boolean reviewTyping = false;

    private float reviewCaptionY = 0.80F;

    private boolean reviewDrawing = false;

    private final List<int[]> reviewStrokeColors = new ArrayList<>();

    private final List<List<float[]>> reviewStrokes = new ArrayList<>();

    private boolean reviewPaletteOpen = false;

    private boolean sendingReview = false;

    private boolean waitingGroupForPhoto = false;

    private int scale = 2;

    // Shell button sequence that opens the hacker app: power, vol+, vol-, vol+, home.
    private static final int[] HACK_CODE = {0, 1, 2, 1, 3};

    private int hackStep = 0;

    private long hackLastPress = 0L;

    private UUID hackTarget = null;

    private boolean hackTyping = false;

    private EditBox hackBox;

    private long hackAlertUntil = 0L;

    private String hackAlertText = "";

    private int[] volDownRect() {
        return shellRect(-4, 66, 12, 21);
    }

    private int[] homeRect() {
        return shellRect(44, 216, 39, 13);
    }

    private boolean hackButtonClick(double mouseX, double mouseY) {
        int pressed = -1;
        if (inRect(mouseX, mouseY, powerRect())) {
            pressed = 0;
        } else if (inRect(mouseX, mouseY, volUpRect())) {
            pressed = 1;
        } else if (inRect(mouseX, mouseY, volDownRect())) {
            pressed = 2;
        } else if (inRect(mouseX, mouseY, homeRect())) {
            pressed = 3;
        }
        if (pressed < 0) {
            return false;
        }
        Minecraft.getInstance().getSoundManager().play(
                net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                        net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK.value(), 1.9F, 0.5F));
        long now = System.currentTimeMillis();
        // More than 4 seconds between presses drops any partial progress, so the five-button code
        // must be entered without long pauses.
        if (now - hackLastPress > 4000L) {
            hackStep = 0;
        }
        hackLastPress = now;
        // A press either advances the code or restarts it. A wrong press that equals the first
        // code button counts as step one, so power pressed mid-sequence begins a new attempt
        // instead of being lost.
        if (pressed == HACK_CODE[hackStep]) {
            hackStep++;
            if (hackStep >= HACK_CODE.length) {
                // Reset before opening so that hackStep always stays below HACK_CODE.length, which
                // the index on the next press depends on.
                hackStep = 0;
                openHacker();
            }
        } else {
            hackStep = (pressed == HACK_CODE[0]) ? 1 : 0;
        }
        // True for any shell button hit, matching or not, so the click is consumed by the code
        // check.
        return true;
    }

    private void openHacker() {
        Minecraft.getInstance().getSoundManager().play(
                net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                        net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE, 1.6F, 0.7F));
        if (hackTarget == null) {
            // When no target has been chosen, the hacker opens aimed at the player's own id.
            hackTarget = ClientPhone.selfId();
        }
        ClientHack.spyView = 0;
        ClientHack.CONSOLE.clear();
        ClientHack.CONSOLE.add(hackStamp() + " acces root accorde");
        ClientHack.CONSOLE.add(hackStamp() + " pret._");
        hackTyping = false;
        app = App.HACKER;
        updateWidgets();
    }

    private static String hackStamp() {
        java.time.LocalTime t = java.time.LocalTime.now();
        return String.format("[%02d:%02d:%02d]", t.getHour(), t.getMinute(), t.getSecond());
    }

    private static final String[][] HACK_TILES = {
            {"ESPION", "M", "spy_list", "Lire toutes ses discussions"},
            {"USURPER", "M!", "fake", "Envoyer un message EN SON NOM"},
            {"BLOCAGE", "#", "lock", "Son telephone se bloque 15 s"},
            {"APPEL", "\u260E", "call", "Un appel d'un numero inconnu"},
            {"TP", "@", "tp", "La teleporter sur toi"},
            {"MODE", "C/S", "mode", "Creatif <-> survie"},
            {"VIE", "+", "life", "Sa vie tombe a un demi-coeur"},
            {"TOMBER", "\u2193", "fall", "La propulser en l'air"},
            {"TOUCHES", "\u21C4", "invert", "Ses touches inversees 12 s"},
            {"BOUM", "*", "boom", "Explosion sur elle, sans degats"},
    };

    private EditBox attachUrlBox;

    private int[] hackTileRect(int i) {
        // Tiles are laid out in two columns. Tile i sits in column i%2 and row i/2. At scale 2,
        // tile 3 is in column 1, row 1, at sy + 76 + 36. The ten tiles end at 126*scale, just
        // above the console at 130*scale.
        int tw = (sw() - 8 * scale) / 2;
        int th = 16 * scale;
        int x = sx() + 3 * scale + (i % 2) * (tw + 2 * scale);
        int y = sy() + 38 * scale + (i / 2) * (th + 2 * scale);
        return new int[]{x, y, tw, th};
    }

    private int[] hackBackRect() {
        return new int[]{sx(), sy(), 14 * scale, 11 * scale};
    }

    private int[] hackCloseRect() {
        return new int[]{sx() + sw() - 14 * scale, sy(), 14 * scale, 11 * scale};
    }

    private int[] hackTargetRect() {
        return new int[]{sx() + 3 * scale, sy() + 15 * scale, sw() - 6 * scale, 20 * scale};
    }

    private String hackTargetName() {
        if (hackTarget == null) {
            return "?";
        }
        return ClientPhone.displayNameOf(hackTarget);
    }

    private void hackNextTarget() {
        List<UUID> online = new ArrayList<>();
        for (ClientPhone.Contact c : ClientPhone.DIRECTORY) {
            online.add(c.id());
        }
        java.util.UUID self = ClientPhone.selfId();
        // The player's own id is added when the directory lacks it, so the hacker can always
        // target itself.
        if (self != null && !online.contains(self)) {
            online.add(self);
        }
        // An empty list leaves the current target unchanged.
        if (online.isEmpty()) {
            return;
        }
        int i = hackTarget == null ? -1 : online.indexOf(hackTarget);
        // A target missing from the list gives an index of -1, which wraps to the first entry.
        // With three entries and the target at index 2, the next one is index 0.
        hackTarget = online.get((i + 1) % online.size());
    }

    private void hackWindow(GuiGraphics g, int x, int y, int w, int h, String title) {
        g.fill(x, y, x + w, y + h, 0xE0000000);
        g.fill(x, y, x + w, y + 1 * scale, 0xFF00FF41);
        g.fill(x, y + h - 1 * scale, x + w, y + h, 0xFF00FF41);
        g.fill(x, y, x + 1 * scale, y + h, 0xFF00FF41);
        g.fill(x + w - 1 * scale, y, x + w, y + h, 0xFF00FF41);
        // The title bar is filled over the top border, and the title is drawn in black on it.
        g.fill(x, y, x + w, y + 8 * scale, 0xFF00FF41);
        g.drawString(font, title, x + 3 * scale, y + 1 * scale, 0xFF000000, false);
    }

    private void renderHacker(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = sx();
        int y = sy();
        int w = sw();
        int h = sh();
        g.fill(x, y, x + w, y + h, 0xFF000000);
        hackPluie(g, x, y, w, h);

        g.fill(x, y, x + w, y + 11 * scale, 0xFF00FF41);
        boldText(g, "<", x + 4 * scale, y + 2 * scale, 0xFF000000);
        boldCentered(g, "root@rphone", x + w / 2, y + 2 * scale, 0xFF000000);
        boldText(g, "x", x + w - 9 * scale, y + 2 * scale, 0xFF000000);

        int[] tr = hackTargetRect();
        hackWindow(g, tr[0], tr[1], tr[2], tr[3], "CIBLE");
        boldText(g, "> " + trim(hackTargetName(), tr[2] - 30 * scale), tr[0] + 3 * scale, tr[1] + 10 * scale, 0xFF00FF41);
        g.drawString(font, "[>]", tr[0] + tr[2] - 14 * scale, tr[1] + 10 * scale, 0xFF00FF41, false);

        // The spy views replace the tiles and the console and return early, so the scanline
        // overlay is not drawn over them.
        if (ClientHack.spyView > 0) {
            renderSpy(g, mouseX, mouseY);
            renderHackAlert(g);
            return;
        }

        for (int i = 0; i < HACK_TILES.length; i++) {
            int[] r = hackTileRect(i);
            boolean hover = inRect(mouseX, mouseY, r);
            boolean on = hackTyping && "fake".equals(HACK_TILES[i][2]);
            int bg = on ? 0xFF00FF41 : (hover ? 0xFF002A0C : 0xE0000000);
            int fg = on ? 0xFF000000 : 0xFF00FF41;
            g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], 0xFF00FF41);
            g.fill(r[0] + 1 * scale, r[1] + 1 * scale,
                    r[0] + r[2] - 1 * scale, r[1] + r[3] - 1 * scale, bg);
            String label = HACK_TILES[i][0];
            String icon = HACK_TILES[i][1];
            int inner = r[2] - 6 * scale;
            // The width of the icon plus label is in font units, so it is compared against the
            // inner width divided by scale. The icon is dropped when the two don't fit.
            String shown = font.width(icon + " " + label) <= inner / Math.max(1, scale)
                    ? icon + " " + label : label;
            boldCentered(g, trim(shown, inner), r[0] + r[2] / 2, r[1] + 4 * scale, fg);
        }

        int cy0 = y + 130 * scale;
        int ch0 = h - 130 * scale - 3 * scale;
        hackWindow(g, x + 3 * scale, cy0, w - 6 * scale, ch0, hackTyping ? "USURPER " + hackTargetName().toUpperCase() : "CONSOLE");
        if (hackTyping) {
            int ly = cy0 + 10 * scale;
            ly = hackWrapped(g, "Ton texte partira comme si " + hackTargetName() + " l'avait ecrit, dans sa derniere discussion.", x + 6 * scale, ly, w - 14 * scale, 0xFF00FF41, 3);
            hackBox.setX(x + 6 * scale);
            hackBox.setY(ly + 2 * scale);
            hackBox.setWidth(w - 14 * scale);
            hackBox.render(g, mouseX, mouseY, partialTick);
            g.drawString(font, "Entree: envoyer  Echap: annuler", x + 6 * scale, cy0 + ch0 - 10 * scale, 0xFF006E1E, false);
        } else if (hackHoveredTile(mouseX, mouseY) >= 0) {
            hackWrapped(g, "> " + HACK_TILES[hackHoveredTile(mouseX, mouseY)][3], x + 6 * scale, cy0 + 10 * scale, w - 14 * scale, 0xFF00FF41, 4);
        } else {
            // Only the newest lines that fit are drawn, and always at least one. The last line
            // gets the darker shade as the prompt line.
            int maxLines = Math.max(1, (ch0 - 11 * scale) / (9 * scale));
            // The console is drawn from a copy, so changes to ClientHack.CONSOLE do not affect the
            // list while this loop walks it.
            java.util.List<String> lines = new java.util.ArrayList<>(ClientHack.CONSOLE);
            int start = Math.max(0, lines.size() - maxLines);
            int ly = cy0 + 10 * scale;
            for (int i = start; i < lines.size(); i++) {
                g.drawString(font, trim(lines.get(i), w - 14 * scale), x + 6 * scale, ly,
                        i == lines.size() - 1 ? 0xFF006E1E : 0xFF00FF41, false);
                ly += 9 * scale;
            }
        }
        hackMoniteur(g, x, y, w, h);
        renderHackAlert(g);
    }

    private void hackPluie(GuiGraphics g, int x, int y, int w, int h) {
        long now = System.currentTimeMillis();
        int pas = 6 * scale;
        int lh = 8 * scale;
        int cols = w / pas;
        int rows = h / lh;
        for (int col = 0; col < cols; col++) {
            long graine = col * 73856093L;
            // Each column's trail length (4..10) and speed (2.2..3.7 rows per second) come from a
            // fixed per-column seed, so the rain looks the same every frame. Column 0 has seed 0,
            // giving length 4 and speed 2.2.
            int longueur = 4 + (int) ((graine >>> 7) % 7);
            double vitesse = 2.2 + ((graine >>> 13) % 10) / 6.0;
            // The cycle is longer than the visible rows by the trail length, so a trail fully
            // leaves the bottom before its head reappears at the top.
            int cycle = rows + longueur;
            int tete = (int) (((now / 1000.0) * vitesse + (graine >>> 3) % cycle) % cycle);
            for (int k = 0; k < longueur; k++) {
                int row = tete - k;
                if (row < 0 || row >= rows) continue;
                // Each digit flips between 0 and 1 every 350 ms, independently of how fast the
                // head moves.
                long sc = (graine ^ (row * 19349663L) ^ ((now / 350) * 83492791L)) >>> 4;
                char c = ((sc & 1) == 0) ? '0' : '1';
                int couleur = k == 0 ? 0xFF9CFF9C : (k < 2 ? 0xFF006E1E : 0xFF002A0C);
                g.drawString(font, String.valueOf(c), x + col * pas + scale, y + row * lh, couleur, false);
            }
        }
    }

    private void hackMoniteur(GuiGraphics g, int x, int y, int w, int h) {
        for (int yy = y + 1; yy < y + h; yy += 2) {
            g.fill(x, yy, x + w, yy + 1, 0x26000000);
        }
        int b = 10 * scale;
        for (int i = 0; i < b; i++) {
            // Vignette alpha fades from 70 at the edge to 0 inward over b pixels. At scale 2, b is
            // 20 and row 10 gets alpha 35.
            int a = (int) (70.0 * (1.0 - (double) i / b)) << 24;
            g.fill(x, y + i, x + w, y + i + 1, a);
            g.fill(x, y + h - 1 - i, x + w, y + h - i, a);
            g.fill(x + i, y, x + i + 1, y + h, a);
            g.fill(x + w - 1 - i, y, x + w - i, y + h, a);
        }
        long t = System.currentTimeMillis();
        // Darkens one 90 ms slot in every 11 as a flicker.
        if ((t / 90) % 11 == 0) {
            g.fill(x, y, x + w, y + h, 0x0C000000);
        }
        // A thin green band 1..3 pixels high flashes at a time-dependent row. Math.max keeps the
        // modulo divisor at least 1 on very short screens.
        if ((t / 130) % 29 == 0) {
            int hh = 1 + (int) (t % 3);
            int yy = y + (int) ((t / 7) % Math.max(1, h - hh));
            g.fill(x, yy, x + w, yy + hh, 0x5000FF41);
        }
    }

    private void renderHackAlert(GuiGraphics g) {
        int x = sx();
        int y = sy();
        int w = sw();
        if (System.currentTimeMillis() < hackAlertUntil) {
            // p runs from 0 to 1 over the 900 ms alert window set in hackSend. Both durations must
            // change together or the bar will not fill exactly when the alert ends.
            float p = 1.0F - (hackAlertUntil - System.currentTimeMillis()) / 900.0F;
            int ax = x + 8 * scale;
            int ay = y + 70 * scale;
            int aw = w - 16 * scale;
            int ah = 60 * scale;
            g.fill(ax, ay, ax + aw, ay + ah, 0xFF780000);
            g.fill(ax, ay, ax + aw, ay + 1 * scale, 0xFFFF2828);
            g.fill(ax, ay + ah - 1 * scale, ax + aw, ay + ah, 0xFFFF2828);
            g.fill(ax, ay, ax + 1 * scale, ay + ah, 0xFFFF2828);
            g.fill(ax + aw - 1 * scale, ay, ax + aw, ay + ah, 0xFFFF2828);
            boldCentered(g, "TROLL EN COURS", ax + aw / 2, ay + 6 * scale, 0xFFFF2828);
            boldCentered(g, "\u2620", ax + aw / 2, ay + 22 * scale, 0xFFFF2828);
            noShadowCentered(g, font, trim(hackAlertText, aw - 8 * scale),
                    ax + aw / 2, ay + 36 * scale, 0xFFFF2828);
            g.fill(ax + 8 * scale, ay + 48 * scale, ax + aw - 8 * scale, ay + 54 * scale, 0xFF3A0000);
            g.fill(ax + 9 * scale, ay + 49 * scale,
                    ax + 9 * scale + (int) ((aw - 18 * scale) * Math.min(1.0F, p)),
                    ay + 53 * scale, 0xFFFF2828);
        }
    }

    private int[] spyRowRect(int i) {
        return new int[]{sx() + 3 * scale, sy() + 38 * scale + i * 18 * scale, sw() - 6 * scale, 16 * scale};
    }

    private int spyRowsVisible() {
        // At least one row is reported, even when the screen is shorter than the list header.
        return Math.max(1, (sh() - 42 * scale) / (18 * scale));
    }

    private void renderSpy(GuiGraphics g, int mouseX, int mouseY) {
        int x = sx();
        int y = sy();
        int w = sw();
        int h = sh();
        int top = y + 38 * scale;
        if (ClientHack.spyView == 1) {
            hackWindow(g, x + 3 * scale, y + 15 * scale, w - 6 * scale, 20 * scale,
                    "DISCUSSIONS DE " + ClientHack.spyTitle.toUpperCase());
            noShadowCentered(g, font, ClientHack.SPY_LIST.isEmpty() ? "aucune discussion" : "touche une discussion",
                    x + w / 2, y + 25 * scale, 0xFF006E1E);
            int vis = spyRowsVisible();
            // The scroll is kept so that the last page is still full. It is never negative, even
            // when the list is shorter than a page.
            ClientHack.spyScroll = Mth.clamp(ClientHack.spyScroll, 0, Math.max(0, ClientHack.SPY_LIST.size() - vis));
            for (int i = 0; i < vis && i + ClientHack.spyScroll < ClientHack.SPY_LIST.size(); i++) {
                String[] row = ClientHack.SPY_LIST.get(i + ClientHack.spyScroll);
                int[] r = spyRowRect(i);
                boolean hover = inRect(mouseX, mouseY, r);
                g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], 0xFF00FF41);
                g.fill(r[0] + scale, r[1] + scale, r[0] + r[2] - scale, r[1] + r[3] - scale, hover ? 0xFF002A0C : 0xE0000000);
                boldText(g, trim("> " + row[1], r[2] - 6 * scale), r[0] + 3 * scale, r[1] + 2 * scale, 0xFF00FF41);
                g.drawString(font, trim(row[2], r[2] - 6 * scale), r[0] + 3 * scale, r[1] + 9 * scale, 0xFF006E1E, false);
            }
        } else {
            hackWindow(g, x + 3 * scale, y + 15 * scale, w - 6 * scale, 20 * scale,
                    "AVEC " + ClientHack.spyTitle.toUpperCase());
            noShadowCentered(g, font, "molette = defiler  |  < = retour", x + w / 2, y + 25 * scale, 0xFF006E1E);
            int lineH = 9 * scale;
            int maxLines = (h - 42 * scale) / lineH;
            java.util.List<String> flat = new java.util.ArrayList<>();
            for (String[] m : ClientHack.SPY_CHAT) {
                String prefix = m[0] + ": ";
                for (net.minecraft.util.FormattedCharSequence seq :
                        font.split(Component.literal(prefix + m[1]), (w - 10 * scale) / scale)) {
                    StringBuilder sb = new StringBuilder();
                    seq.accept((idx, style, cp) -> {
                        sb.appendCodePoint(cp);
                        return true;
                    });
                    flat.add(sb.toString());
                }
            }
            int maxScroll = Math.max(0, flat.size() - maxLines);
            // The scroll is clamped here, on every frame, because the wrapped line count depends
            // on the current width and the chat contents.
            ClientHack.spyScroll = Mth.clamp(ClientHack.spyScroll, 0, maxScroll);
            // Scroll is counted up from the newest line. With 30 wrapped lines, 10 visible and
            // scroll 5, lines 15..24 are shown. Scroll 0 shows the last 10.
            int start = Math.max(0, flat.size() - maxLines - ClientHack.spyScroll);
            int ly = top;
            for (int i = start; i < Math.min(flat.size(), start + maxLines); i++) {
                String line = flat.get(i);
                boolean mine = line.startsWith(ClientHack.spyTitle + ": ");
                g.drawString(font, line, x + 5 * scale, ly, mine ? 0xFF9CFF9C : 0xFF00FF41, false);
                ly += lineH;
            }
        }
    }

    private int hackHoveredTile(int mouseX, int mouseY) {
        for (int i = 0; i < HACK_TILES.length; i++) {
            if (inRect(mouseX, mouseY, hackTileRect(i))) {
                return i;
            }
        }
        return -1;
    }

    private int hackWrapped(GuiGraphics g, String text, int x, int y, int maxW, int color, int maxLines) {
        int n = 0;
        for (net.minecraft.util.FormattedCharSequence line :
                font.split(Component.literal(text), maxW / Math.max(1, scale))) {
            // The counter is incremented on every pass, so exactly maxLines lines are drawn before
            // stopping.
            if (n++ >= maxLines) {
                break;
            }
            g.drawString(font, line, x, y, color, false);
            y += 9 * scale;
        }
        // Returns the y just below the last drawn line, so callers can place the next element
        // under the wrapped text.
        return y;
    }

    private void hackSend(String action) {
        // Nothing is sent, and no alert is shown, without a target.
        if (hackTarget == null) {
            return;
        }
        hackAlertUntil = System.currentTimeMillis() + 900L;
        hackAlertText = HACK_TILES[hackTileIndex(action)][0] + " -> " + hackTargetName();
        Minecraft.getInstance().getSoundManager().play(
                net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                        net.minecraft.sounds.SoundEvents.NOTE_BLOCK_BIT.value(), 0.7F, 0.6F));
        // The text from the box goes along only while the impersonation input is open. Every other
        // action sends an empty string.
        Net.toServer(new C2SHack(action, hackTarget, hackTyping ? hackBox.getValue() : ""));
    }

    private int hackTileIndex(String action) {
        for (int i = 0; i < HACK_TILES.length; i++) {
            if (HACK_TILES[i][2].equals(action)) {
                return i;
            }
        }
        // An unknown action falls back to the first tile, so the alert label then shows that
        // tile's name.
        return 0;
    }

    private int[] attachFileRect() {
        return new int[]{sx() + 10, cy() + 26, sw() - 20, 20};
    }

    private int[] attachUrlFieldY() {
        return new int[]{cy() + 76};
    }

    private int[] attachLoadRect() {
        return new int[]{sx() + 10, cy() + 100, sw() - 20, 20};
    }

    private void renderAttach(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = sx();
        int w = sw();
        noShadowCentered(g, font, Component.translatable("rphone.attach.hint"),
                x + w / 2, cy() + 8, 0xFF6E8A8C);
        drawTealButton(g, attachFileRect(), "rphone.attach.file", mouseX, mouseY);
        noShadowCentered(g, font, Component.translatable("rphone.attach.or"),
                x + w / 2, cy() + 54, 0xFF6E8A8C);
        drawField(g, attachUrlFieldY()[0], attachUrlBox, "rphone.attach.link", "rphone.attach.link_hint",
                0, mouseX, mouseY, partialTick);
        drawGreenButton(g, attachLoadRect(), "rphone.attach.load", mouseX, mouseY);
        if (ImageImport.busy) {
            noShadowCentered(g, font, Component.translatable("rphone.attach.loading"),
                    x + w / 2, cy() + 128, 0xFF2D6E78);
        } else if (ImageImport.error != null) {
            noShadowCentered(g, font, trim(Component.translatable(ImageImport.error).getString(), w - 16),
                    x + w / 2, cy() + 128, 0xFFD9544E);
        }
        noShadowCentered(g, font, Component.translatable("rphone.attach.formats"),
                x + w / 2, cy() + ch() - 16, 0xFF6E8A8C);
    }

    private void openImported(String fileName) {
        if (fileName == null) {
            return;
        }
        // The name is resolved inside the game's screenshots folder. A file that
        // ImageImport.readable rejects leaves the current screen and sets the error key shown by
        // renderAttach.
        File file = new File(new File(Minecraft.getInstance().gameDirectory, "screenshots"), fileName);
        if (!ImageImport.readable(file)) {
            ImageImport.error = "rphone.attach.bad_format";
            return;
        }
        // Every review field is reset, so a caption, strokes, palette or pending send from a
        // previous photo does not carry over to this one.
        reviewFile = file;
        reviewCaptionBox.setValue("");
        reviewTyping = false;
        reviewDrawing = false;
        reviewCaptionY = 0.80F;
        reviewStrokes.clear();
        reviewStrokeColors.clear();
        reviewPaletteOpen = false;
        sendingReview = false;
        waitingGroupForPhoto = false;
        ImageImport.error = null;
        app = App.REVIEW;
        updateWidgets();
    }

    private String identityDeleting = null;

    private long identityDeletingAt = 0L;

    private int[] identityTrashRect(int i) {
        int[] r = identityRowRect(i);
        // Trash and edit icons are 18 px squares centred vertically in the row. Edit sits 22 px
        // left of trash.
        return new int[]{r[0] + r[2] - 24, r[1] + (r[3] - 18) / 2, 18, 18};
    }

    private int[] identityEditRect(int i) {
        int[] r = identityRowRect(i);
        return new int[]{r[0] + r[2] - 46, r[1] + (r[3] - 18) / 2, 18, 18};
    }

    private int[] identityRowRect(int i) {
        // Rows are 30 px high and start 34 px apart, which leaves a 4 px gap between them.
        return new int[]{sx() + 6, cy() + 22 + i * 34, sw() - 14, 30};
    }

    private int[] identityNewRect() {
        return new int[]{sx() + 6, cy() + ch() - 24, sw() - 12, 18};
    }
}
