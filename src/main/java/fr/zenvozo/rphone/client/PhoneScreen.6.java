package fr.zenvozo.rphone.client;

import com.mojang.blaze3d.platform.NativeImage;
import fr.zenvozo.rphone.net.C2SRequestConversation;
import fr.zenvozo.rphone.net.Net;

import java.io.File;
import java.io.FileInputStream;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

public class PhoneScreen extends Screen {
    private static final ResourceLocation TEX_SEND      = gui("btn_send");
    private static final ResourceLocation TEX_SEND_H    = gui("btn_send_h");

    private App app = App.HOME;
    private String conversationKey = null;
    private int scroll = 0;
    private EditBox reviewCaptionBox;
    private File reviewFile = null;
    private DynamicTexture reviewTex = null;
    private ResourceLocation reviewTexId = null;
    private int reviewW, reviewH;
    private boolean reviewTyping = false;   // caption box active
    private float reviewCaptionY = 0.8f;    // caption position (fraction of the free height)
    private boolean reviewPressedBand = false;
    private boolean reviewDragged = false;
    private int[] reviewBandRect = null;

    // --- Pencil drawing (points stored as fractions of the photo rect) ---
    private int[] reviewPhotoRect = null;
    private boolean reviewDrawing = false;
    private int reviewColor = 0;                 // index into PEN_COLORS
    /**
     * Entry i belongs to reviewStrokes entry i; diameter is in screen pixels.
     */
    private final java.util.List<int[]> reviewStrokeColors = new java.util.ArrayList<>(); // [argb, diam]
    private final java.util.List<java.util.List<float[]>> reviewStrokes = new java.util.ArrayList<>();
    private java.util.List<float[]> reviewCurrent = null;

    private static final int[] PEN_COLORS = {
            0xFFFFFFFF, 0xFF1A1A1A, 0xFFE0483F, 0xFFFF8A3D,
            0xFFFFE352, 0xFF56B85F, 0xFF53AFBA, 0xFF3D6BE0,
            0xFF9C63E6, 0xFFE86AB8, 0xFF8B5A2B, 0xFF9AA5AE
    };

    private static final int[] PEN_SIZES = { 2, 3, 5, 8 };
    private int reviewPenSize = 1;            // index into PEN_SIZES
    private boolean reviewPaletteOpen = false;

    private boolean sendingReview = false;
    private boolean waitingGroupForPhoto = false;

    private String promptKind = null;

    private int scale = 2;

    private int left, top;

    private void renderMsgProfile(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = sx(), y = cy(), w = sw(), h = ch();
        g.fill(x, y, x + w, y + h, 0xFFFFFBEA);

        UUID me = ClientPhone.selfId();

        // Head
        int[] hr = loveProfHeadRect();
        boolean hHover = inRect(mouseX, mouseY, hr);
        g.fill(hr[0] - 2, hr[1] - 2, hr[0] + hr[2] + 2, hr[1] + hr[3] + 2, hHover ? 0xFFFFE352 : 0xFFF0D98A);
        drawFace(g, me, hr[0], hr[1], hr[2]);

        // Name
        int[] nr = loveProfNameRect();
        boolean nHover = inRect(mouseX, mouseY, nr);
        g.fill(nr[0], nr[1], nr[0] + nr[2], nr[1] + nr[3], nHover ? 0xFFFFF0B0 : 0xFFFFFFFF);
        boldCentered(g, ClientPhone.displayNameOf(me), x + w / 2, nr[1] + 4, 0xFF2E2E36);

        // Pick-name yellow button
        drawYellowButton(g, msgPickNameRect(),
                Component.translatable("rphone.settings.pick_name"), mouseX, mouseY);

        // Hint text starts 10 px below the pick-name button, with 10 px per wrapped line.
        int ty = msgPickNameRect()[1] + msgPickNameRect()[3] + 10;
        for (FormattedCharSequence line : font.split(
                Component.translatable("rphone.msg.profile_hint"), w - 24)) {
            int lw = font.width(line);
            g.drawString(font, line, x + (w - lw) / 2, ty, 0xFF7A6200, false);
            ty += 10;
        }

        // Drawn last so the modal sits above the profile. Any kind other than "msg_head" uses the
        // name title.
        if (promptKind != null)
            drawPromptModal(g, "msg_head".equals(promptKind)
                    ? "rphone.msg.head_title" : "rphone.msg.name_title", mouseX, mouseY, partialTick);
    }

    /**
     * The tool buttons share one column 28 px from the right, 26 px apart: close 6, text 32, pen
     * 58, color 84, size 110, undo 136.
     */
    private int[] reviewCloseRect() { return new int[]{sx() + sw() - 28, cy() + 6, 22, 22}; }
    private int[] reviewSendRect() {
        return new int[]{sx() + sw() - 28, cy() + ch() - 30, 22, 22};
    }
    private int[] reviewPenRect() { return new int[]{sx() + sw() - 28, cy() + 58, 22, 22}; }
    /** Color circle directly under the pencil. */
    private int[] reviewColorRect() { return new int[]{sx() + sw() - 28, cy() + 84, 22, 22}; }
    /** Pen size (below the color). */
    private int[] reviewSizeRect() { return new int[]{sx() + sw() - 28, cy() + 110, 22, 22}; }
    /** Undo (below the size). */
    private int[] reviewUndoRect() { return new int[]{sx() + sw() - 28, cy() + 136, 22, 22}; }

    /** Palette panel (4 cols x 3 rows), popped on the LEFT of the color circle. */
    private int[] paletteRect() {
        // Rows are rounded up: 12 colors in 4 columns give 3 rows, a 62x48 panel.
        int cell = 14, cols = 4, rows = (PEN_COLORS.length + cols - 1) / cols;
        int w = cols * cell + 6, h = rows * cell + 6;
        int[] anchor = reviewColorRect();
        // Placed 4 px left of the color button and aligned to its top.
        return new int[]{anchor[0] - w - 4, anchor[1], w, h};
    }
    /** Screen rect of palette cell {@code i}. */
    private int[] paletteCellRect(int i) {
        int[] p = paletteRect();
        int cell = 14;
        // Cells step 14 px but are 12 px wide, leaving a 2 px gap. The 4 here must match cols in
        // paletteRect.
        return new int[]{p[0] + 3 + (i % 4) * cell, p[1] + 3 + (i / 4) * cell, cell - 2, cell - 2};
    }

    /** A chunky (square) line from (x1,y1) to (x2,y2) in screen px, with given diameter. */
    private void penLine(GuiGraphics g, int x1, int y1, int x2, int y2, int color, int thick) {
        int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        for (int i = 0; i <= steps; i++) {
            // Steps equal the larger axis delta, so one square is stamped per pixel of travel;
            // identical points give a single square.
            int px = steps == 0 ? x1 : x1 + (x2 - x1) * i / steps, py = steps == 0 ? y1 : y1 + (y2 - y1) * i / steps;
            // The square spans thick pixels starting at px - thick/2; even sizes sit half a pixel
            // off centre.
            g.fill(px - thick / 2, py - thick / 2, px - thick / 2 + thick, py - thick / 2 + thick, color);
        }
    }

    /** Draws all saved strokes inside the photo rect, each with its color and diameter. */
    private void drawStrokes(GuiGraphics g, int[] r) {
        for (int sIdx = 0; sIdx < reviewStrokes.size(); sIdx++) {
            java.util.List<float[]> stroke = reviewStrokes.get(sIdx);
            // reviewStrokeColors runs parallel to reviewStrokes: entry i is [argb, diameter] for
            // stroke i.
            int color = reviewStrokeColors.get(sIdx)[0];
            for (int i = 1; i < stroke.size(); i++) {
                float[] a = stroke.get(i - 1), b = stroke.get(i);
                penLine(g, r[0] + Math.round(a[0] * r[2]), r[1] + Math.round(a[1] * r[3]),
                        r[0] + Math.round(b[0] * r[2]), r[1] + Math.round(b[1] * r[3]), color, reviewStrokeColors.get(sIdx)[1]);
            }
            // Single-point strokes are drawn as a dot, since the segment loop above draws nothing.
            if (stroke.size() == 1) {
                float[] a = stroke.get(0);
                penLine(g, r[0] + Math.round(a[0] * r[2]), r[1] + Math.round(a[1] * r[3]),
                        r[0] + Math.round(a[0] * r[2]), r[1] + Math.round(a[1] * r[3]), color, reviewStrokeColors.get(sIdx)[1]);
            }
        }
    }

    private int[] reviewTextRect() { return new int[]{sx() + sw() - 28, cy() + 32, 22, 22}; }

    private void loadReview() {
        // Called every frame. It is a no-op once the texture is registered. Read errors are
        // swallowed, so a bad file keeps showing the loading text and is retried every frame.
        if (reviewTexId != null || reviewFile == null || !reviewFile.isFile()) return;
        try (FileInputStream in = new FileInputStream(reviewFile)) {
            NativeImage image = NativeImage.read(in);
            reviewW = image.getWidth(); reviewH = image.getHeight();
            reviewTex = new DynamicTexture(image);
            // The id is derived from the file name hash, so files with the same name share one
            // texture id.
            reviewTexId = ResourceLocation.fromNamespaceAndPath("rphone", "review/" + Math.abs(reviewFile.getName().hashCode()));
            Minecraft.getInstance().getTextureManager().register(reviewTexId, reviewTex);
        } catch (Exception ignored) {}
    }

    private void closeReview() {
        // Releases the registered texture; the fields are then cleared so the next loadReview
        // loads afresh.
        if (reviewTexId != null) Minecraft.getInstance().getTextureManager().release(reviewTexId);
        reviewTex = null; reviewTexId = null; reviewFile = null; reviewTyping = false; sendingReview = false; waitingGroupForPhoto = false;
        reviewPressedBand = false; reviewDragged = false; reviewCaptionY = 0.8f;
        // Requires reviewCaptionBox to be created already. Strokes and colors are cleared together
        // to keep them the same length.
        reviewDrawing = false; reviewCurrent = null; reviewStrokes.clear(); reviewStrokeColors.clear(); reviewPaletteOpen = false; reviewCaptionBox.setValue("");
    }

    // --------------------------------------------------------- Photo review / caption

    private void renderReview(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        loadReview();
        int x = sx(), y = cy(), w = sw(), h = ch();
        g.fill(x, y, x + w, y + h, 0xFF10151B);
        int py = y, ph = h, pw = w, pxx = x;
        if (reviewTexId != null && reviewW > 0) {
            // Preserve aspect ratio (contain).
            float ratio = Math.min((float) w / reviewW, (float) h / reviewH);
            // At least 1 px, so the photo rect never has zero size.
            int dw = Math.max(1, (int) (reviewW * ratio)), dh = Math.max(1, (int) (reviewH * ratio));
            py = y + (h - dh) / 2; ph = dh; pw = dw; pxx = x + (w - dw) / 2;
            g.blit(reviewTexId, pxx, py, dw, dh, 0, 0, reviewW, reviewH, reviewW, reviewH);
        } else {
            noShadowCentered(g, font, Component.translatable("rphone.msg.loading"), x + w / 2, y + h / 2 - 4, 0xFFFFFFFF);
        }

        String caption = reviewCaptionBox.getValue();
        // Reset each frame so hit tests see no band while it is hidden.
        reviewBandRect = null;
        if (reviewTyping || !caption.isEmpty()) {
            // Caption band over a dark background, positioned freely (reviewCaptionY).
            java.util.List<FormattedCharSequence> lines = font.split(Component.literal(caption), w - 12);
            // At least one line, so an empty caption being typed still gets a band: 1 line gives
            // bandH 20.
            int lineCount = Math.max(1, lines.size()), bandH = lineCount * 10 + 10;
            // reviewCaptionY is a fraction of the height left over after the band, the same rule
            // burnCaption applies to the image.
            int by = py + Math.round(reviewCaptionY * (ph - bandH));
            by = Mth.clamp(by, py, Math.max(py, py + ph - bandH));
            reviewBandRect = new int[]{x, by, w, bandH};
            g.fill(x, by, x + w, by + bandH, reviewPressedBand ? 0xD0000000 : 0xB0000000);
            if (reviewTyping) {
                reviewCaptionBox.setX(x + 6); reviewCaptionBox.setY(by + (bandH - 8) / 2); reviewCaptionBox.setWidth(w - 12);
                if (caption.isEmpty()) noShadowCentered(g, font, Component.translatable("rphone.review.type"), x + w / 2, by + (bandH - 8) / 2, 0xFFB8C4CE);
                reviewCaptionBox.render(g, mouseX, mouseY, partialTick);
            } else {
                int ty = by + 5;
                for (FormattedCharSequence line : lines) {
                    int lw = font.width(line);
                    g.drawString(font, line, x + (w - lw) / 2, ty, 0xFFFFFFFF, false);
                    ty += 10;
                }
                if (inRect(mouseX, mouseY, reviewBandRect)) {
                    for (int k = 0; k < 3; k++) {
                        g.fill(x + 3, by + bandH / 2 - 4 + k * 3, x + 7, by + bandH / 2 - 3 + k * 3, 0x80FFFFFF);
                        g.fill(x + w - 7, by + bandH / 2 - 4 + k * 3, x + w - 3, by + bandH / 2 - 3 + k * 3, 0x80FFFFFF);
                    }
                }
            }
        } else {
            noShadowCentered(g, font, Component.translatable("rphone.review.tap"), x + w / 2, py + ph - 14, 0xC0FFFFFF);
        }

        // The drawing is scaled to the REAL rect (pw,ph) of the image, so coordinates are
        // correct even though the image was scaled (contain) and is not square.
        reviewPhotoRect = new int[]{pxx, py, pw, ph};
        drawStrokes(g, reviewPhotoRect);

        // Buttons
        // Red X close
        int[] c = reviewCloseRect();
        boolean ch = inRect(mouseX, mouseY, c);
        roundButton(g, c, ch ? 0xFFE06A64 : 0xFFC44A44, 0xFF7E2B27);
        {
            int ccx = c[0] + c[2] / 2, ccy = c[1] + c[3] / 2;
            for (int i = -4; i <= 4; i++) {
                g.fill(ccx + i, ccy + i, ccx + i + 2, ccy + i + 2, 0xFFFFFFFF);
                g.fill(ccx + i, ccy - i, ccx + i + 2, ccy - i + 2, 0xFFFFFFFF);
            }
        }
        // "T" text button
        int[] t = reviewTextRect();
        boolean th = inRect(mouseX, mouseY, t);
        roundButton(g, t, th ? 0xFFFFEE8C : 0xFFFFE352, 0xFFC38D21);
        boldCentered(g, "T", t[0] + t[2] / 2, t[1] + (t[3] - 8) / 2, 0xFF4A3A0F);
        // Pencil (toggles drawing)
        int[] pen = reviewPenRect();
        boolean ph2 = inRect(mouseX, mouseY, pen);
        roundButton(g, pen, reviewDrawing ? 0xFF6FC3CE : ph2 ? 0xFFFFEE8C : 0xFFFFE352, reviewDrawing ? 0xFF2D6E78 : 0xFFC38D21);
        drawPencil(g, pen[0] + 5, pen[1] + 5, reviewDrawing ? 0xFFFFFFFF : 0xFF4A3A0F);
        // Drawing tools (color circle / size / undo): visible only while drawing
        if (reviewDrawing) {
            int[] cr = reviewColorRect();
            boolean crh = inRect(mouseX, mouseY, cr);
            roundButton(g, cr, crh ? 0xFFE8EEF2 : 0xFFFFFFFF, 0xFF8A9498);
            g.fill(cr[0] + 4, cr[1] + 4, cr[0] + cr[2] - 4, cr[1] + cr[3] - 7, PEN_COLORS[reviewColor]);

            int[] sr = reviewSizeRect();
            boolean srh = inRect(mouseX, mouseY, sr);
            roundButton(g, sr, srh ? 0xFFE8EEF2 : 0xFFFFFFFF, 0xFF8A9498);
            // The preview square is 2 px larger than the pen size.
            int d = PEN_SIZES[reviewPenSize] + 2;
            int scx = sr[0] + sr[2] / 2, scy = sr[1] + (sr[3] - 3) / 2;
            g.fill(scx - d / 2, scy - d / 2, scx - d / 2 + d, scy - d / 2 + d, 0xFF3A3F4C);

            int[] ur = reviewUndoRect();
            boolean uh = inRect(mouseX, mouseY, ur);
            roundButton(g, ur, uh ? 0xFFE06A64 : 0xFFC44A44, 0xFF7E2B27);
            int ax = ur[0] + ur[2] / 2, ay = ur[1] + ur[3] / 2;
            g.fill(ax - 5, ay - 1, ax + 4, ay + 1, 0xFFFFFFFF);
            for (int i = 0; i < 4; i++) {
                g.fill(ax - 5 + i, ay - 1 - i, ax - 4 + i, ay + 2 + i, 0xFFFFFFFF);
            }

            // Palette panel on the LEFT of the color circle
            if (reviewPaletteOpen) {
                int[] pr = paletteRect();
                g.fill(pr[0] - 1, pr[1] - 1, pr[0] + pr[2] + 1, pr[1] + pr[3] + 1, 0xFF3A3F4C);
                g.fill(pr[0], pr[1], pr[0] + pr[2], pr[1] + pr[3], 0xFFF2F5F7);
                for (int i = 0; i < PEN_COLORS.length; i++) {
                    int[] cell = paletteCellRect(i);
                    boolean on = (i == reviewColor);
                    boolean hov = inRect(mouseX, mouseY, cell);
                    g.fill(cell[0] - 1, cell[1] - 1, cell[0] + cell[2] + 1, cell[1] + cell[3] + 1,
                            on ? 0xFF2A2F3C : hov ? 0xFF8A9498 : 0xFFD5DBE0);
                    g.fill(cell[0], cell[1], cell[0] + cell[2], cell[1] + cell[3], PEN_COLORS[i]);
                }
            }
        }
        // Green send
        int[] sr = reviewSendRect();
        boolean sh = inRect(mouseX, mouseY, sr);
        roundButton(g, sr, sh ? 0xFF6FCE78 : 0xFF56B85F, 0xFF2E7D3A);
        // The 14x14 icon is drawn inset 4 px inside the 22 px button.
        g.blit(sh ? TEX_SEND_H : TEX_SEND, sr[0] + 4, sr[1] + 4, sr[2] - 8, sr[3] - 8, 0, 0, 14, 14, 14, 14);

    }

    // --------------------------------------------------- Photo review (pencil)

    /** Burns {@code text} (white text on a translucent black band) into the image in place,
     * at fractional height {@code yFrac}, via AWT. */
    private void burnCaption(NativeImage image, String text, float yFrac) {
        int iw = image.getWidth(), ih = image.getHeight();
        // Font size scales with the image height.
        int size = Math.max(10, Math.round(ih / 24f));
        java.awt.Font font = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, size);

        // 1) Measure: wrap text into lines fitting the width.
        java.awt.image.BufferedImage probe = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D pg = probe.createGraphics();
        pg.setFont(font);
        java.awt.FontMetrics fm = pg.getFontMetrics();
        java.util.List<String> lines = new java.util.ArrayList<>();
        StringBuilder cur = new StringBuilder();
        // Leaves a margin of one font size on each side.
        int maxW = iw - size * 2;
        for (String word : text.split(" ")) {
            String test = cur.length() == 0 ? word : cur + " " + word;
            // A word wider than maxW is never split; it goes on a line of its own when cur is
            // empty.
            if (fm.stringWidth(test) > maxW && cur.length() > 0) {
                lines.add(cur.toString());
                cur = new StringBuilder(word);
            } else cur = new StringBuilder(test);
        }
        if (cur.length() > 0) lines.add(cur.toString());
        pg.dispose();
        // Only when no non-empty text remains after splitting on spaces.
        if (lines.isEmpty()) return;

        // 2) Offscreen band: translucent black background + white text.
        int lineH = fm.getHeight();
        // Adds one font size of padding, split half above (see ty) and half below.
        int bandH = lines.size() * lineH + size;
        java.awt.image.BufferedImage band = new java.awt.image.BufferedImage(iw, bandH, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g2 = band.createGraphics();
        g2.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setColor(new java.awt.Color(0, 0, 0, 170));
        g2.fillRect(0, 0, iw, bandH);
        g2.setFont(font);
        g2.setColor(java.awt.Color.WHITE);
        // Baseline of the first line: top padding of size/2 plus the font ascent.
        int ty = size / 2 + fm.getAscent();
        for (String line : lines) {
            g2.drawString(line, (iw - fm.stringWidth(line)) / 2, ty);
            ty += lineH;
        }
        g2.dispose();

        // 3) Alpha-blend the band onto the image (NativeImage pixels are ABGR).
        int top = Math.round(yFrac * (ih - bandH));
        // Keeps the band inside the image when it fits; negative values clamp to 0.
        top = Math.max(0, Math.min(ih - bandH, top));
        for (int y = 0; y < bandH; y++) {
            for (int x = 0; x < iw; x++) {
                int argb = band.getRGB(x, y);
                int a = (argb >>> 24);
                if (a == 0) continue; // empty pixel -> leave image
                int r = (argb >> 16) & 0xFF, gg = (argb >> 8) & 0xFF, b = argb & 0xFF;
                int dst = image.getPixelRGBA(x, top + y);
                // The destination pixel is ABGR, so red is the low byte and blue is bits 16-23.
                int dr = dst & 0xFF, dg = (dst >> 8) & 0xFF, db = (dst >> 16) & 0xFF;
                // Standard source-over blend per channel with integer division. With band alpha
                // 170, black text background over a white pixel: (0*170 + 255*85)/255 = 85.
                int nr = (r * a + dr * (255 - a)) / 255, ng = (gg * a + dg * (255 - a)) / 255, nb = (b * a + db * (255 - a)) / 255;
                // The result is always written fully opaque and repacked as ABGR, so any
                // transparency the photo had under the band is lost.
                image.setPixelRGBA(x, top + y, 0xFF000000 | (nb << 16) | (ng << 8) | nr);
            }
        }
    }

    /** Burns the caption and the drawing into a copy of the image, and sends it. */
    private boolean sendWithDrawing(String key, String caption) {
        // Rereads the file from disk rather than using the texture, so drawing happens at full
        // image resolution.
        NativeImage image = null;
        try (FileInputStream in = new FileInputStream(reviewFile)) {
            image = NativeImage.read(in);
            if (!caption.isBlank()) burnCaption(image, caption, reviewCaptionY);
            int iw = image.getWidth(), ih = image.getHeight();
            // Pen thickness is in screen px over the displayed photo rect; convert it to image px.
            float scaleToImage = (float) iw / Math.max(1, reviewPhotoRect == null ? 110 : reviewPhotoRect[2]);
            for (int sIdx = 0; sIdx < reviewStrokes.size(); sIdx++) {
                java.util.List<float[]> stroke = reviewStrokes.get(sIdx);
                int argb = reviewStrokeColors.get(sIdx)[0];
                // Never thinner than 2 image pixels.
                int thick = Math.max(2, Math.round(reviewStrokeColors.get(sIdx)[1] * scaleToImage));
                // Swaps the red and blue bytes because NativeImage stores pixels as ABGR. For
                // example 0xFFE0483F becomes 0xFF3F48E0.
                int abgr = (argb & 0xFF000000) | ((argb & 0xFF) << 16) | (argb & 0xFF00) | ((argb >> 16) & 0xFF);
                for (int i = 1; i < stroke.size(); i++) {
                    float[] a = stroke.get(i - 1), b = stroke.get(i);
                    // Points are fractions of the photo rect, so they map straight to image pixels
                    // whatever the display size was.
                    int x1 = Math.round(a[0] * iw), y1 = Math.round(a[1] * ih);
                    int x2 = Math.round(b[0] * iw), y2 = Math.round(b[1] * ih);
                    int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
                    for (int k = 0; k <= steps; k++) {
                        int px = steps == 0 ? x1 : x1 + (x2 - x1) * k / steps, py = steps == 0 ? y1 : y1 + (y2 - y1) * k / steps;
                        for (int dy = -thick / 2; dy <= thick / 2; dy++)
                            for (int dx = -thick / 2; dx <= thick / 2; dx++) {
                                int qx = px + dx, qy = py + dy;
                                // The brush square can reach past the image edges; those pixels
                                // are skipped.
                                if (qx >= 0 && qx < iw && qy >= 0 && qy < ih) image.setPixelRGBA(qx, qy, abgr);
                            }
                    }
                }
                // A stroke with one point produces no segments above, so it is stamped as a single
                // dot.
                if (stroke.size() == 1) {
                    float[] a = stroke.get(0);
                    int px = Math.round(a[0] * iw), py = Math.round(a[1] * ih);
                    for (int dy = -thick / 2; dy <= thick / 2; dy++)
                        for (int dx = -thick / 2; dx <= thick / 2; dx++) {
                            int qx = px + dx, qy = py + dy;
                            if (qx >= 0 && qx < iw && qy >= 0 && qy < ih) image.setPixelRGBA(qx, qy, abgr);
                        }
                }
            }
            // The caption is already burned into the pixels, so it is sent empty. Any exception
            // while reading or drawing falls back to sending the original file with the caption
            // text, and the drawing is lost.
            boolean ok = ImageCache.sendImage(image, key, "");
            return ok;
        } catch (Exception e) {
            // Fallback: send the original file with the caption.
            return ImageCache.send(reviewFile, key, caption);
        } finally {
            // Frees the native image on success, fallback and failure alike.
            if (image != null) image.close();
        }
    }

    private void sendReview(String key) {
        if (reviewFile == null) return;
        // Read before closeReview, which empties the caption box.
        String caption = reviewCaptionBox.getValue().trim();
        // With no strokes and no caption the file is sent untouched; otherwise it is re-encoded
        // through sendWithDrawing.
        boolean sent = reviewStrokes.isEmpty() && caption.isEmpty()
                ? ImageCache.send(reviewFile, key, caption) : sendWithDrawing(key, caption);
        showToast(sent ? "rphone.msg.photo_sent" : "rphone.msg.photo_failed");
        closeReview();
        // The "talcraft" key returns to its own app; any other successful send opens that
        // conversation and asks the server for its contents.
        if (sent && !"talcraft".equals(key)) {
            conversationKey = key;
            Net.toServer(new C2SRequestConversation(key));
            app = App.CONVERSATION;
        } else app = "talcraft".equals(key) ? App.TALCRAFT : App.HOME;
        scroll = 0;
        updateWidgets();
    }

    // --------------------------------------------------------- Hacking (mini-game)

    // Hidden button sequence.
    private static final int[] HACK_CODE = { 0, 1, 2, 1, 3 };
    private int hackStep = 0;
    private long hackLastPress = 0L;
    private java.util.UUID hackTarget = null;
    private boolean hackTyping = false;
    private net.minecraft.client.gui.components.EditBox hackBox;
    private long hackAlertUntil = 0L;
    private String hackAlertText = "";

    // Terminal palette.
    private static final int HK_GREEN = 0xFF00FF41;
    private static final int HK_DIM = 0xFF006E1E;
    private static final int HK_DARK = 0xFF002A0C;
    private static final int HK_RED = 0xFFFF2828;

    /** Screen rect of a region given in phone-texture coordinates. */
    private int[] shellRect(int texX, int texY, int texW, int texH) {
        // Maps phone-texture coordinates to screen pixels. For example at scale 2, powerRect is
        // 24x72 px at left+238, top+100.
        return new int[]{left + texX * scale, top + texY * scale, texW * scale, texH * scale};
    }

    private int[] powerRect() {
        return shellRect(119, 50, 12, 36);
    }
    private int[] volUpRect() {
        // A negative x places the button left of the phone's left edge.
        return shellRect(-4, 41, 12, 25);
    }

}
