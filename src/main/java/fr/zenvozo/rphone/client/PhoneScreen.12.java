package fr.zenvozo.rphone.client;
import fr.zenvozo.rphone.RpConfig;
import fr.zenvozo.rphone.net.C2SLove;
import fr.zenvozo.rphone.net.C2SPhoneAction;
import fr.zenvozo.rphone.net.C2SPolice;
import fr.zenvozo.rphone.net.C2SSetName;
import fr.zenvozo.rphone.net.Net;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * Rectangles throughout are int arrays of {x, y, width, height}, the shape inRect and the fill
 * calls read them as.
 */
public class PhoneScreen extends Screen {
    private static final ResourceLocation TEX_CRACKS = gui("cracks");

    /**
     * For group chats this holds "g:" followed by the group UUID. groupMembers depends on that
     * prefix.
     */
    private String conversationKey = null;
    private int scroll = 0;

    private EditBox groupNameBox;
    private EditBox skinNameBox;
    private String promptKind = null;
    private UUID promptTarget = null;

    private int taxiScroll = 0;

    /**
     * Only sectionGap reads this. At 2 or more the settings sections get wider gaps.
     */
    private int scale = 2;
    private int top;

    private void renderTaxi(GuiGraphics g, int mouseX, int mouseY) {
        int x = sx(), y = cy(), w = sw(), h = ch();
        g.fill(x, y, x + w, y + h, 0xFFFFF6D6);

        g.fill(x, y, x + w, y + 18, 0xFF222226);
        // Blocks are 3 px wide on a 6 px pitch and alternate yellow and dark, so a yellow block
        // appears every 12 px. Math.min cuts the last block at the panel edge.
        for (int i = 0; i < w; i += 6) {
            g.fill(x + i, y + 14, x + Math.min(i + 3, w), y + 18, ((i / 6) % 2 == 0) ? 0xFFF7C948 : 0xFF222226);
        }
        boldCentered(g, "TAXI TALCACITY", x + w / 2, y + 3, 0xFFF7C948);

        int taxiPhase = ClientPhone.taxiPhase;
        // In phases 1 to 3 a centred status message replaces the destination list. The early
        // return comes before scissorZ, so no scissor is left enabled.
        if (taxiPhase == 1 || taxiPhase == 2 || taxiPhase == 3) {
            String msg = taxiPhase == 1 ? "rphone.taxi.coming" : taxiPhase == 2 ? "rphone.taxi.waiting" : "rphone.taxi.riding";
            int ty = y + h / 2 - 20;
            for (FormattedCharSequence part : font.split(Component.translatable(msg), w - 24)) {
                int pw = font.width(part);
                g.drawString(font, part, x + (w - pw) / 2, ty, 0xFF3A2E00, false);
                ty += 10;
            }
            return;
        }

        noShadowCentered(g, font, Component.translatable("rphone.taxi.choose"), x + w / 2, y + 24, 0xFF7A6200);
        List<Object> rows = taxiDestinations();
        // Rows are 20 px apart and 17 px tall, shifted up by taxiScroll. The first row starts 4 px
        // below the clip top at y + 34.
        int listTop = y + 38 - taxiScroll;
        scissorZ(g, x, y + 34, x + w, y + h);
        for (int i = 0; i < rows.size(); i++) {
            int[] r = {x + 8, listTop + i * 20, w - 16, 17};
            // Rows wholly outside the clipped band are skipped. A continue here still reaches
            // disableScissor after the loop.
            if (r[1] + r[3] < y + 34 || r[1] > y + h) continue;
            Object row = rows.get(i);
            if (row instanceof TaxiHeader hdr) {
                g.fill(r[0], r[1] + 11, r[0] + r[2], r[1] + 12, 0x55A08A2A);
                g.drawString(font, Component.translatable(hdr.key()), r[0] + 2, r[1] + 2, 0xFF7A6200, false);
                continue;
            }
            boolean hover = inRect(mouseX, mouseY, r);
            g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], hover ? 0xFFFFE08A : 0xFFFFFFFF);
            g.fill(r[0], r[1], r[0] + 3, r[1] + r[3], 0xFFF7C948);
            if (row instanceof UUID id) {
                drawFace(g, id, r[0] + 7, r[1] + 3, 11);
                g.drawString(font, ClientPhone.displayNameOf(id), r[0] + 22, r[1] + 5, 0xFF3A2E00, false);
            } else if (row instanceof String[] p) {
                drawPlaceIcon(g, p[1], r[0] + 7, r[1] + 3, 11);
                g.drawString(font, p[1], r[0] + 22, r[1] + 5, 0xFF3A2E00, false);
            } else {
                drawPlaceIcon(g, "spawn", r[0] + 7, r[1] + 3, 11);
                g.drawString(font, Component.translatable("rphone.taxi.spawn"), r[0] + 22, r[1] + 5, 0xFF3A2E00, false);
            }
            noShadowCentered(g, font, Component.literal(">"), r[0] + r[2] - 8, r[1] + 5, 0xFF7A6200);
        }
        g.disableScissor();
    }

    /**
     * Marks a non-clickable section title in the mixed row list.
     */
    private record TaxiHeader(String key) {
    }

    /**
     * Row order is places header, configured places, spawn, and then the people header and players
     * when any exist. Row types are TaxiHeader, String[]{configIndex, name}, the String "spawn"
     * and UUID.
     */
    private List<Object> taxiDestinations() {
        List<Object> out = new ArrayList<>();
        out.add(new TaxiHeader("rphone.taxi.section_places"));
        int idx = 0;
        for (String entry : RpConfig.TAXI_PLACES.get()) {
            int eq = entry.indexOf('=');
            // idx advances for every config entry, including skipped ones, so p[0] is the position
            // in TAXI_PLACES, not in this list. Entries with no '=' or a leading '=' are dropped.
            // For example, "Port=..." at position 0 gives {"0", "Port"}.
            if (eq > 0) out.add(new String[]{String.valueOf(idx), entry.substring(0, eq).trim()});
            idx++;
        }
        out.add("spawn");
        UUID me = ClientPhone.selfId();
        List<Object> people = new ArrayList<>();
        for (ClientPhone.Contact c : ClientPhone.DIRECTORY) {
            // The local player is left out. If selfId() is null, equals() is false for every
            // contact, so all are listed.
            if (!c.id().equals(me)) people.add(c.id());
        }
        if (!people.isEmpty()) {
            out.add(new TaxiHeader("rphone.taxi.section_people"));
            out.addAll(people);
        }
        return out;
    }

    private void renderTorch(GuiGraphics g, int mouseX, int mouseY) {
        int x = sx(), y = cy(), w = sw(), h = ch();
        boolean on = ClientPhone.torchOn;
        g.fill(x, y, x + w, y + h, on ? 0xFFFFF7D6 : 0xFF2A2E38);
        int[] b = torchButtonRect();
        boolean hover = inRect(mouseX, mouseY, b);
        int btn = on ? (hover ? 0xFFFFD84D : 0xFFF7C948) : (hover ? 0xFF6A7080 : 0xFF565C6C);
        // Three overlapping fills, inset 8, 3 and 0 px, give the button stepped corners.
        g.fill(b[0] + 8, b[1], b[0] + b[2] - 8, b[1] + b[3], btn);
        g.fill(b[0] + 3, b[1] + 4, b[0] + b[2] - 3, b[1] + b[3] - 4, btn);
        g.fill(b[0], b[1] + 10, b[0] + b[2], b[1] + b[3] - 10, btn);
        boldCentered(g, on ? "ON" : "OFF", b[0] + b[2] / 2, b[1] + b[3] / 2 - 4,
                on ? 0xFF3A2E00 : 0xFFFFFFFF);
        noShadowCentered(g, font, Component.translatable(on ? "rphone.torch.on" : "rphone.torch.off"),
                x + w / 2, b[1] + b[3] + 12, on ? 0xFF7A6200 : 0xFFB8BEC8);
        int ty = y + h - 26;
        for (FormattedCharSequence part : font.split(Component.translatable("rphone.torch.hint"), w - 20)) {
            int pw = font.width(part);
            g.drawString(font, part, x + (w - pw) / 2, ty, on ? 0xFFA08A2A : 0xFF7A8090, false);
            ty += 10;
        }
    }

    private int[] torchButtonRect() {
        // The 64x64 button is centred horizontally, with its centre 8 px above the content's
        // vertical middle.
        return new int[]{sx() + sw() / 2 - 32, cy() + ch() / 2 - 40, 64, 64};
    }

    private void toggleTorch() {
        // Local state flips first, and the server is told the new state.
        ClientPhone.torchOn = !ClientPhone.torchOn;
        // 13 = torch on, 14 = torch off
        Net.toServer(new C2SPhoneAction(ClientPhone.torchOn ? 13 : 14));
    }

    private void openPrompt(String kind, UUID target, String suggestion) {
        promptKind = kind;
        promptTarget = target;

        // The prompt borrows skinNameBox and raises its limit to 100. This happens before setValue
        // so a long suggestion is not cut to 16. confirmPrompt and cancelPrompt put the limit back
        // to 16.
        skinNameBox.setMaxLength(100);
        skinNameBox.setValue(suggestion == null ? "" : suggestion);
        updateWidgets();
    }

    private void confirmPrompt() {
        String text = skinNameBox.getValue().trim();
        String kind = promptKind;
        // The prompt is closed and the box reset before anything is sent, whatever the kind.
        promptKind = null;
        skinNameBox.setMaxLength(16);
        updateWidgets();
        if (kind == null) return;
        switch (kind) {
            case "love_name", "love_head", "love_bio" -> {
                // One of the three profile fields is replaced. The other two are sent back
                // unchanged, joined with '|'.
                String[] mine = loveProfile(ClientPhone.selfId());
                if ("love_name".equals(kind)) mine[0] = text;
                else if ("love_head".equals(kind)) mine[1] = text;
                else mine[2] = text;
                Net.toServer(new C2SLove(2, null,
                        mine[0] + "|" + mine[1] + "|" + mine[2]));
            }
            // Name, fine and record are only sent when non-empty. msg_head, wanted and prize are
            // sent even with empty text.
            case "msg_name" -> { if (!text.isEmpty()) Net.toServer(
                    new C2SSetName(text, 0)); }
            case "msg_head" -> Net.toServer(
                    new C2SSetName(text, 3));
            case "wanted" -> Net.toServer(
                    new C2SPolice(0, promptTarget, text));
            case "fine" -> { if (!text.isEmpty()) Net.toServer(
                    new C2SPolice(1, promptTarget, text)); }
            case "prize" -> Net.toServer(
                    new C2SPolice(5, promptTarget, text));
            case "record" -> { if (!text.isEmpty()) Net.toServer(
                    new C2SPolice(2, promptTarget, text)); }
            default -> {
            }
        }
    }

    private void cancelPrompt() {
        promptKind = null;
        skinNameBox.setMaxLength(16);
        updateWidgets();
    }

    private void drawPromptModal(GuiGraphics g, String titleKey, int mouseX, int mouseY, float partialTick) {
        int x = sx(), w = sw();
        g.fill(x, cy(), x + w, cy() + ch(), 0x88000000);
        int[] r = skinModalRect();
        g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], 0xFFFFFFFF);
        g.fill(r[0], r[1], r[0] + r[2], r[1] + 1, 0xFF53AFBA);
        noShadowCentered(g, font, Component.translatable(titleKey),
                r[0] + r[2] / 2, r[1] + 6, 0xFF2E4A4A);
        g.fill(r[0] + 8, r[1] + 20, r[0] + r[2] - 8, r[1] + 38, 0xFFD9D9D9);
        g.fill(r[0] + 9, r[1] + 21, r[0] + r[2] - 9, r[1] + 37, 0xFFFFFFFF);
        skinNameBox.setX(r[0] + 13);
        skinNameBox.setY(r[1] + 25);
        skinNameBox.setWidth(r[2] - 26);
        skinNameBox.render(g, mouseX, mouseY, partialTick);

        drawYellowButton(g, skinModalOkRect(), Component.translatable("rphone.skin.name_ok"), mouseX, mouseY);
        drawModeButton(g, skinModalCancelRect(), Component.translatable("rphone.skin.name_cancel"), 0xFF7A8894, mouseX, mouseY);
    }

    /**
     * While a prompt is open, every click is consumed, even one inside the modal that misses both
     * buttons. A click outside the modal cancels it.
     */
    private boolean handlePromptClick(double mouseX, double mouseY) {
        if (promptKind == null) return false;
        if (inRect(mouseX, mouseY, skinModalOkRect())) {
            click();
            confirmPrompt();
        } else if (inRect(mouseX, mouseY, skinModalCancelRect()) || !inRect(mouseX, mouseY, skinModalRect())) {
            click();
            cancelPrompt();
        }
        return true;
    }

    private void renderCracks(GuiGraphics g, int mouseX, int mouseY) {
        if (!ClientPhone.cracked) return;

        // The whole 226x328 texture is stretched over the phone area.
        g.blit(TEX_CRACKS, sx(), sy(), sw(), sh(), 0.0F, 0.0F, 226, 328, 226, 328);
    }

    private int[] helpRect() {
        return new int[]{sx() + 6, sy() + sh() - 16, 11, 11};
    }

    private void renderRenameGroup(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.drawString(font, Component.translatable("rphone.group.name"),
                sx() + 18, cy() + 10, 0xFF336666, false);
        int fy = cy() + 22;
        g.fill(sx() + 16, fy, sx() + sw() - 18, fy + 18, 0xFFD9D9D9);
        g.fill(sx() + 17, fy + 1, sx() + sw() - 19, fy + 17, 0xFFFFFFFF);
        groupNameBox.setX(sx() + 21);
        groupNameBox.setY(fy + 5);
        groupNameBox.setWidth(sw() - 46);
        groupNameBox.render(g, mouseX, mouseY, partialTick);
        drawYellowButton(g, renameSaveRect(), Component.translatable("rphone.settings.save"), mouseX, mouseY);

        List<UUID> members = groupMembers();
        g.drawString(font, Component.translatable("rphone.group.members", members.size()),
                sx() + 18, cy() + 74, 0xFF336666, false);
        int rowsVisible = memberRowsVisible();
        for (int i = 0; i < rowsVisible; i++) {
            // memberScroll offsets the first row, and the loop stops at the end of the list.
            int idx = i + memberScroll;
            if (idx >= members.size()) break;
            UUID id = members.get(idx);
            int[] row = memberRowRect(i);
            boolean hover = inRect(mouseX, mouseY, row);
            g.fill(row[0], row[1], row[0] + row[2], row[1] + row[3],
                    hover ? 0xFFF0F4F6 : 0xFFFFFFFF);
            g.fill(row[0], row[1] + row[3] - 1, row[0] + row[2], row[1] + row[3], 0xFFE0E6E9);
            drawFace(g, id, row[0] + 3, row[1] + 2, 12);
            // Null-safe, since selfId() may be null.
            boolean self = ClientPhone.selfId() != null && ClientPhone.selfId().equals(id);
            String name = ClientPhone.displayNameOf(id);
            // 40 px are kept clear for the face and the kick button.
            g.drawString(font, trim(self ? name + " (toi)" : name, row[2] - 40),
                    row[0] + 19, row[1] + 5, 0xFF2E4A4A, false);
            int[] kick = memberKickRect(i);
            boolean kh = inRect(mouseX, mouseY, kick);
            g.fill(kick[0], kick[1], kick[0] + kick[2], kick[1] + kick[3],
                    kh ? 0xFFB83A33 : 0xFFE8524A);
            noShadowCentered(g, font, Component.literal("x"), kick[0] + kick[2] / 2, kick[1] + 2, 0xFFFFFFFF);
        }
        // The ellipsis only depends on the count, not on memberScroll.
        if (members.size() > rowsVisible) {
            noShadowCentered(g, font, Component.literal("..."), sx() + sw() / 2,
                    cy() + ch() - 12, 0xFF6E8A8C);
        }
    }

    private int memberScroll = 0;

    private List<UUID> groupMembers() {
        List<UUID> out = new ArrayList<>();
        // Anything other than a group key, or a key whose UUID does not parse, gives an empty
        // list.
        if (conversationKey == null || !conversationKey.startsWith("g:")) return out;
        try {
            UUID gid = UUID.fromString(conversationKey.substring(2));
            for (ClientPhone.Group group : ClientPhone.GROUPS) {
                if (group.id().equals(gid)) out.addAll(group.members());
            }
        } catch (IllegalArgumentException ignored) {
        }
        return out;
    }

    private int memberRowsVisible() {
        // Rows start 86 px down on a 17 px pitch, and at least one row is always allowed. For
        // example, ch() = 194 gives (194 - 92) / 17 = 6 rows.
        return Math.max(1, (ch() - 92) / 17);
    }

    private int[] memberRowRect(int i) {
        return new int[]{sx() + 14, cy() + 86 + i * 17, sw() - 28, 16};
    }

    private int[] memberKickRect(int i) {
        int[] row = memberRowRect(i);
        // A 12x11 box 4 px in from the row's right edge.
        return new int[]{row[0] + row[2] - 16, row[1] + 3, 12, 11};
    }

    private int[] renameSaveRect() {
        return new int[]{sx() + 30, cy() + 48, sw() - 66, 17};
    }

    private static final int SWATCH = 16;

    private int[] swatchRect(int row, int index) {
        // Swatches wrap onto new lines on a 20 px pitch. For example, sw() = 184 gives 160 / 20 =
        // 8 per line.
        int perRow = (sw() - 24) / (SWATCH + 4);
        int col = index % perRow;
        int line = index / perRow;
        // Each section is SWATCH * 3 + 14 = 62 px tall, which matches the 62 px offset of the
        // second label in renderTheme.
        int y = cy() + 16 + row * (SWATCH * 3 + 14) + line * (SWATCH + 4);
        return new int[]{sx() + 12 + col * (SWATCH + 4), y, SWATCH, SWATCH};
    }

    private void renderTheme(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(font, Component.translatable("rphone.theme.bar"), sx() + 12, cy() + 5,
                0xFF336666, false);
        for (int i = 0; i < PhoneTheme.BARS.length; i++) {
            int[] r = swatchRect(0, i);
            drawSwatch(g, r, PhoneTheme.BARS[i][0], PhoneTheme.BARS[i][1],
                    i == PhoneTheme.barIndex(), mouseX, mouseY);
        }
        g.drawString(font, Component.translatable("rphone.theme.screen"), sx() + 12, cy() + 5 + 62,
                0xFF336666, false);
        for (int i = 0; i < PhoneTheme.SCREENS.length; i++) {
            int[] r = swatchRect(1, i);
            drawSwatch(g, r, PhoneTheme.SCREENS[i][0], PhoneTheme.SCREENS[i][1],
                    i == PhoneTheme.screenIndex(), mouseX, mouseY);
        }
    }

    private void drawSwatch(GuiGraphics g, int[] r, int color, int border, boolean selected,
                            int mouseX, int mouseY) {
        boolean hover = inRect(mouseX, mouseY, r);
        // A selected swatch shows a dark ring. Otherwise the border colour shows on hover, and a
        // faint ring at rest.
        int ring = selected ? 0xFF2E4A4A : (hover ? border : 0x55000000);
        g.fill(r[0] - 1, r[1] - 1, r[0] + r[2] + 1, r[1] + r[3] + 1, ring);
        g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], color);
        if (selected) {
            noShadowCentered(g, font, "✓", r[0] + r[2] / 2, r[1] + 4, border);
        }
    }

    private static final int HELP_LINES = 15;

    private void renderHelp(GuiGraphics g) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        List<Integer> boldHeader = new ArrayList<>();
        // Help text comes from keys rphone.help.1 to 15. A "# " prefix marks a header, and every
        // header but key 1 gets a blank line before it.
        for (int i = 1; i <= HELP_LINES; i++) {
            String raw = Component.translatable("rphone.help." + i).getString();
            if (raw.startsWith("# ")) {
                if (i > 1) {
                    lines.addAll(font.split(Component.literal(" "), sw() - 18));
                }
                // Only the first wrapped line of a header is recorded, so only that line is drawn
                // bold.
                boldHeader.add(lines.size());
                lines.addAll(font.split(Component.literal(raw.substring(2)), sw() - 18));
            } else {
                lines.addAll(font.split(Component.literal(raw), sw() - 18));
            }
        }
        int lineH = 10;
        int visible = Math.max(1, (ch() - 8) / lineH);
        // Scroll is re-clamped on every render. For example, 30 lines with 18 visible cap it at
        // 12.
        scroll = Mth.clamp(scroll, 0, Math.max(0, lines.size() - visible));
        int y = cy() + 4;
        for (int i = scroll; i < lines.size() && i < scroll + visible; i++) {
            if (boldHeader.contains(i)) {
                g.drawString(font, lines.get(i), sx() + 9, y, 0xFF2D6E78, false);
                // Drawing the same line again 1 px to the right gives the bold look.
                g.drawString(font, lines.get(i), sx() + 10, y, 0xFF2D6E78, false);
            } else {
                g.drawString(font, lines.get(i), sx() + 9, y, 0xFF2E4A4A, false);
            }
            y += lineH;
        }
    }

    private void drawNameField(GuiGraphics g, int fy, EditBox box, String label, String hint,
                               int[] pickRect, int mouseX, int mouseY, float partialTick) {
        g.drawString(font, Component.translatable(label), sx() + 18, fy - 10, 0xFF336666, false);
        g.fill(sx() + 16, fy, sx() + sw() - 38, fy + 17, 0xFFD9D9D9);
        g.fill(sx() + 17, fy + 1, sx() + sw() - 39, fy + 16, 0xFFFFFFFF);
        box.setX(sx() + 21);
        box.setY(fy + 4);
        box.setWidth(sw() - 64);

        boolean hover = inRect(mouseX, mouseY, pickRect);
        g.fill(pickRect[0], pickRect[1] + 2, pickRect[0] + pickRect[2], pickRect[1] + pickRect[3] + 2, 0xFFC38D21);
        g.fill(pickRect[0], pickRect[1], pickRect[0] + pickRect[2], pickRect[1] + pickRect[3],
                hover ? 0xFFFFEE8C : 0xFFFFE352);
        noShadowCentered(g, font, "▼", pickRect[0] + pickRect[2] / 2, pickRect[1] + (pickRect[3] - 8) / 2, 0xFF4A3A0F);
        // The hint is drawn before box.render, and only while the box is empty.
        if (box.getValue().isEmpty()) {
            g.drawString(font, font.plainSubstrByWidth(Component.translatable(hint).getString(), sw() - 68),
                    sx() + 21, fy + 4, 0xFFA8B8B8, false);
        }
        box.render(g, mouseX, mouseY, partialTick);
    }

    private int[] pickIngameRect() {
        return new int[]{sx() + sw() - 35, settingsBoxY(), 17, 17};
    }

    private int[] saveRect() {
        return new int[]{sx() + 30, settingsBoxY() + 20, sw() - 66, 15};
    }

    private int sectionGap() {
        return scale >= 2 ? 8 : 3;
    }

    private int[] gameModeRect(int index) {
        int gap = 3;
        // Three buttons share sw() - 34 with two 3 px gaps. For example, sw() = 184 gives (184 -
        // 34 - 6) / 3 = 48 px each.
        int w = (sw() - 16 - 18 - gap * 2) / 3;
        int left = sx() + 16;
        // Each settings rect is placed from the one above. Changing a height or a gap moves
        // everything below it.
        int top2 = saveRect()[1] + saveRect()[3] + 3 + sectionGap();
        return new int[]{left + index * (w + gap), top2, w, 16};
    }

    private int[] saturationRect() {
        int[] first = gameModeRect(0);
        return new int[]{sx() + 16, first[1] + first[3] + 3, sw() - 34, 15};
    }

    private int[] presetRect() {
        int[] sat = saturationRect();
        int w = (sw() - 34 - 3) / 2;
        return new int[]{sx() + 16, sat[1] + sat[3] + 3 + sectionGap(), w, 15};
    }

    private int[] scale08Rect() {
        int[] preset = presetRect();
        return new int[]{preset[0] + preset[2] + 3, preset[1], preset[2], 15};
    }

    private int[] clearRect() {
        int[] preset = presetRect();
        return new int[]{sx() + 16, preset[1] + preset[3] + 3, sw() - 34, 15};
    }

    private int[] miniRect() {
        int[] clear = clearRect();
        int w = (sw() - 34 - 3) / 2;
        return new int[]{sx() + 16, clear[1] + clear[3] + 3 + sectionGap(), w, 15};
    }

    private int[] grandRect() {
        int[] mini = miniRect();
        return new int[]{mini[0] + mini[2] + 3, mini[1], mini[2], 15};
    }

    private int[] namesRect() {
        int[] mini = miniRect();
        return new int[]{sx() + 16, mini[1] + mini[3] + 3 + sectionGap(), sw() - 34, 15};
    }

    private int[] themeRect() {
        int[] names = namesRect();
        return new int[]{sx() + 16, names[1] + names[3] + 3, sw() - 34, 15};
    }

    private int[] optionsRect() {
        int[] theme = themeRect();
        return new int[]{sx() + 16, theme[1] + theme[3] + 3, sw() - 34, 15};
    }

    private int[] raoullMicroRect() {
        // The options row exists only when DefaultOptions is available, so this row anchors to
        // whichever row is last.
        int[] dessus = DefaultOptions.available() ? optionsRect() : themeRect();
        return new int[]{sx() + 16, dessus[1] + dessus[3] + 3 + sectionGap(), sw() - 34, 15};
    }

    private void drawSection(GuiGraphics g, int y, String titleKey) {
        String label = Component.translatable(titleKey).getString();
        int lw = font.width(label);
        int ly = y + 4;
        g.drawString(font, label, sx() + 16, y, 0xFF336666, false);
        // The divider starts 4 px after the label text and sits 4 px below its top.
        g.fill(sx() + 20 + lw, ly, sx() + sw() - 18, ly + 1, 0x33000000);
    }

    private void drawYellowButton(GuiGraphics g, int[] r, Component text, int mouseX, int mouseY) {
        boolean hover = inRect(mouseX, mouseY, r);
        // The darker fill, 1 px lower, acts as the button's shadow.
        g.fill(r[0], r[1] + 1, r[0] + r[2], r[1] + r[3] + 1, 0xFFC38D21);
        g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], hover ? 0xFFFFEE8C : 0xFFFFE352);
        // The label is cut to 6 px less than the button width.
        noShadowCentered(g, font, Component.literal(font.plainSubstrByWidth(text.getString(), r[2] - 6)),
                r[0] + r[2] / 2, r[1] + (r[3] - 8) / 2, 0xFF4A3A0F);
    }

}
