package fr.zenvozo.rphone.client;
import fr.zenvozo.rphone.net.C2SSetName;
import fr.zenvozo.rphone.net.C2SSetSkin;
import fr.zenvozo.rphone.net.C2SSkinPreset;
import fr.zenvozo.rphone.net.Net;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

public class PhoneScreen extends Screen {

    /** Défilement de la grille des skins. */
    private int skinScroll = 0;
    private int scroll = 0;

    private EditBox ingameBox;

    private int settingsScroll = 0;

    private EditBox groupNameBox;

    private EditBox skinBox;
    /** Champ « nom » du pop-up de nommage. */
    private EditBox skinNameBox;
    /**
     * Null when no naming pop-up is open; otherwise holds the skin waiting for a name.
     */
    private Object skinPending = null;

    /**
     * Ids of the contacts ticked for the new group.
     */
    private final Set<UUID> groupSelection = new HashSet<>();

    private int scale = 2;

    private void renderNewGroup(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.drawString(font, Component.translatable("rphone.group.name"), sx() + 18, cy() + 3, 0xFF336566, false);
        int boxY = cy() + 13;
        g.fill(sx() + 16, boxY, sx() + sw() - 18, boxY + 16, 0xFFD9D9D9);
        g.fill(sx() + 17, boxY + 1, sx() + sw() - 19, boxY + 15, 0xFFFFFFFF);
        groupNameBox.setX(sx() + 21);
        groupNameBox.setY(boxY + 4);
        groupNameBox.setWidth(sw() - 46);
        if (groupNameBox.getValue().isEmpty()) {
            g.drawString(font, Component.translatable("rphone.group.placeholder"), sx() + 21, boxY + 4, 0xFFA8B8B8, false);
        }
        groupNameBox.render(g, mouseX, mouseY, partialTick);

        g.drawString(font, Component.translatable("rphone.group.members"), sx() + 18, boxY + 21, 0xFF336566, false);

        List<ClientPhone.Contact> contacts = ClientPhone.DIRECTORY;
        int listTop = boxY + 33;
        int rowHeight = 16;
        // At least one row is always shown, even when the panel is shorter than a row.
        int visible = Math.max(1, (sy() + sh() - 30 - listTop) / rowHeight);
        // The scroll is clamped so the last page stays full. With 10 contacts and 4 visible rows
        // it ranges from 0 to 6.
        scroll = Mth.clamp(scroll, 0, Math.max(0, contacts.size() - visible));
        for (int i = 0; i < visible && i + scroll < contacts.size(); i++) {
            ClientPhone.Contact contact = contacts.get(i + scroll);
            int[] r = {sx() + 8, listTop + i * rowHeight, sw() - 20, rowHeight - 2};
            boolean hover = inRect(mouseX, mouseY, r);

            boolean selected = groupSelection.contains(contact.id());
            g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], hover ? 0xFFFFF9DC : 0xFFFFFFFF);

            g.fill(r[0] + 3, r[1] + 3, r[0] + 11, r[1] + 11, selected ? 0xFF2D6E78 : 0xFFBFCFCF);
            if (selected) {
                g.fill(r[0] + 5, r[1] + 5, r[0] + 9, r[1] + 9, 0xFFFFE352);
            }

            drawFace(g, contact.id(), r[0] + 15, r[1] + 2, 10);

            g.drawString(font, trim(contact.displayName(), r[2] - 40), r[0] + 29, r[1] + 3, 0xFF2E4A4A, false);
        }

        int[] create = createGroupRect();
        boolean canCreate = !groupSelection.isEmpty();
        boolean hover = inRect(mouseX, mouseY, create);
        // A darker copy 2 px lower gives the button its raised edge; it turns grey while nothing
        // is selected.
        g.fill(create[0], create[1] + 2, create[0] + create[2], create[1] + create[3] + 2,
                canCreate ? 0xFFC38D21 : 0xFF9A9A9A);
        g.fill(create[0], create[1], create[0] + create[2], create[1] + create[3],
                canCreate ? (hover ? 0xFFFFEE8C : 0xFFFFE352) : 0xFFC8C8C8);
        noShadowCentered(g, font,
                Component.translatable("rphone.group.create", groupSelection.size() + 1),
                create[0] + create[2] / 2, create[1] + (create[3] - 8) / 2, 0xFF4A3A0F);
    }


    private int[] createGroupRect() {
        return new int[]{sx() + 20, sy() + sh() - 24, sw() - 46, 18};
    }

    /**
     * Mirrors the row geometry of renderNewGroup (top boxY + 33, 16 px pitch, 14 px high); change
     * both together.
     */
    private int[] groupRowRect(int i) {
        int boxY = cy() + 13;
        return new int[]{sx() + 8, boxY + 33 + i * 16, sw() - 20, 14};
    }

    /** Y du champ de nom, décalé par le défilement des réglages. */
    private int settingsBoxY() {
        // The offset grows with scale, as the face above does. With scale 2 and no scroll the
        // field sits 14 + 10 + 22 = 46 px below cy().
        return cy() + (14 + 5 * scale) + 22 - settingsScroll;
    }

    /** Hauteur totale du contenu défilant de la page des réglages. */
    private int settingsContentHeight() {
        int[] casser = casserRect();
        // settingsScroll is added back so the height is measured from the unscrolled layout.
        return casser[1] + casser[3] + settingsScroll - cy() + 6;
    }

    private int[] casserRect() {
        int[] raoull = raoullMicroRect();
        return new int[]{sx() + 16, raoull[1] + raoull[3] + 3 + sectionGap(), sw() - 34, 15};
    }

    /** Défilement maximal des réglages (0 si tout rentre). */
    private int maxSettingsScroll() {
        // With 300 px of content and ch() = 200, scrolling stops at 100.
        return Math.max(0, settingsContentHeight() - ch());
    }

    private void renderSettings(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        // With scale 2 the face is 28 px square, inside a frame 2 px wider on each side.
        int face = 16 + 6 * scale;
        if (mc.player != null) {
            int fx = sx() + (sw() - face) / 2;
            g.fill(fx - 2, cy() + 4, fx + face + 2, cy() + 8 + face, 0xFF53AFBA);
            drawFace(g, mc.player.getUUID(), fx, cy() + 6, face);
        }
        int boxY = settingsBoxY();
        drawNameField(g, boxY, ingameBox, "rphone.settings.ingame", "rphone.settings.ingame_hint",
                pickIngameRect(), mouseX, mouseY, partialTick);
        drawYellowButton(g, saveRect(), Component.translatable("rphone.settings.save"), mouseX, mouseY);

        // Section titles are drawn only at scale 2 or more, each 9 px above its section's first
        // button.
        boolean titles = scale >= 2;
        if (titles) {
            drawSection(g, gameModeRect(0)[1] - 9, "rphone.settings.sec_mode");
            drawSection(g, presetRect()[1] - 9, "rphone.settings.sec_effects");
            drawSection(g, miniRect()[1] - 9, "rphone.settings.sec_group");
            drawSection(g, namesRect()[1] - 9, "rphone.settings.sec_names");
            drawSection(g, raoullMicroRect()[1] - 9, "rphone.settings.sec_raoull");
        }
        drawModeButton(g, gameModeRect(0), Component.translatable("rphone.settings.survival"), 0xFF56B85F, mouseX, mouseY);
        drawModeButton(g, gameModeRect(1), Component.translatable("rphone.settings.creative"), 0xFF5B8DE0, mouseX, mouseY);
        drawModeButton(g, gameModeRect(2), Component.translatable("rphone.settings.spectator"), 0xFF8A93A6, mouseX, mouseY);
        drawModeButton(g, saturationRect(), Component.translatable("rphone.settings.saturation"), 0xFFE08A3A, mouseX, mouseY);
        drawModeButton(g, presetRect(), Component.translatable("rphone.settings.preset"), 0xFFD65B9E, mouseX, mouseY);
        drawModeButton(g, scale08Rect(), Component.translatable("rphone.settings.scale08"), 0xFF8A6FD6, mouseX, mouseY);
        drawModeButton(g, clearRect(), Component.translatable("rphone.settings.clear"), 0xFF7A8894, mouseX, mouseY);
        drawModeButton(g, miniRect(), Component.translatable("rphone.settings.mini"), 0xFFB05BD6, mouseX, mouseY);
        drawModeButton(g, grandRect(), Component.translatable("rphone.settings.grand"), 0xFF5BB1D6, mouseX, mouseY);
        drawYellowButton(g, namesRect(), Component.translatable("rphone.settings.names"), mouseX, mouseY);
        drawYellowButton(g, themeRect(), Component.translatable("rphone.settings.skin"), mouseX, mouseY);
        // The options button is drawn only when DefaultOptions reports it is available.
        if (DefaultOptions.available()) {
            drawYellowButton(g, optionsRect(), Component.translatable("rphone.settings.options"), mouseX, mouseY);
        }
        drawYellowButton(g, raoullMicroRect(), Component.translatable("rphone.settings.raoull_micro"), mouseX, mouseY);
        if (titles) {
            drawSection(g, casserRect()[1] - 9, "rphone.settings.sec_ecran");
        }
        drawYellowButton(g, casserRect(), Component.translatable(
                ClientPhone.cracked ? "rphone.settings.reparer" : "rphone.settings.casser"), mouseX, mouseY);
        int[] help = helpRect();
        boolean helpHover = inRect(mouseX, mouseY, help);
        g.fill(help[0], help[1], help[0] + help[2], help[1] + help[3], helpHover ? 0xFF53AFBA : 0x55336566);
        noShadowCentered(g, font, "?", help[0] + help[2] / 2, help[1] + 2, 0xFFFFFFFF);
        int[] pen = pencilRect();
        boolean penHover = inRect(mouseX, mouseY, pen);
        g.fill(pen[0], pen[1], pen[0] + pen[2], pen[1] + pen[3], penHover ? 0xFF53AFBA : 0x55336566);
        drawPencil(g, pen[0] + 2, pen[1] + 2, 0xFFFFFFFF);
    }

    private int[] pencilRect() {
        return new int[]{sx() + sw() - 17, sy() + sh() - 16, 11, 11};
    }

    private void drawPencil(GuiGraphics g, int x, int y, int color) {
        int dark = darker(color);
        for (int i = 0; i < 7; i++) {
            // Seven 3×3 blocks step down and left to form the body; the first two use the darker
            // shade.
            g.fill(x + 8 - i, y + 1 + i, x + 11 - i, y + 4 + i, i < 2 ? dark : color);
        }
        g.fill(x + 2, y + 8, x + 4, y + 10, color);
        g.fill(x + 1, y + 9, x + 3, y + 11, dark);
        g.fill(x + 1, y + 10, x + 2, y + 11, 0xFF2A2F3C);
    }

    private static int darker(int argb) {
        // Each channel is scaled by 0.6 and alpha is kept: 0xFFFFFFFF becomes 0xFF999999, since
        // 255 × 0.6 = 153.
        int r = (int) (((argb >> 16) & 0xFF) * 0.6f);
        int g2 = (int) (((argb >> 8) & 0xFF) * 0.6f);
        int b = (int) ((argb & 0xFF) * 0.6f);
        return (argb & 0xFF000000) | (r << 16) | (g2 << 8) | b;
    }

    private void renderSkin(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = sx(), w = sw();
        int top = cy() + 6;

        g.fill(x + 12, top, x + w - 36, top + 18, 0xFFD9D9D9);
        g.fill(x + 13, top + 1, x + w - 37, top + 17, 0xFFFFFFFF);
        skinBox.setX(x + 17);
        skinBox.setY(top + 5);
        skinBox.setWidth(w - 58);
        skinBox.render(g, mouseX, mouseY, partialTick);
        if (skinBox.getValue().isEmpty()) {
            g.drawString(font, Component.translatable("rphone.skin.hint"), x + 17, top + 5, 0xFF9AA2A6, false);
        }

        int[] go = skinGoRect();
        boolean goHover = inRect(mouseX, mouseY, go);
        g.fill(go[0], go[1], go[0] + go[2], go[1] + go[3], goHover ? 0xFF53AFBA : 0xFF2D6E78);
        noShadowCentered(g, font, Component.literal(">"), go[0] + go[2] / 2, go[1] + 5, 0xFFFFFFFF);

        drawModeButton(g, skinMineRect(), Component.translatable("rphone.skin.mine"), 0xFF7A8894, mouseX, mouseY);

        int listTop = skinListTop();
        int listBottom = cy() + ch() - 4;
        // Preset and result cards are clipped to the list area; the pop-up below is drawn after
        // disableScissor so it is never clipped.
        scissorZ(g, x, listTop, x + w, listBottom);

        List<Map.Entry<String, String>> presets = new ArrayList<>(ClientPhone.SKIN_PRESETS.entrySet());
        // Starts at listTop minus the scroll, so with no presets the results begin directly at the
        // list top.
        int presetBottom = listTop - skinScroll;
        {
            if (!presets.isEmpty()) {
                boldText(g, "NOS SKINS", x + 12, listTop + 2 - skinScroll, 0xFF2D6E78);
                for (int i = 0; i < presets.size(); i++) {
                    int[] r = skinPresetRect(i, listTop);
                    // Skips cards lying wholly above or below the visible band; partly visible
                    // ones are still drawn and clipped.
                    if (r[1] + r[3] < listTop || r[1] > listBottom) {
                        continue;
                    }
                    // Hover also needs the mouse inside the band, so the clipped-off part of a
                    // card never lights up.
                    boolean hover = inRect(mouseX, mouseY, r)
                            && mouseY >= listTop && mouseY <= listBottom;
                    g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], hover ? 0xFFDCEEDC : 0xFFEAF4EA);
                    ResourceLocation tex =
                            ShopImages.get(presets.get(i).getValue());
                    int px = r[0] + (r[2] - 32) / 2;
                    if (tex != null) {
                        drawFullSkin(g, tex, px, r[1] + 3, 2);
                    } else {
                        g.fill(px + 4, r[1] + 3, px + 28, r[1] + 67, 0xFFDDDDDD);
                    }
                    String name = font.plainSubstrByWidth(presets.get(i).getKey(), r[2] - 12);
                    noShadowCentered(g, font, Component.literal(name),
                            r[0] + r[2] / 2, r[1] + 69, 0xFF2E4A4A);
                    if (hover) {
                        noShadowCentered(g, font, Component.literal("\u2716"), r[0] + r[2] - 6, r[1] + 2, 0xFFE0245E);
                    }
                }
                // Rows round up over 3 columns: 4 presets give 2 rows, so the RECHERCHE heading
                // sits 14 + 2×82 = 178 px below listTop before scrolling.
                int rows = (presets.size() + 2) / 3;
                presetBottom = listTop + 14 + rows * 82 - skinScroll;
                boldText(g, "RECHERCHE", x + 12, presetBottom + 2, 0xFF2D6E78);
                presetBottom += 12;
            }
        }

        {
            // The scroll is added back because skinCardRect subtracts skinScroll itself; keeping
            // it here would subtract it twice.
            int resultsTop = presetBottom + skinScroll;
            if (SkinSearch.searching) {
                noShadowCentered(g, font, Component.translatable("rphone.skin.searching"),
                        x + w / 2, resultsTop - skinScroll + 18, 0xFF8A8A8A);
            } else if (SkinSearch.results.isEmpty()) {
                // "empty" and "network" select their own messages; any other error, or none, shows
                // the usage text.
                String key = "empty".equals(SkinSearch.error)
                        ? "rphone.skin.none"
                        : "network".equals(SkinSearch.error)
                        ? "rphone.skin.error" : "rphone.skin.explain";
                int ty = resultsTop - skinScroll + 8;
                for (FormattedCharSequence line : font.split(Component.translatable(key), w - 28)) {
                    g.drawString(font, line, x + 14, ty, 0xFF2E4A4A, false);
                    ty += 10;
                }
            } else {
                List<SkinSearch.Result> list = SkinSearch.results;
                for (int i = 0; i < list.size(); i++) {
                    int[] r = skinCardRect(i, resultsTop);

                    if (r[1] + r[3] < listTop || r[1] > listBottom) {
                        continue;
                    }
                    boolean hover = inRect(mouseX, mouseY, r)
                            && mouseY >= listTop && mouseY <= listBottom;
                    g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3],
                            hover ? 0xFFDDEBEE : 0xFFEFF4F5);
                    ResourceLocation tex =
                            ShopImages.get(list.get(i).textureUrl());
                    int px = r[0] + (r[2] - 32) / 2;
                    if (tex != null) {
                        drawFullSkin(g, tex, px, r[1] + 3, 2);
                    } else {
                        g.fill(px + 4, r[1] + 3, px + 28, r[1] + 67, 0xFFDDDDDD);
                    }
                    String name = font.plainSubstrByWidth(list.get(i).name(), r[2] - 6);
                    noShadowCentered(g, font, Component.literal(name), r[0] + r[2] / 2, r[1] + 69, 0xFF2E4A4A);
                }
            }
        }

        g.disableScissor();
        if (skinPending != null) {
            // A translucent veil over the whole content area marks the naming pop-up as modal.
            g.fill(x, cy(), x + w, cy() + ch(), 0x88000000);
            int[] m = skinModalRect();
            g.fill(m[0], m[1], m[0] + m[2], m[1] + m[3], 0xFFFFFFFF);
            g.fill(m[0], m[1], m[0] + m[2], m[1] + 1, 0xFF53AFBA);
            noShadowCentered(g, font, Component.translatable("rphone.skin.name_title"),
                    m[0] + m[2] / 2, m[1] + 6, 0xFF2E4A4A);
            g.fill(m[0] + 8, m[1] + 20, m[0] + m[2] - 8, m[1] + 38, 0xFFD9D9D9);
            g.fill(m[0] + 9, m[1] + 21, m[0] + m[2] - 9, m[1] + 37, 0xFFFFFFFF);
            skinNameBox.setX(m[0] + 13);
            skinNameBox.setY(m[1] + 25);
            skinNameBox.setWidth(m[2] - 26);
            skinNameBox.render(g, mouseX, mouseY, partialTick);
            if (skinNameBox.getValue().isEmpty()) {
                g.drawString(font, Component.translatable("rphone.skin.name_hint"),
                        m[0] + 13, m[1] + 25, 0xFF9AA2A6, false);
            }
            drawYellowButton(g, skinModalOkRect(), Component.translatable("rphone.skin.name_ok"), mouseX, mouseY);
            drawModeButton(g, skinModalCancelRect(), Component.translatable("rphone.skin.name_cancel"),
                    0xFF7A8894, mouseX, mouseY);
        }
    }

    private void launchSkinSearch() {
        String raw = skinBox.getValue().trim();
        String exact = null;
        // Takes a 1–16 character pseudo from a namemc profile or search link. "@name" is a second
        // shortcut; anything else goes to a free-text search.
        Matcher namemc = Pattern
                .compile("namemc\\.com/(?:profile|search\\?q=)?/?([A-Za-z0-9_]{1,16})")
                .matcher(raw);
        if (namemc.find()) {
            exact = namemc.group(1);
        } else if (raw.startsWith("@")) {
            exact = raw.substring(1).trim();
        }
        // Checked again because the "@" branch accepts any text. "@ab cd" fails here and falls
        // through to a normal search of the raw text.
        if (exact != null && exact.matches("[A-Za-z0-9_]{1,16}")) {
            // An exact pseudo is sent straight away, skipping both the result grid and the naming
            // pop-up.
            Net.toServer(
                    new C2SSetSkin(exact, false));
            ClientPhone.telSkinActive = true;
            ClientPhone.lastSkinChangeMs = System.currentTimeMillis();
            nametagForSkin(exact);
            showToast("rphone.skin.sent");
            return;
        }
        SkinSearch.search(raw);
    }

    /** Dessine le skin entier vu de face (texture 64×64), calque compris. */
    private void drawFullSkin(GuiGraphics g, ResourceLocation tex,
                              int x, int y, int s) {
        // Each row is {dx, dy, w, h, baseU, baseV, overlayU, overlayV} on the 64×64 texture; dx,
        // dy, w and h are multiplied by s. The figure spans 16×32 texture pixels, so with s = 2 it
        // is 32×64, which matches the 32-wide centring and the 64-high grey fallback used by the
        // cards.
        int[][] parts = {
                {4, 0, 8, 8, 8, 8, 40, 8}, {4, 8, 8, 12, 20, 20, 20, 36}, {0, 8, 4, 12, 44, 20, 44, 36},
                {12, 8, 4, 12, 36, 52, 52, 52}, {4, 20, 4, 12, 4, 20, 4, 36}, {8, 20, 4, 12, 20, 52, 4, 52}
        };
        // The base layer is drawn first and the second layer on top; swapping the two blits would
        // hide the overlay.
        for (int[] p : parts) {
            g.blit(tex, x + p[0] * s, y + p[1] * s, p[2] * s, p[3] * s,
                    p[4], p[5], p[2], p[3], 64, 64);
            g.blit(tex, x + p[0] * s, y + p[1] * s, p[2] * s, p[3] * s,
                    p[6], p[7], p[2], p[3], 64, 64);
        }
    }

    /**
     * Demande un nom pour le skin avant de valider : si un skin est déjà actif, son
     * nom s'affiche directement (pas besoin de le retaper).
     */
    private void askSkinName(Object skin, String suggestion) {
        skinPending = skin;
        // The last applied skin name takes priority over the suggestion; a null suggestion counts
        // as empty.
        String base = !ClientPhone.lastSkinName.isEmpty()
                ? ClientPhone.lastSkinName
                : (suggestion == null ? "" : suggestion.trim());
        if (!base.isEmpty()) {
            // Only the first character is upper-cased, with Locale.ROOT so the result does not
            // depend on the player's language.
            base = base.substring(0, 1).toUpperCase(Locale.ROOT) + base.substring(1);
        }
        skinNameBox.setValue(base);
        updateWidgets();
    }

    /** Applique le skin en attente, avec le nom tapé (vide = prénom inchangé). */
    private void confirmSkinPending() {
        String name = skinNameBox.getValue().trim();
        if (skinPending == null) {
            return;
        }
        ClientPhone.telSkinActive = true;
        ClientPhone.lastSkinChangeMs = System.currentTimeMillis();
        // skinPending is either a search result, sent with its value and signature once resolved,
        // or a preset name. Other types only set the flags.
        if (skinPending instanceof SkinSearch.Result r) {
            SkinSearch.resolve(r,
                    (value, signature) -> Net.toServer(
                            new C2SSetSkin(value, signature)));
        } else if (skinPending instanceof String preset) {
            Net.toServer(
                    new C2SSkinPreset(1, preset));
        }
        // An empty name leaves both the phone name and lastSkinName unchanged.
        if (!name.isEmpty()) {
            nametagForSkin(name);
            ClientPhone.lastSkinName = name;
        }
        // Clearing skinPending closes the pop-up and blocks a second apply.
        skinPending = null;
        showToast("rphone.skin.applied");
        updateWidgets();
    }

    private void cancelSkinPending() {
        skinPending = null;
        updateWidgets();
    }

    private int[] skinModalRect() {
        return new int[]{sx() + 14, cy() + ch() / 2 - 34, sw() - 28, 68};
    }

    private int[] skinModalOkRect() {
        int[] m = skinModalRect();
        return new int[]{m[0] + 8, m[1] + 46, (m[2] - 24) / 2, 15};
    }

    private int[] skinModalCancelRect() {
        int[] m = skinModalRect();
        return new int[]{m[0] + 16 + (m[2] - 24) / 2, m[1] + 46, (m[2] - 24) / 2, 15};
    }

    /** Donne au prénom téléphone le nom du skin choisi. */
    private void nametagForSkin(String label) {
        // Mémorise le vrai prénom une seule fois, avant le premier skin.
        if (ClientPhone.nametagBeforeSkin == null) {
            String current = ingameBox.getValue().trim();
            ClientPhone.nametagBeforeSkin = current;
        }
        Net.toServer(
                new C2SSetName(label, 1));
    }

    /** Remet le vrai prénom téléphone (ou le pseudo du joueur à défaut). */
    private void restoreNametag() {
        String back = ClientPhone.nametagBeforeSkin;
        // A missing or empty saved name falls back to the player's profile name. If that is also
        // unavailable, no packet is sent, yet the state below is still cleared.
        if (back == null || back.isEmpty()) {
            Minecraft mc = Minecraft.getInstance();
            back = mc.player == null ? "" : mc.player.getGameProfile().getName();
        }
        if (!back.isEmpty()) {
            Net.toServer(
                    new C2SSetName(back, 1));
        }
        ClientPhone.nametagBeforeSkin = null;
        ClientPhone.lastSkinName = "";
    }


    /** Largeur d'une cellule de la grille : 3 colonnes se partageant la largeur. */
    private int skinCellW() {
        // Three columns with two 3 px gaps. With sw() = 130 each cell is (130 − 22) / 3 = 36 px
        // wide.
        return (sw() - 22) / 3;
    }

    /** Carte de skin dans la grille 3×N, en coordonnées d'écran. */
    private int[] skinCardRect(int index, int listTop) {
        int cell = skinCellW();
        // Cards are 78 px high on an 82 px pitch, leaving a 4 px gap between rows.
        return new int[]{sx() + 12 + (index % 3) * (cell + 3),
                listTop + 2 + (index / 3) * 82 - skinScroll,
                cell, 78};
    }

    private int[] skinGoRect() {
        return new int[]{sx() + sw() - 32, cy() + 6, 20, 18};
    }
    private int[] skinMineRect() {
        return new int[]{sx() + 30, cy() + 28, sw() - 66, 15};
    }

    /** Carte d'un skin préréglé (même forme que les cartes de recherche). */
    private int[] skinPresetRect(int index, int listTop) {
        int cell = skinCellW();
        // Same grid as skinCardRect, 12 px lower to leave room for the NOS SKINS heading.
        return new int[]{sx() + 12 + (index % 3) * (cell + 3),
                listTop + 14 + (index / 3) * 82 - skinScroll, cell, 78};
    }

    private int skinListTop() {
        return cy() + 47;
    }

    /** Profil d'un contact. */
    private String[] loveProfile(UUID id) {
        return ClientPhone.loveProfile(id);
    }

    private String loveNameOf(UUID id) {
        return ClientPhone.loveNameOf(id);
    }

    private void drawFace(GuiGraphics g, UUID id, int x, int y, int size) {
        drawHead(g, ClientPhone.headOf(id), id, x, y, size);
    }

    private void drawHead(GuiGraphics g, String headPseudo, UUID fallback, int x, int y, int size) {
        // A null or blank pseudo skips the head cache and goes straight to the fallbacks.
        ResourceLocation tex = headPseudo == null || headPseudo.isBlank()
                ? null : HeadCache.skinOf(headPseudo);
        if (tex != null) {
            // Front of the head, then its overlay layer, from the standard 64×64 skin layout.
            g.blit(tex, x, y, size, size, 8.0F, 8.0F, 8, 8, 64, 64);
            g.blit(tex, x, y, size, size, 40.0F, 8.0F, 8, 8, 64, 64);
        } else if (fallback != null) {
            PlayerFaceRenderer.draw(
                    g, ClientPhone.skinOf(fallback), x, y, size);
        } else {
            g.fill(x, y, x + size, y + size, 0xFFDDDDDD);
        }
    }

    private List<ClientPhone.Contact> loveProfiles() {
        List<ClientPhone.Contact> list = new ArrayList<>();
        UUID self = ClientPhone.selfId();
        for (ClientPhone.Contact contact : ClientPhone.DIRECTORY) {
            // Leaves out the player's own entry. A null selfId matches nobody, so every contact is
            // kept.
            if (!contact.id().equals(self)) {
                list.add(contact);
            }
        }
        return list;
    }
}
