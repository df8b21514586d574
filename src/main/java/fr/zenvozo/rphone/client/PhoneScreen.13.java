package fr.zenvozo.rphone.client;
import fr.zenvozo.rphone.RpConfig;
import fr.zenvozo.rphone.net.C2SSetName;
import fr.zenvozo.rphone.net.Net;
import fr.zenvozo.rphone.raoull.client.VoixRaoull;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class PhoneScreen extends Screen {

    private App app = App.HOME;
    private int scroll = 0;
    private EditBox ingameBox;
    private List<String> microsListe = List.of();
    private static final int LIST_ROW = 17;
    private static final int MICRO_ROW = 17;
    private static final int NAMES_ROW = 19;
    private final MapView map = new MapView();

    /**
     * At most one of tpCoords and tpPlayer is set, and the teleport menu is open while either is.
     */
    private int[] tpCoords = null;
    private UUID tpPlayer = null;
    private String tpPlayerName = null;

    private void drawModeButton(GuiGraphics g, int[] r, Component label, int color, int mouseX, int mouseY) {
        boolean hover = inRect(mouseX, mouseY, r);
        // A translucent copy offset 1 px down acts as a drop shadow, drawn before the face color.
        g.fill(r[0], r[1] + 1, r[0] + r[2], r[1] + r[3] + 1, 0x60000000);
        g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], color);
        if (hover) g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], 0x35FFFFFF);
        // The label is cut to the button width minus 4 px. Vertical centering assumes an 8 px
        // glyph height.
        noShadowCentered(g, font, font.plainSubstrByWidth(label.getString(), r[2] - 4), r[0] + r[2] / 2,
                r[1] + (r[3] - 8) / 2, 0xFFFFFFFF);
    }

    private void saveName() {
        // The name is trimmed before sending, and the screen returns to home after every save.
        String pseudo = ingameBox.getValue().trim();
        Net.toServer(new C2SSetName(pseudo, 1));
        showToast("rphone.settings.saved");
        app = App.HOME;
        updateWidgets();
    }

    // Entries starting with "#" are section headers; the names between two headers form a block.
    private List<String> quickNames() {
        List<String> out = new ArrayList<>();
        List<String> block = new ArrayList<>();
        // Names before the first header form their own block, which is flushed without a header
        // when the first "#" entry arrives.
        for (String entry : RpConfig.QUICK_NAMES.get()) {
            if (entry.startsWith("#")) {
                flushNames(out, block);
                out.add(entry);
            } else {
                block.add(entry);
            }
        }
        flushNames(out, block);
        return out;
    }

    // Sorts the block alphabetically, moves the pinned name to the front, then empties the block into out.
    private void flushNames(List<String> out, List<String> block) {
        // Empty blocks add nothing, so consecutive headers end up next to each other in the
        // output.
        if (block.isEmpty()) return;
        block.sort(String.CASE_INSENSITIVE_ORDER);
        int pinned = -1;
        for (int i = 0; i < block.size(); i++) {
            if (block.get(i).equalsIgnoreCase("Maplewood")) { pinned = i; break; }
        }
        // pinned > 0 skips both the not-found case (-1) and a name already at the front. Only the
        // first case-insensitive match after sorting is moved.
        if (pinned > 0) block.add(0, block.remove(pinned));
        out.addAll(block);
        block.clear();
    }

    private void renderPickName(GuiGraphics g, int mouseX, int mouseY) {
        List<String> names = quickNames();
        int rowHeight = 17;
        int listTop = cy() + 4;
        int visible = Math.max(1, (sy() + sh() - 6 - listTop) / rowHeight);
        // The clamp keeps scroll within the list even after the list shrinks. visible is at least
        // 1, so a tiny screen still shows one row.
        scroll = Mth.clamp(scroll, 0, Math.max(0, names.size() - visible));
        for (int i = 0; i < visible && i + scroll < names.size(); i++) {
            String name = names.get(i + scroll);
            int[] r = {sx() + 6, listTop + i * rowHeight, sw() - 14, rowHeight - 3};
            // Header rows use the same slot height but a band inset 3 px from the top. Header rows
            // cannot be hovered.
            if (name.startsWith("#")) {
                g.fill(r[0], r[1] + 3, r[0] + r[2], r[1] + r[3], 0xFF53AFBA);
                noShadowCentered(g, font, trim(name.substring(1).trim(), r[2] - 12), r[0] + r[2] / 2, r[1] + 5, 0xFFFFFFFF);
                continue;
            }
            boolean hover = inRect(mouseX, mouseY, r);
            g.fill(r[0], r[1] + 1, r[0] + r[2], r[1] + r[3] + 1, 0x30000000);
            g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], hover ? 0xFFFFF9DC : 0xFFFFFFFF);
            g.fill(r[0], r[1], r[0] + 2, r[1] + r[3], hover ? 0xFFC38D21 : 0xFF53AFBA);
            g.drawString(font, trim(name, r[2] - 12), r[0] + 6, r[1] + 3, 0xFF2E4A4A, false);
        }
    }

    private List<String[]> nameEntries() {
        List<String[]> entries = new ArrayList<>();
        for (String entry : RpConfig.DEFAULT_NAMES.get()) {
            int sep = entry.indexOf('=');
            // Entries with no '=' or with '=' as the first character are skipped. The split uses
            // the first '=', so the value keeps any later '='.
            if (sep <= 0) continue;
            entries.add(new String[]{entry.substring(0, sep).trim(), entry.substring(sep + 1).trim()});
        }
        return entries;
    }

    private void renderNamesList(GuiGraphics g, int mouseX, int mouseY) {
        int[] all = namesAllRect();
        drawYellowButton(g, all, Component.translatable("rphone.names.everyone"), mouseX, mouseY);
        List<String[]> entries = nameEntries();
        int rowHeight = NAMES_ROW;
        int listTop = all[1] + all[3] + 5;
        int visible = Math.max(1, (sy() + sh() - 6 - listTop) / rowHeight);
        scroll = Mth.clamp(scroll, 0, Math.max(0, entries.size() - visible));
        for (int i = 0; i < visible && i + scroll < entries.size(); i++) {
            String[] entry = entries.get(i + scroll);
            int[] r = {sx() + 6, listTop + i * rowHeight, sw() - 14, rowHeight - 3};
            boolean hover = inRect(mouseX, mouseY, r);
            g.fill(r[0], r[1] + 1, r[0] + r[2], r[1] + r[3] + 1, 0x30000000);
            g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], hover ? 0xFFFFF9DC : 0xFFFFFFFF);
            g.fill(r[0], r[1], r[0] + 2, r[1] + r[3], hover ? 0xFFC38D21 : 0xFF53AFBA);
            // The value gets the left side and leaves 70 px free. The key is capped at 62 px and
            // right-aligned in grey.
            g.drawString(font, trim(entry[1], r[2] - 70), r[0] + 6, r[1] + 4, 0xFF2E4A4A, false);
            String mc = trim(entry[0], 62);
            g.drawString(font, mc, r[0] + r[2] - 6 - font.width(mc), r[1] + 4, 0xFF6E8A8C, false);
        }
    }

    private int[] namesAllRect() {
        return new int[]{sx() + 16, cy() + 4, sw() - 34, LIST_ROW};
    }

    private int[] microTestRect() {
        return new int[]{sx() + 6, cy() + 4, sw() - 14, 30};
    }

    private int microsVisibles() {
        int[] t = microTestRect();
        int haut = t[1] + t[3] + 6;
        return Math.max(1, (sy() + sh() - 16 - haut) / MICRO_ROW);
    }

    private int[] microRect(int i) {
        int[] t = microTestRect();
        return new int[]{sx() + 6, t[1] + t[3] + 6 + i * MICRO_ROW, sw() - 14, MICRO_ROW - 3};
    }

    private void renderRaoullMicro(GuiGraphics g, int mouseX, int mouseY) {
        int[] t = microTestRect();
        g.fill(t[0], t[1] + 1, t[0] + t[2], t[1] + t[3] + 1, 0x30000000);
        g.fill(t[0], t[1], t[0] + t[2], t[1] + t[3], 0xFFFFFFFF);
        g.fill(t[0], t[1], t[0] + 2, t[1] + t[3], 0xFF56B85F);

        boolean panne = VoixRaoull.testEnPanne;
        drawMicro(g, t[0] + 6, t[1] + 4, panne ? 0xFFE05050 : 0xFF336566);
        String titre = Component.translatable(panne ? "rphone.micro.panne" : "rphone.micro.test").getString();
        g.drawString(font, trim(titre, t[2] - 26), t[0] + 19, t[1] + 5, panne ? 0xFFC03A3A : 0xFF2E4A4A, false);
        int bx = t[0] + 19;
        int by = t[1] + 18;
        int bw = t[2] - 26;
        g.fill(bx, by, bx + bw, by + 6, 0xFFDDE6E6);
        // The level is scaled by 1.6 and clamped, so 0.5 fills 80% of the bar. Above 0.85 the fill
        // turns amber. While panne is set, the bar stays empty.
        float niveau = panne ? 0f : Mth.clamp(VoixRaoull.niveau * 1.6f, 0f, 1f);
        int plein = (int) (bw * niveau);
        if (plein > 0) g.fill(bx, by, bx + plein, by + 6, niveau > 0.85f ? 0xFFE0B040 : 0xFF56B85F);
        for (int x = bx + 8; x < bx + bw; x += 8) g.fill(x, by, x + 1, by + 6, 0x22000000);

        String choisi = VoixRaoull.microChoisi();
        // Row 0 is the default device entry, so there is one more row than listed devices. That
        // row is active when no device is chosen.
        int total = microsListe.size() + 1;
        scroll = Mth.clamp(scroll, 0, Math.max(0, total - microsVisibles()));
        for (int i = 0; i < microsVisibles() && i + scroll < total; i++) {
            int n = i + scroll;
            String nom = n == 0 ? Component.translatable("rphone.micro.windows").getString() : microsListe.get(n - 1);
            boolean actif = n == 0 ? choisi.isEmpty() : VoixRaoull.memeMicro(nom, choisi);
            int[] r = microRect(i);
            boolean hover = inRect(mouseX, mouseY, r);
            g.fill(r[0], r[1] + 1, r[0] + r[2], r[1] + r[3] + 1, 0x30000000);
            g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], actif ? 0xFFE6F6E8 : hover ? 0xFFFFF9DC : 0xFFFFFFFF);
            g.fill(r[0], r[1], r[0] + 2, r[1] + r[3], actif ? 0xFF56B85F : hover ? 0xFFC38D21 : 0xFF53AFBA);
            g.drawString(font, trim(nom, r[2] - 22), r[0] + 6, r[1] + 3, actif ? 0xFF2F7A37 : 0xFF2E4A4A, false);
            if (actif) drawCoche(g, r[0] + r[2] - 13, r[1] + 3, 0xFF56B85F);
        }
        if (microsListe.isEmpty()) {
            int[] r = microRect(1);
            // The empty-list notice sits in the second row slot and is shown only if it stays
            // clear of the footer line at sh() - 13.
            if (r[1] + 10 < sy() + sh() - 14) {
                noShadowCentered(g, font, trim(Component.translatable("rphone.micro.aucun").getString(), sw() - 20),
                        sx() + sw() / 2, r[1] + 3, 0xFF6E8A8C);
            }
        }
        noShadowCentered(g, font, trim(Component.translatable("rphone.micro.garde").getString(), sw() - 20),
                sx() + sw() / 2, sy() + sh() - 13, 0xFF6E8A8C);
    }

    private static void drawMicro(GuiGraphics g, int x, int y, int c) {
        g.fill(x + 2, y, x + 6, y + 6, c);
        g.fill(x + 1, y + 1, x + 2, y + 5, c);
        g.fill(x + 6, y + 1, x + 7, y + 5, c);
        g.fill(x, y + 4, x + 1, y + 7, c);
        g.fill(x + 7, y + 4, x + 8, y + 7, c);
        g.fill(x + 1, y + 7, x + 7, y + 8, c);
        g.fill(x + 3, y + 8, x + 5, y + 10, c);
        g.fill(x + 1, y + 10, x + 7, y + 11, c);
    }

    private static void drawCoche(GuiGraphics g, int x, int y, int c) {
        // Two diagonal strokes, 3 and 5 steps long, form the check mark.
        for (int i = 0; i < 3; i++) g.fill(x + i, y + 3 + i, x + i + 2, y + 5 + i, c);
        for (int i = 0; i < 5; i++) g.fill(x + 3 + i, y + 4 - i, x + 5 + i, y + 6 - i, c);
    }

    private void renderGps(GuiGraphics g, int mouseX, int mouseY) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        map.update();
        int[] mr = gpsMapRect();
        int mapX = mr[0], mapY = mr[1], mapW = mr[2], mapH = mr[3];

        g.fill(mapX - 1, mapY - 1, mapX + mapW + 1, mapY + mapH + 1, 0xFF2D6E78);
        if (map.textureId() == null) {
            g.fill(mapX, mapY, mapX + mapW, mapY + mapH, 0xFF20242B);
            noShadowCentered(g, font, Component.translatable("rphone.gps.map_loading"),
                    mapX + mapW / 2, mapY + mapH / 2 - 4, 0xFFFFFFFF);
        } else {
            int tw = map.textureWidth(), th = map.textureHeight();
            g.blit(map.textureId(), mapX, mapY, mapW, mapH, 0.0F, 0.0F, tw, th, tw, th);
            // Faces are clipped to the map bounds. The scissor must be disabled before the
            // coordinate bar is drawn, or that bar would be clipped too.
            scissorZ(g, mapX, mapY, mapX + mapW, mapY + mapH);
            // Ratio of drawn size to texture size. A 256-wide texture shown 128 px wide gives 0.5,
            // and every marker position is scaled by it.
            float pixelScale = (float) mapW / tw;
            for (ClientPhone.Contact c : ClientPhone.DIRECTORY) {
                Player other = mc.level.getPlayerByUUID(c.id());
                if (other == null || other.isSpectator() || isSpectator(c.id())) continue;
                int hx = mapX + (int) (map.pixelX(other.getX()) * pixelScale) - 4;
                int hy = mapY + (int) (map.pixelZ(other.getZ()) * pixelScale) - 5;
                drawFace(g, c.id(), hx, hy, 10);
            }
            // The player's own face is drawn after the contacts so it stays on top. It is 12 px
            // and centered, while contact faces are 10 px.
            int selfX = mapX + (int) (map.pixelX(mc.player.getX()) * pixelScale);
            int selfY = mapY + (int) (map.pixelZ(mc.player.getZ()) * pixelScale);
            drawFace(g, mc.player.getUUID(), selfX - 6, selfY - 6, 12);
            g.disableScissor();
        }

        int barY = mapY + mapH + 4;
        g.fill(mapX - 1, barY, mapX + mapW + 1, barY + 30, 0xFFFFFFFF);
        noShadowCentered(g, font, String.format("X %d   Y %d   Z %d", mc.player.getBlockX(), mc.player.getBlockY(),
                mc.player.getBlockZ()), mapX + mapW / 2, barY + 4, 0xFF2E4A4A);
        // Builds the translation key from the biome's namespace and path, and shows "?" when the
        // biome has no registered key.
        String biome = mc.level.getBiome(mc.player.blockPosition()).unwrapKey()
                .map(k -> Component.translatable("biome." + k.location().getNamespace() + "."
                        + k.location().getPath()).getString()).orElse("?");
        // getDirection gives only horizontal directions for a player, so the default branch is a
        // fallback.
        String facing = switch (mc.player.getDirection()) {
            case NORTH -> "Nord";
            case SOUTH -> "Sud";
            case EAST -> "Est";
            case WEST -> "Ouest";
            default -> "?";
        };
        noShadowCentered(g, font, trim(biome + " \u00b7 " + facing, mapW - 80), mapX + mapW / 2, barY + 16, 0xFF6E8A8C);

        int[] zoomIn = zoomInRect(), zoomOut = zoomOutRect();
        drawSmallButton(g, zoomIn, "+", map.canZoomIn(), mouseX, mouseY);
        drawSmallButton(g, zoomOut, "-", map.canZoomOut(), mouseX, mouseY);
        // The recenter button exists only while the view is panned, so clicks must be checked
        // against the same condition.
        if (map.isPanned()) drawSmallButton(g, recenterRect(), "\u2302", true, mouseX, mouseY);

        renderTpMenu(g, mouseX, mouseY);
    }

    private boolean openTpMenuAt(double mouseX, double mouseY) {
        Minecraft mc = Minecraft.getInstance();
        // The menu opens only over a loaded map texture. A false return leaves the click for other
        // handlers.
        if (mc.level == null || mc.player == null || map.textureId() == null) return false;
        int[] mr = gpsMapRect();
        int mapX = mr[0], mapY = mr[1], mapW = mr[2];
        if (!inRect(mouseX, mouseY, mr)) return false;
        float pixelScale = (float) mapW / map.textureWidth();
        for (ClientPhone.Contact c : ClientPhone.DIRECTORY) {
            if (c.id().equals(mc.player.getUUID())) continue;
            Player other = mc.level.getPlayerByUUID(c.id());
            if (other == null || other.isSpectator() || isSpectator(c.id())) continue;
            double hx = mapX + map.pixelX(other.getX()) * pixelScale;
            double hy = mapY + map.pixelZ(other.getZ()) * pixelScale;
            // A marker is hit within 7 px of its center on both axes. Contact markers take
            // priority over a coordinate pick on the same click.
            if (Math.abs(mouseX - hx) <= 7 && Math.abs(mouseY - hy) <= 7) {
                tpPlayer = c.id();
                tpPlayerName = ClientPhone.displayNameOf(c.id());
                // The coordinate target and the player target are kept mutually exclusive, so the
                // menu title always has exactly one source.
                tpCoords = null;
                return true;
            }
        }
        // Screen offsets are divided by pixelScale to get texture pixels, which the map then turns
        // into world coordinates. At mapW 128 over a 256-wide texture, a click 10 px in is texel
        // 20.
        float texX = (float) ((mouseX - mapX) / pixelScale);
        float texZ = (float) ((mouseY - mapY) / pixelScale);
        tpCoords = new int[]{map.worldXAt(texX), map.worldZAt(texZ)};
        tpPlayer = null;
        tpPlayerName = null;
        return true;
    }

    private boolean tpMenuOpen() {
        return tpCoords != null || tpPlayer != null;
    }

    private void closeTpMenu() {
        tpCoords = null;
        tpPlayer = null;
        tpPlayerName = null;
    }

    private int[] tpMenuRect() {
        int w = sw() - 30, h = 58;
        return new int[]{sx() + 15, cy() + 24, w, h};
    }

    private int[] tpButtonRect(int index) {
        int[] menu = tpMenuRect();
        // The buttons sit at offsets 16 and 36, each 16 px high, so the second ends at 52 inside
        // the 58 px menu.
        return new int[]{menu[0] + 6, menu[1] + 16 + index * 20, menu[2] - 12, 16};
    }

    private void renderTpMenu(GuiGraphics g, int mouseX, int mouseY) {
        if (!tpMenuOpen()) return;
        int[] menu = tpMenuRect();
        g.fill(menu[0] - 1, menu[1] - 1, menu[0] + menu[2] + 1, menu[1] + menu[3] + 1, 0xFF2D6E78);
        g.fill(menu[0], menu[1], menu[0] + menu[2], menu[1] + menu[3], 0xFFFFFFFF);
        Component title = tpPlayer != null
                ? Component.translatable("rphone.tp.to_player", tpPlayerName)
                : Component.literal("X " + tpCoords[0] + "   Z " + tpCoords[1]);
        noShadowCentered(g, font, title, menu[0] + menu[2] / 2, menu[1] + 4, 0xFF2E4A4A);

        drawYellowButton(g, tpButtonRect(0), Component.translatable("rphone.tp.go"), mouseX, mouseY);

        drawYellowButton(g, tpButtonRect(1), Component.translatable("rphone.tp.spectator"), mouseX, mouseY);

        int[] close = tpCloseRect();
        boolean hover = inRect(mouseX, mouseY, close);
        g.fill(close[0], close[1], close[0] + close[2], close[1] + close[3], hover ? 0xFFD9544E : 0xFFB0B0B0);
        noShadowCentered(g, font, "\u00d7", close[0] + close[2] / 2, close[1] + 1, 0xFFFFFFFF);
    }

    private int[] tpCloseRect() {
        int[] menu = tpMenuRect();
        return new int[]{menu[0] + menu[2] - 11, menu[1] + 1, 10, 10};
    }

    private boolean isSpectator(UUID id) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() == null) return false;
        PlayerInfo info = mc.getConnection().getPlayerInfo(id);
        // Uses the tab-list game mode and returns false when there is no connection or no entry
        // for the id.
        return info != null && info.getGameMode() == GameType.SPECTATOR;
    }

    private int[] gpsMapRect() {
        int availW = sw() - 12, availH = ch() - 40;
        float ratio = (float) map.textureWidth() / map.textureHeight();
        // Fits the texture's aspect ratio inside the free area, width first. For a 150 px width
        // and a 2:1 texture, h is 75. If only 60 px of height is free, h becomes 60 and w becomes
        // 120.
        int w = availW, h = Math.round(availW / ratio);
        if (h > availH) {
            h = availH;
            w = Math.round(availH * ratio);
        }
        int x = sx() + (sw() - w) / 2, y = cy() + 2;
        return new int[]{x, y, w, h};
    }

    private int[] zoomInRect() {
        int[] m = gpsMapRect();
        return new int[]{m[0] + m[2] - 17, m[1] + m[3] + 12, 14, 14};
    }

    private int[] recenterRect() {
        int[] m = gpsMapRect();
        return new int[]{m[0] + 20, m[1] + m[3] + 12, 14, 14};
    }

    private int[] zoomOutRect() {
        int[] m = gpsMapRect();
        return new int[]{m[0] + 3, m[1] + m[3] + 12, 14, 14};
    }

    private void drawSmallButton(GuiGraphics g, int[] r, String label, boolean enabled, int mouseX, int mouseY) {
        boolean hover = enabled && inRect(mouseX, mouseY, r);
        g.fill(r[0], r[1] + 1, r[0] + r[2], r[1] + r[3] + 1, enabled ? 0xFFC38D21 : 0xFFA0A0A0);
        g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], enabled ? (hover ? 0xFFFFEE8C : 0xFFFFE352) : 0xFFCCCCCC);
        noShadowCentered(g, font, label, r[0] + r[2] / 2, r[1] + (r[3] - 8) / 2, 0xFF4A3A0F);
    }

    private String arrowFor(double angle) {
        // Java's % keeps the sign of a negative angle, so 360 is added and the result taken mod
        // 360 again to land in [0, 360).
        angle = ((angle % 360) + 360) % 360;
        String[] arrows = {"\u2191", "\u2197", "\u2192", "\u2198", "\u2193", "\u2199", "\u2190", "\u2196"};
        // Dividing by 45 and rounding picks the nearest of eight sectors. Rounding can give 8 near
        // north, so % 8 wraps it back to the up arrow: 350 gives round(7.78) = 8, then 0. An angle
        // of -30 first normalizes to 330, which gives 7.
        return arrows[(int) Math.round(angle / 45) % 8];
    }

    private boolean inRect(double mouseX, double mouseY, int[] r) {
        // Right and bottom edges are exclusive, and a null rectangle never matches.
        return r != null && mouseX >= r[0] && mouseX < r[0] + r[2] && mouseY >= r[1] && mouseY < r[1] + r[3];
    }
}
