package fr.zenvozo.rphone.client;
import fr.zenvozo.rphone.net.C2SSendMessage;
import fr.zenvozo.rphone.net.Net;
import fr.zenvozo.rphone.net.S2CConversation;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

public class PhoneScreen extends Screen {

    private static final ResourceLocation TEX_SEND = gui("btn_send");
    private static final ResourceLocation TEX_SEND_H = gui("btn_send_h");
    private static final ResourceLocation ICON_MESSAGES = gui("icon_messages");
    private static final ResourceLocation ICON_PHOTO = gui("icon_photo");

    // ---- États de la vue ----

    private String conversationKey = null;
    private int scroll = 0;
    private EditBox messageBox;
    private final GalleryApp gallery = new GalleryApp();

    /** Message hovered under the cursor (-1 = none) and the zone of its delete button. */
    private long hoveredMessageId = -1;
    private int[] deleteRect = null;

    /** ID of the shown image view (0 = no shown view). */
    private long viewedImageId = 0;
    /** Zones and ids of image bubbles drawn in the last conversation render. */
    private final List<int[]> imageHitboxes = new ArrayList<>();
    private final List<Long> imageHitIds = new ArrayList<>();
    private int scale = 2;

    // ---- Calls ----

    private void renderCallContacts(GuiGraphics g, int mouseX, int mouseY) {
        List<ClientPhone.RpProfile> contacts = ClientPhone.listedProfiles();
        if (contacts.isEmpty()) {
            noShadowCentered(g, font, Component.translatable("rphone.contacts.empty"), sx() + sw() / 2, cy() + ch() / 2,
                    0xFF6E8A8C);
            return;
        }
        // Integer division counts only fully fitting rows.
        int visible = ch() / rowH();
        // Scroll is shared with the conversation view, so it is clamped here. Example: 10 contacts
        // and 6 visible rows allow 0..4.
        scroll = Mth.clamp(scroll, 0, Math.max(0, contacts.size() - visible));
        for (int i = 0; i < visible && i + scroll < contacts.size(); i++) {
            ClientPhone.RpProfile contact = contacts.get(i + scroll);
            int[] r = callRowRect(i);
            boolean hover = inRect(mouseX, mouseY, r);
            g.fill(r[0], r[1] + 1, r[0] + r[2], r[1] + r[3] + 1, 0x30000000); // carte flottante, ombre
            g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], hover ? 0xFFFFF9DC : 0xFFFFFFFF);
            g.fill(r[0], r[1], r[0] + 2, r[1] + r[3], hover ? 0xFFC38D21 : 0xFF53AFBA); // accent latéral
            // With scale 2 the head is 16 px.
            int face = 8 + 4 * scale;
            drawProfileHead(g, contact, r[0] + 6, r[1] + (r[3] - face) / 2, face);
            // Contact name
            g.drawString(font, trim(contact.name(), r[2] - face - 62), r[0] + 10 + face, r[1] + (r[3] - 8) / 2,
                    contact.online() ? 0xFF2E4A4A : 0xFF6E8A8C);
            // "Messages" button
            int[] mr = callMsgRect(i);
            boolean mh = inRect(mouseX, mouseY, mr);
            roundButton(g, mr, mh ? 0xFF5FA8E8 : 0xFF4A8CD0, 0xFF2B5A8C);
            g.blit(ICON_MESSAGES, mr[0] + 2, mr[1] + 2, mr[2] - 4, mr[3] - 4, 0f, 0f, 56, 56, 56, 56);
            // Call button
            int[] cr = callBtnRect(i);
            boolean chh = inRect(mouseX, mouseY, cr);
            // Offline contacts are grey whatever the hover.
            roundButton(g, cr, contact.online() ? chh ? 0xFF6FCE78 : 0xFF56B85F : 0xFF9AA5A8, 0xFF2E7D3A);
            Icons.drawShaded(g, """
                    ........................
                    ....#####...............
                    ...##oos##..............
                    ..##oooos##.............
                    .##oooooss#.............
                    .#oooooss##.............
                    .#ooooss##..............
                    .#oooos##...............
                    .#oooos#................
                    .#oooos##...............
                    .#soooos##..............
                    .##soooos##.............
                    ..##soooos##.....###....
                    ...##ooooos##...##s##...
                    ....#sooooos##.##oos##..
                    ....##sooooos###oooos#..
                    .....##soooooooooooos#..
                    ......##ssoooooooooss#..
                    .......###soooooooss##..
                    .........##soooooss##...
                    ..........##ssssss##....
                    ...........########.....
                    ........................
                    ........................""", cr[0] + 1, cr[1] + 1, 0xFFFFFFFF, cr[2] - 2);
        }
    }

    private int[] callRowRect(int i) {
        // The 3 px cut from the height leaves a gap between rows. The shadow is drawn 1 px lower
        // into it.
        return new int[]{sx() + 3, cy() + i * rowH(), sw() - 8, rowH() - 3};
    }

    private int[] callMsgRect(int i) {
        int[] r = callRowRect(i);
        int[] b = {20, 20}; // boutons carrés
        // A 20x20 button centered vertically, 48 px from the row's right edge. That leaves 4 px
        // before the call button.
        return new int[]{r[0] + r[2] - 48, r[1] + (r[3] - b[1]) / 2, b[0], b[1]};
    }

    private int[] callBtnRect(int i) {
        int[] r = callRowRect(i);
        int[] b = {20, 20};
        return new int[]{r[0] + r[2] - 24, r[1] + (r[3] - b[1]) / 2, b[0], b[1]};
    }

    private String trim(String text, int width) {
        if (font.width(text) <= width)
            return text;
        // At least 8 px of text is kept, and 6 px is left for the "..".
        return font.plainSubstrByWidth(text, Math.max(8, width - 6)) + "..";
    }

    // ---- Conversation de messagerie ----

    private void renderConversation(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (conversationKey == null) return;
        // Hit zones are rebuilt on every render, so clicks use the layout of the last frame drawn.
        // deleteRect null means no own message is hovered.
        deleteRect = null;
        hoveredMessageId = -1;
        imageHitboxes.clear();
        imageHitIds.clear();
        int inputH = inputHeight();
        int inputY = sy() + sh() - inputH - 4;
        int areaTop = cy();
        int areaBottom = inputY - 4;
        boolean group = ClientPhone.isGroup(conversationKey);
        List<S2CConversation.Line> lines = ClientPhone.CONVERSATIONS.get(conversationKey);

        if (lines == null || lines.isEmpty()) {
            noShadowCentered(g, font, Component.translatable("rphone.msg.empty"), sx() + sw() / 2,
                    (areaTop + areaBottom) / 2, 0xFF6E8A8C);
        } else {
            UUID self = ClientPhone.selfId();
            // Groups lose 15 px of width to fit the 12 px avatar plus its 3 px gap.
            int bubbleMax = sw() - 44 - (group ? 15 : 0);
            scissorZ(g, sx(), areaTop, sx() + sw(), areaBottom);
            int y = areaBottom;
            int skipped = 0;
            // Messages are laid out bottom-up, from the newest (last index) toward older ones. The
            // loop ends once the running y reaches the top of the area.
            for (int i = lines.size() - 1; i >= 0 && y > areaTop; i--) {
                // Scroll here counts whole messages hidden from the newest end, not pixels. At 0
                // the latest message sits at the bottom.
                if (skipped < scroll) {
                    skipped++;
                    continue;
                }
                S2CConversation.Line line = lines.get(i);
                boolean mine = line.from().equals(self);
                boolean showAuthor = group && !mine;
                List<FormattedCharSequence> wrapped = line.isImage()
                        ? List.of()
                        : font.split(Component.literal(line.text()), bubbleMax - 10);
                // Geometry of the image (bubble image) if image
                int imgW = 0, imgH = 0;
                ImageCache.Entry entry = null;
                if (line.isImage()) {
                    entry = ImageCache.get(line.imageId());
                    // The -8 matches the 8 px card padding added to bubbleW, so an image card
                    // never exceeds bubbleMax.
                    int maxW = bubbleMax - 8;
                    int maxH = 110;
                    if (entry != null) {
                        // Min of the two ratios fits the image inside maxW x maxH and keeps its
                        // aspect. Example: 200x100 with maxW 100 and maxH 110 gives min(0.5, 1.1)
                        // = 0.5, so 100x50. Math.max(1, ...) avoids dividing by a zero size.
                        float ratio = Math.min((float) maxW / Math.max(1, entry.width()),
                                (float) maxH / Math.max(1, entry.height()));
                        imgW = Math.max(1, Math.round(entry.width() * ratio));
                        imgH = Math.max(1, Math.round(entry.height() * ratio));
                    } else {
                        imgW = maxW;
                        imgH = 60; // placeholder while the image loads
                    }
                }
                // Image card height is image + 8 padding + 10; wrapped is empty for images. Text
                // is 10 px per line + 7. A group author adds 9. Example: 2 text lines, no author
                // gives 27.
                int bubbleH = line.isImage()
                        ? imgH + 8 + 10 + wrapped.size() * 10 + (showAuthor ? 9 : 0)
                        : wrapped.size() * 10 + 7 + (showAuthor ? 9 : 0);
                int bubbleW = 0;
                for (FormattedCharSequence seq : wrapped) bubbleW = Math.max(bubbleW, font.width(seq));
                if (showAuthor) bubbleW = Math.max(bubbleW, font.width(ClientPhone.displayNameOf(line.from())));
                if (line.isImage()) bubbleW = Math.max(bubbleW, imgW);
                // Text is drawn at bx + 5, so 10 gives 5 px on each side.
                bubbleW += line.isImage() ? 8 : 10;

                // Time divider if more than 5 minutes passed since the previous message
                boolean separator = i == 0 || line.time() - lines.get(i - 1).time() > 300_000L;

                y -= bubbleH + 5;
                // Stop once a bubble lies fully above the area. A partly visible one is still
                // drawn and is cut by the scissor.
                if (y + bubbleH < areaTop) break;
                // Group: interlocutor's avatar at left of the bubble
                int faceSize = showAuthor ? 12 : 0;
                // Own bubbles sit 10 px from the right edge. Others sit 10 px from the left, after
                // the avatar in groups.
                int bx = mine ? sx() + sw() - 10 - bubbleW : sx() + 10 + (showAuthor ? faceSize + 3 : 0);
                if (showAuthor) drawFace(g, line.from(), sx() + 8, y + 1, faceSize);
                // Bubble (shadow + tail on the sender's side)
                if (line.isImage()) {
                    // Photo placed in a white card.
                    g.fill(bx + 1, y + 2, bx + bubbleW + 1, y + bubbleH + 2, 0x38000000);
                    g.fill(bx, y, bx + bubbleW, y + bubbleH, 0xFFDDE3E6);
                    g.fill(bx + 1, y + 1, bx + bubbleW - 1, y + bubbleH - 1, 0xFFFFFFFF);
                } else {
                    g.fill(bx, y + 2, bx + bubbleW, y + bubbleH + 2, mine ? 0xFFC38D21 : 0x40000000); // ombre dure
                    g.fill(bx, y, bx + bubbleW, y + bubbleH, mine ? 0xFFFFE352 : 0xFFFFFFFF);
                    if (mine) g.fill(bx + bubbleW - 5, y + bubbleH, bx + bubbleW, y + bubbleH + 3, 0xFFC38D21);
                    else g.fill(bx, y + bubbleH, bx + 5, y + bubbleH + 3, 0x50000000);
                }
                int ty = y + 4;
                if (showAuthor) {
                    g.drawString(font, ClientPhone.displayNameOf(line.from()), bx + 5, ty, 0xFF2D6E78, false);
                    ty += 9;
                }
                if (line.isImage()) {
                    int ix = bx + (bubbleW - imgW) / 2;
                    // Thin 1px grey border.
                    g.fill(ix - 1, ty - 1, ix + imgW + 1, ty + imgH + 1, 0xFFC9D2D6);
                    // A hitbox is only added once the image is loaded. A click on the loading
                    // placeholder opens nothing.
                    if (entry != null) {
                        g.blit(entry.texture(), ix, ty, imgW, imgH, 0f, 0f, entry.width(), entry.height(),
                                entry.width(), entry.height());
                        // Clickable zone over the image.
                        imageHitboxes.add(new int[]{ix, ty, imgW, imgH});
                        imageHitIds.add(line.imageId());
                    } else {
                        g.fill(ix, ty, ix + imgW, ty + imgH, 0xFF10151B);
                        noShadowCentered(g, font, Component.translatable("rphone.msg.loading"), ix + imgW / 2, ty + imgH / 2 - 4,
                                0xFFFFFFFF);
                    }
                    ty += imgH + 4;
                }
                for (FormattedCharSequence seq : wrapped) {
                    g.drawString(font, seq, bx + 5, ty, 0xFF2E4A4A, false);
                    ty += 10;
                }
                // Delete cross on my hovered messages
                if (mine) {
                    int[] del = {bx - 12, y + 1, 10, 10};
                    // The hover zone reaches 14 px left of the bubble, so the pointer can move
                    // onto the cross at bx - 12 without losing hover.
                    boolean overBubble = mouseX >= bx - 14 && mouseX < bx + bubbleW
                            && mouseY >= y && mouseY < y + bubbleH;
                    if (overBubble) {
                        boolean overDel = inRect(mouseX, mouseY, del);
                        g.fill(del[0], del[1], del[0] + del[2], del[1] + del[3],
                                overDel ? 0xFFD9544E : 0x80D9544E);
                        noShadowCentered(g, font, "×", del[0] + del[2] / 2, del[1] + 1, 0xFFFFFFFF);
                        // Only one delete target is kept: the last hovered own message met in this
                        // frame.
                        deleteRect = del;
                        hoveredMessageId = line.id();
                    }
                }
                if (separator) {
                    // The time divider takes 13 px above the bubble. Lowering y here makes the
                    // next older message stack above the divider.
                    y -= 13;
                    // The time is formatted in the JVM default time zone.
                    String when = new SimpleDateFormat("HH:mm").format(new Date(line.time()));
                    int tw = font.width(when) + 8;
                    int tx0 = sx() + (sw() - tw) / 2;
                    g.fill(tx0, y + 1, tx0 + tw, y + 11, 0x22000000);
                    noShadowCentered(g, font, when, sx() + sw() / 2, y + 2, 0xFF6E8A8C);
                }
            }
            g.disableScissor();
        }

        // ---- Composer ----
        int[] call = callRect();
        int[] photo = photoRect();
        int[] send = sendRect();
        // The same condition decides the photo button position in photoRect(). Both must stay in
        // step, or the call button overlaps the photo button.
        boolean solo = !group && ClientPhone.peerOfKey(conversationKey) != null;
        // Whitespace-only input counts as empty, so the thumb shows. The hint below checks the raw
        // value, so it hides as soon as any space is typed.
        boolean empty = messageBox.getValue().trim().isEmpty();
        int fieldLeft = photo[0] + photo[2] + 4;
        int fieldRight = send[0] - 4;
        g.fill(fieldLeft, inputY, fieldRight, inputY + inputH, 0xFFB9CCCE);
        g.fill(fieldLeft + 1, inputY + 1, fieldRight - 1, inputY + inputH - 1, 0xFFFFFFFF);
        // The box is placed every frame because the field edges depend on the photo and send
        // buttons.
        messageBox.setX(fieldLeft + 5);
        messageBox.setY(inputY + (inputH - 8) / 2);
        messageBox.setWidth(Math.max(10, fieldRight - fieldLeft - 10));
        if (messageBox.getValue().isEmpty())
            g.drawString(font, Component.translatable("rphone.msg.hint"), fieldLeft + 5, inputY + (inputH - 8) / 2, 0xFFA8B8B8, false);
        messageBox.render(g, mouseX, mouseY, partialTick);
        // Call button: only in a 1-to-1 conversation (no group = no call)
        if (solo) {
            boolean ch = inRect(mouseX, mouseY, call);
            roundButton(g, call, ch ? 0xFF6FCE78 : 0xFF56B85F, 0xFF2E7D3A);
            drawHandset(g, call[0] + call[2] / 2, call[1] + call[3] / 2, 0xFFFFFFFF);
        }
        // Image button (open gallery) for sending a photo
        boolean photoHover = inRect(mouseX, mouseY, photo);
        roundButton(g, photo, photoHover ? 0xFF5FA8E8 : 0xFF4A8CD0, 0xFF2B5A8C);
        g.blit(ICON_PHOTO, photo[0] + 3, photo[1] + 3, photo[2] - 6, photo[3] - 6, 0f, 0f, 56, 56, 56, 56);
        boolean hover = inRect(mouseX, mouseY, send);
        if (empty) {
            roundButton(g, send, hover ? 0xFFFFEE8C : 0xFFFFE352, 0xFFC38D21);
            drawThumb(g, send[0] + send[2] / 2, send[1] + send[3] / 2, 0xFF4A3A0F); // thumb up
        } else {
            roundButton(g, send, hover ? 0xFF6FC3CE : 0xFF53AFBA, 0xFF2D6E78);
            g.blit(hover ? TEX_SEND_H : TEX_SEND, send[0] + 3, send[1] + 3, send[2] - 6, send[3] - 6, 0f, 0f, 14, 14, 14, 14);
        }
    }

    /** Button with liquid/convex look: borders and smooth corners + top highlight. */
    private void roundButton(GuiGraphics g, int[] r, int fill, int shade) {
        // Two crossed shade fills leave the four corner pixels empty, giving rounded corners.
        int x = r[0], y = r[1], w = r[2], h = r[3];
        g.fill(x + 1, y, x + w - 1, y + h, shade);
        g.fill(x, y + 1, x + w, y + h - 1, shade);
        // The fill stops 3 px short of the bottom, so the shade shows as a thicker lower edge.
        g.fill(x + 1, y + 1, x + w - 1, y + h - 3, fill);
        g.fill(x + 2, y + 2, x + w - 2, y + 3, 0x40FFFFFF); // reflets
    }

    private void drawHandset(GuiGraphics g, int cx, int cy, int color) {
        Icons.drawShaded(g, """
                ........................
                ....#####...............
                ...##oos##..............
                ..##oooos##.............
                .##oooooss#.............
                .#oooooss##.............
                .#ooooss##..............
                .#oooos##...............
                .#oooos#................
                .#oooos##...............
                .#soooos##..............
                .##soooos##.............
                ..##soooos##.....###....
                ...##ooooos##...##s##...
                ....#sooooos##.##oos##..
                ....##sooooos###oooos#..
                .....##soooooooooooos#..
                ......##ssoooooooooss#..
                .......###soooooooss##..
                .........##soooooss##...
                ..........##ssssss##....
                ...........########.....
                ........................
                ........................""", cx - 12, cy - 12, color, 24);
    }

    private void drawThumb(GuiGraphics g, int cx, int cy, int color) {
        Icons.draw(g, """
                .....##...
                ....###...
                ....###...
                .##.######
                .##.######
                .##.######
                .##.######
                .##.#####.
                .##.#####.
                .##..###..""", cx - 10, cy - 10, color, 20);
    }

    /**
     * With scale 2 both buttons and the input are 24 px. The vertical offset (inputHeight() - b) /
     * 2 is then 0.
     */
    private int btn() {
        return 12 * scale;
    }

    private int[] callRect() {
        int b = btn();
        int inputY = sy() + sh() - inputHeight() - 4;
        return new int[]{sx() + 4, inputY + (inputHeight() - b) / 2, b, b};
    }

    private int[] photoRect() {
        int b = btn();
        int inputY = sy() + sh() - inputHeight() - 4;
        boolean solo = conversationKey != null && !ClientPhone.isGroup(conversationKey)
                && ClientPhone.peerOfKey(conversationKey) != null;
        // With the call button shown, the photo button moves right by one button width plus a 5 px
        // gap.
        int x = solo ? sx() + 4 + b + 5 : sx() + 4;
        return new int[]{x, inputY + (inputHeight() - b) / 2, b, b};
    }

    private int[] sendRect() {
        int b = btn();
        int inputY = sy() + sh() - inputHeight() - 4;
        return new int[]{sx() + sw() - 4 - b, inputY + (inputHeight() - b) / 2, b, b};
    }

    private int inputHeight() {
        return 12 * scale;
    }

    private void sendMessage() {
        if (conversationKey == null) return;
        // Trimmed text is sent. On empty input the box is left unchanged. Resetting scroll brings
        // the new message into view.
        String text = messageBox.getValue().trim();
        if (text.isEmpty()) return;
        Net.toServer(new C2SSendMessage(conversationKey, text));
        messageBox.setValue("");
        scroll = 0;
    }

    private void renderPickImage(GuiGraphics g, int mouseX, int mouseY) {
        // Names are turned off only for this one render and then restored. pickMode stays set.
        gallery.showNames = false;           // pick mode: no names under vignettes
        gallery.pickMode = true;             // pick mode
        // The 44 px left below hold the two 18 px button rows at sh - 46 and sh - 24.
        gallery.render(g, font, sx(), cy(), sw(), ch() - 44, mouseX, mouseY); // leaves room below for the buttons
        gallery.showNames = true;
        // Send the selected photo.
        int[] r = pickSendRect();
        boolean has = gallery.current() != null;
        boolean hover = inRect(mouseX, mouseY, r);
        g.fill(r[0], r[1] + 2, r[0] + r[2], r[1] + r[3] + 2, has ? 0xFF1E5AA8 : 0xFF9A9A9A);
        g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], has ? (hover ? 0xFF4F8FE0 : 0xFF2F72CE) : 0xFFC8C8C8);
        noShadowCentered(g, font, Component.translatable("rphone.msg.send_photo"), r[0] + r[2] / 2, r[1] + (r[3] - 8) / 2,
                has ? 0xFFFFFFFF : 0xFF6A6A6A);
        // Take photo button (yellow)
        int[] t = pickTakeRect();
        boolean tHover = inRect(mouseX, mouseY, t);
        g.fill(t[0], t[1] + 2, t[0] + t[2], t[1] + t[3] + 2, 0xFFC38D21);
        g.fill(t[0], t[1], t[0] + t[2], t[1] + t[3], tHover ? 0xFFFFEE8C : 0xFFFFE352);
        noShadowCentered(g, font, Component.translatable("rphone.msg.take_photo"), t[0] + t[2] / 2, t[1] + (t[3] - 8) / 2,
                0xFF4A3A0F);
        // Clip button: attach a photo
        int[] clip = pickAttachRect();
        boolean clipHover = inRect(mouseX, mouseY, clip);
        roundButton(g, clip, clipHover ? 0xFF6FC3CE : 0xFF53AFBA, 0xFF2D6E78);
        drawClip(g, clip[0] + 4, clip[1] + 3, 0xFFFFFFFF);
    }

    private int[] pickSendRect() {
        return new int[]{sx() + 20, sy() + sh() - 46, sw() - 46, 18};
    }

    private int[] pickTakeRect() {
        // Width sw - 70 ends the take button at sx + sw - 50. That leaves a 6 px gap before the
        // attach button at sx + sw - 44.
        return new int[]{sx() + 20, sy() + sh() - 24, sw() - 70, 18};
    }

    private int[] pickAttachRect() {
        return new int[]{sx() + sw() - 44, sy() + sh() - 24, 18, 18};
    }

    private void drawClip(GuiGraphics g, int x, int y, int color) {
        g.fill(x + 4, y, x + 8, y + 1, color);
        g.fill(x + 3, y + 1, x + 4, y + 9, color);
        g.fill(x + 8, y + 1, x + 9, y + 11, color);
        g.fill(x + 4, y + 9, x + 8, y + 10, color);
        g.fill(x + 5, y + 3, x + 6, y + 12, color);
        g.fill(x + 5, y + 12, x + 9, y + 13, color);
    }

    // ---- image full view ----
    /** Zoom and pan of the image viewer. */
    private float viewZoom = 1f;
    private float viewPanX = 0f;
    private float viewPanY = 0f;
    // drag
    private boolean viewDragging = false;
    private double viewDragX;
    private double viewDragY;

    /**
     * Pan, zoom and drag state are cleared together, so a new image starts centered at zoom 1.
     */
    private void resetViewer() {
        viewZoom = 1f;
        viewPanX = 0f;
        viewPanY = 0f;
        viewDragging = false;
    }

    /** Display area of the image viewer. */
    private int[] viewAreaRect() {
        return new int[]{sx(), cy(), sw(), ch()};
    }

    private void renderViewImage(GuiGraphics g) {
        // Until the cache holds the image, only the loading text is drawn.
        ImageCache.Entry entry = ImageCache.get(viewedImageId);
        int[] a = viewAreaRect();
        int areaX = a[0], areaY = a[1], areaW = a[2], areaH = a[3];
        g.fill(areaX, areaY, areaX + areaW, areaY + areaH, 0xFF10151B);
        if (entry == null) {
            noShadowCentered(g, font, Component.translatable("rphone.msg.loading"), sx() + sw() / 2, areaY + areaH / 2 - 4,
                    0xFFFFFFFF);
            return;
        }
        // "Cover" scale × user zoom.
        float cover = Math.max((float) areaW / entry.width(), (float) areaH / entry.height()) * viewZoom;
        int w = Math.max(1, Math.round(entry.width() * cover));
        int h = Math.max(1, Math.round(entry.height() * cover));
        // Clamp pan so it can't go beyond image edges.
        float maxX = Math.max(0f, (w - areaW) / 2f);
        float maxY = Math.max(0f, (h - areaH) / 2f);
        viewPanX = Mth.clamp(viewPanX, -maxX, maxX);
        viewPanY = Mth.clamp(viewPanY, -maxY, maxY);
        int drawX = areaX + Math.round((areaW - w) / 2f + viewPanX);
        int drawY = areaY + Math.round((areaH - h) / 2f + viewPanY);
        scissorZ(g, areaX, areaY, areaX + areaW, areaY + areaH);
        g.blit(entry.texture(), drawX, drawY, w, h, 0f, 0f, entry.width(), entry.height(),
                entry.width(), entry.height());
        g.disableScissor();
        // Indice minimal
        if (viewZoom > 1.01f) {
            String z = String.format("%.1fx", viewZoom);
            int tw = font.width(z) + 6;
            g.fill(areaX + areaW / 2 - tw / 2, areaY + areaH - 14, areaX + areaW / 2 + tw / 2, areaY + areaH - 4,
                    0x90000000);
            noShadowCentered(g, font, z, areaX + areaW / 2, areaY + areaH - 12, 0xFFFFFFFF);
        } else {
            noShadowCentered(g, font, Component.translatable("rphone.msg.zoom_hint"), areaX + areaW / 2, areaY + areaH - 12,
                    0xC0FFFFFF);
        }
    }
}
