/*
 * Draws the phone mod's HUD layer every frame from static state kept in ClientPhone. A wanted card
 * slides in at the top left and a taxi fade veil can cover the screen; both draw even before a
 * player exists. With a player present, it then draws the camera flash, the caption, the call
 * panel, the notification stack and the viewfinder, and later fills paint over earlier ones. The
 * caption, the viewfinder and the key bar all place themselves inside the rectangle returned by
 * photoFrame. While hidingForShot is set, only the caption is drawn.
 */
package fr.zenvozo.rphone.client;

import fr.zenvozo.rphone.RpConfig;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * Couche HUD du telephone : avis de recherche, voile des trajets en taxi,
 * flash et viseur de l'appareil photo, panneau d'appel et notifications.
 */
public class PhoneOverlay implements LayeredDraw.Layer {

    private static final ResourceLocation TEX_PHONE =
            ResourceLocation.fromNamespaceAndPath("rphone", "textures/gui/phone_bg.png");
    private static final ResourceLocation TEX_HEADER =
            ResourceLocation.fromNamespaceAndPath("rphone", "textures/gui/header.png");

    /**
     * Colours are packed ARGB: the top byte is alpha, so 0xE0 gives a mostly opaque background.
     */
    private static final int BG = 0xE01A222C;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int SUB = 0xFFB8C4CE;
    /**
     * Notifications TalcLove : fond et accent dedies, distincts des
     * notifications de message normales.
     */
    private static final int LOVE_BG = 0xE03A1F33;
    private static final int LOVE_PINK = 0xFFFF5C9A;
    /** Accent des notifications du commissariat (bleu police). */
    private static final int POLICE_BLUE = 0xFF3D7BFF;

    /** Icones des apps "systeme", dessinees en 56x56. */
    private static final ResourceLocation ICON_LOVE =
            ResourceLocation.fromNamespaceAndPath("rphone", "textures/gui/icon_love.png");
    /**
     * The 56x56 icon textures are scaled down to 16 px inside the notification banners.
     */
    private static final ResourceLocation ICON_POLICE =
            ResourceLocation.fromNamespaceAndPath("rphone", "textures/gui/icon_police.png");

    @Override
    public void render(GuiGraphics g, DeltaTracker delta) {
        delta.getGameTimeDeltaPartialTick(false);

        // Sizes are in scaled GUI units, not raw window pixels.
        int sw0 = g.guiWidth();
        int sh = g.guiHeight();

        // Avis de recherche du commissariat (carte en haut de l'ecran)
        ClientPhone.WantedCard wc = ClientPhone.wantedCard;
        // The card is read once into wc, so the expiry check and the drawing use the same card
        // even if the field is replaced meanwhile.
        if (wc != null) {
            // left is the time remaining in ms; once it reaches zero the shared field is cleared,
            // so later frames skip the card.
            long left = wc.until() - System.currentTimeMillis();
            if (left <= 0) {
                ClientPhone.wantedCard = null;
            } else {
                net.minecraft.client.gui.Font wf = Minecraft.getInstance().font;
                // The slide factor assumes a 9000 ms lifetime: it rises from 0 to 1 over the first
                // 400 ms, stays at 1, then falls back to 0 over the last 400 ms. For example, left
                // = 8800 gives (9000 - 8800) / 400 = 0.5.
                float entree = left > 9000 - 400 ? (9000 - left) / 400f
                        : (left < 400 ? left / 400f : 1f);
                int cw = 210, ch = 70;
                // At factor 0 the card sits fully off screen (x = -210); at factor 1 it rests at x
                // = 8.
                int cx = (int) (-cw + (cw + 8) * entree);
                int cy = 8;
                // The layers are drawn in order: card body, a 5 px left stripe, then a 13 px
                // header band over the top.
                g.fill(cx, cy, cx + cw, cy + ch, 0xF01F3F8F);
                g.fill(cx, cy, cx + 5, cy + ch, 0xFF4F7FDF);
                g.fill(cx, cy, cx + cw, cy + 13, 0xFF15306E);
                g.drawString(wf, "COMMISSARIAT", cx + 11, cy + 3, 0xFFBFD4FF, false);
                String sous = "AVIS DE RECHERCHE";
                // Right-aligned so the subtitle ends 8 px before the card's right edge.
                g.drawString(wf, sous, cx + cw - 8 - wf.width(sous), cy + 3, 0xFFFF6B6B, false);
                // tete du fugitif
                int hx = cx + 11, hy = cy + 19, ts = 32;
                // A blank head string skips the HeadCache lookup and falls through to the
                // UUID-based face.
                net.minecraft.resources.ResourceLocation sk = wc.head().isBlank() ? null : HeadCache.skinOf(wc.head());
                if (sk != null) {
                    // The face region (8,8) of the 64x64 skin is drawn first, then the hat overlay
                    // at (40,8), both scaled up to 32 px.
                    g.blit(sk, hx, hy, ts, ts, 8, 8, 8, 8, 64, 64);
                    g.blit(sk, hx, hy, ts, ts, 40, 8, 8, 8, 64, 64);
                } else if (wc.target().getMostSignificantBits() != 0L) {
                    net.minecraft.client.gui.components.PlayerFaceRenderer.draw(
                            g, ClientPhone.skinOf(wc.target()), hx, hy, ts);
                } else {
                    g.fill(hx, hy, hx + ts, hy + ts, 0xFF385FAF);
                }
                int tx = hx + ts + 8;
                // This is the width right of the head: tx - cx = 11 + 32 + 8 = 51, so 210 - 51 - 8
                // = 151 px.
                int maxLargeur = cw - (tx - cx) - 8;
                String nom = wf.plainSubstrByWidth(wc.name(), maxLargeur);
                g.drawString(wf, nom, tx + 1, cy + 18, 0xFFFFFFFF, false);
                // Drawing the same text twice, 1 px apart, gives a bold look without a bold font.
                g.drawString(wf, nom, tx, cy + 18, 0xFFFFFFFF, false);
                int ly = cy + 30;
                if (!wc.prize().isBlank()) {
                    // The prize is truncated to the width left after the "PRIME : " label, so the
                    // whole line fits in maxLargeur.
                    String prime = "PRIME : " + wf.plainSubstrByWidth(wc.prize(), maxLargeur - wf.width("PRIME : "));
                    g.drawString(wf, prime, tx + 1, ly, 0xFFFFD34D, false);
                    g.drawString(wf, prime, tx, ly, 0xFFFFD34D, false);
                    ly += 12;
                }
                List<FormattedCharSequence> raison = wf.split(Component.literal(wc.reason()), maxLargeur);
                // At most two wrapped lines of the reason are shown; the rest is dropped.
                for (int i = 0; i < Math.min(2, raison.size()); i++) {
                    g.drawString(wf, raison.get(i), tx, ly, 0xFFDDE6FF, false);
                    ly += 9;
                }
            }
        }

        // Voile des trajets en taxi : fondu au noir selon taxiFade, avec un
        // texte "Chargement" anime quand le voile est presque opaque.
        if (ClientPhone.taxiFade > 0.001f) {
            // The fade is capped at 1 and shifted into the alpha byte over black; taxiFade 0.5
            // gives alpha 127.
            int alpha = ((int) (Math.min(1f, ClientPhone.taxiFade) * 255)) << 24;
            g.fill(0, 0, sw0, sh, alpha);
            if (ClientPhone.taxiFade > 0.6f) {
                // Text alpha ramps from 0 at fade 0.6 to 255 at fade 1.0; fade 0.8 gives 127.
                int ta = ((int) ((ClientPhone.taxiFade - 0.6f) / 0.4f * 255)) << 24;
                net.minecraft.client.gui.Font tf = Minecraft.getInstance().font;
                String mot = "Chargement";
                g.pose().pushPose();
                // Translate then scale: the coordinates below are relative to the screen centre
                // and are doubled on screen.
                g.pose().translate(sw0 / 2f, sh / 2f - 8, 0);
                g.pose().scale(2f, 2f, 1f);
                // The extra 18 units reserve room for the three dots, so the word and the dots are
                // centred together.
                int m = tf.width(mot) + 18;
                int base = -m / 2;
                g.drawString(tf, mot, base, -4, ta | 0xFFFFFF, false);
                // petits points qui sautillent
                double t = (System.currentTimeMillis() / 1000.0);
                for (int i = 0; i < 3; i++) {
                    // Each dot's phase lags by 0.6 rad. The sine is clamped at 0, so a dot rests
                    // for half of each cycle and lifts at most 3 units (6 px after scaling).
                    float off = (float) Math.max(0, Math.sin((t * 4 - i * 0.6) % (Math.PI * 2))) * 3f;
                    g.drawString(tf, ".", base + tf.width(mot) + 2 + i * 6, -4 - (int) off, ta | 0xFFFFFF, false);
                }
                // Pop restores the transform, so later drawing is not scaled.
                g.pose().popPose();
            }
        }

        Minecraft mc = Minecraft.getInstance();
        // Everything below needs a player; the wanted card and the taxi veil above do not.
        if (mc.player == null) return;

        boolean flash = System.currentTimeMillis() - ClientPhone.flashAt <= 350;
        boolean camera = ClientPhone.cameraMode;
        boolean inCall = ClientPhone.callState != 0;
        boolean notifs = !ClientPhone.NOTIFICATIONS.isEmpty();

        // Skip the rest when no flash, camera, call, notification or shot is active.
        if (!flash && !camera && !inCall && !notifs && !ClientPhone.hidingForShot) return;

        int sw = sw0;
        Font font = mc.font;

        // Pendant la prise de vue, seul le sous-titre reste affiche pour ne
        // pas retrouver le reste de l'overlay sur la photo.
        if (ClientPhone.hidingForShot) {
            // Return early so the flash, panels and viewfinder never appear in the captured frame.
            if (!ClientPhone.caption.isEmpty()) renderCaption(g, font, sw, sh);
            return;
        }

        // renderFlash does its own 350 ms check, so calling it unconditionally is harmless.
        renderFlash(g, sw, sh);
        if (ClientPhone.cameraMode && !ClientPhone.caption.isEmpty()) {
            renderCaption(g, font, sw, sh);
        }
        // With the GUI hidden, the flash and caption still show, but the call panel, notifications
        // and viewfinder do not.
        if (mc.options.hideGui) return;

        renderCallPanel(g, font, sw, sh, mc);
        renderNotifications(g, font, sw);
        if (ClientPhone.cameraMode) renderViewfinder(g, font, sw, sh);
    }

    /**
     * Draws the phone model with caller info, call status and a key hint, sized to the screen
     * height.
     */
    private void renderCallPanel(GuiGraphics g, Font font, int sw, int sh, Minecraft mc) {
        int s = ClientPhone.callState;
        // Nothing is drawn without an active call and peer, or while PhoneScreen is open, since
        // that screen shows the call itself.
        if (s == 0 || ClientPhone.callPeer == null) return;
        if (mc.screen instanceof PhoneScreen) return;

        int tw = 127, th = 229;
        // The scale is integer: 1 below a height of 680 units, 2 from 680 upward.
        int scale = Mth.clamp(sh / 340, 1, 2);
        int w = tw * scale;
        int h = th * scale;
        // Cote de l'ecran si l'option est cochee, sinon centre
        boolean cote = RpConfig.CALL_ON_SIDE.get();
        // On the side, x is sw/40 but never less than 6.
        int x = cote ? Math.max(6, sw / 40) : (sw - w) / 2;
        int y = (sh - h) / 2;

        // Modele du telephone
        g.blit(TEX_PHONE, x, y, w, h, 0, 0, tw, th, tw, th);

        // Ecran (113x208 dans le modele)
        int sx = x + 7 * scale, sy = y + 7 * scale, sw2 = 113 * scale, sh2 = 208 * scale;
        // bandeau
        int hh = 18 * scale;
        g.blit(TEX_HEADER, sx, sy, sw2, hh, 0, 0, 114, 18, 114, 18);
        Component titre = Component.translatable("rphone.app.phone");
        // The title is centred vertically within the header band.
        PhoneScreen.noShadowCentered(g, font, titre, sx + sw2 / 2, sy + (hh - font.lineHeight) / 2, 0xFF4A3A0F);

        // Tete du partenaire
        int head = 24 + 12 * scale;
        int hx = sx + (sw2 - head) / 2, hy = sy + hh + 18;
        // A 3 px white frame, then a 2 px teal frame; the head later covers the inner area.
        g.fill(hx - 3, hy - 3, hx + head + 3, hy + head + 3, 0xFFFFFFFF);
        g.fill(hx - 2, hy - 2, hx + head + 2, hy + head + 2, 0xFF53AFBA);
        // A character head or profile photo comes first; otherwise the caller's head string, then
        // the skin face.
        boolean tete = teteIdentite(g, ClientPhone.callPeer, ClientPhone.callPeerName, hx, hy, head);
        if (!tete) {
            String headB64 = ClientPhone.headOf(ClientPhone.callPeer);
            net.minecraft.resources.ResourceLocation sk = headB64.isBlank() ? null : HeadCache.skinOf(headB64);
            if (sk != null) {
                g.blit(sk, hx, hy, head, head, 8, 8, 8, 8, 64, 64);
                g.blit(sk, hx, hy, head, head, 40, 8, 8, 8, 64, 64);
            } else {
                net.minecraft.client.gui.components.PlayerFaceRenderer.draw(g, ClientPhone.skinOf(ClientPhone.callPeer), hx, hy, head);
            }
        }

        // A blank callPeerName falls back to the display name looked up from the UUID.
        String nom = ClientPhone.callPeerName.isBlank() ? ClientPhone.displayNameOf(ClientPhone.callPeer) : ClientPhone.callPeerName;
        PhoneScreen.noShadowCentered(g, font, font.plainSubstrByWidth(nom, sw2 - 16), sx + sw2 / 2, hy + head + 12, 0xFF2E4A4A);
        int sub = hy + head + 12 + 10;
        // When callMyName is set, an extra "for" line pushes the status down 12 px; otherwise only
        // 2 px.
        boolean doublage = !ClientPhone.callMyName.isBlank();
        if (doublage) {
            PhoneScreen.noShadowCentered(g, font, font.plainSubstrByWidth(
                    Component.translatable("rphone.call.for", ClientPhone.callMyName).getString(), sw2 - 16),
                    sx + sw2 / 2, sub, 0xFF6E8A8C);
            sub += 12;
        } else {
            sub += 2;
        }

        Component statut;
        // State 1 is outgoing ringing, 2 is incoming ringing, and any other non-zero state shows a
        // running timer; 125 s reads "02:05".
        switch (s) {
            case 1 -> statut = Component.translatable("rphone.call.ringing_out");
            case 2 -> statut = Component.translatable("rphone.call.ringing_in");
            default -> {
                long sec = (System.currentTimeMillis() - ClientPhone.callStartedAt) / 1000;
                statut = Component.literal(String.format("%02d:%02d", sec / 60, sec % 60));
            }
        }
        PhoneScreen.noShadowCentered(g, font, statut, sx + sw2 / 2, sub, s == 3 ? 0xFF2D6E78 : 0xFF6E8A8C);

        if (s != 3) {
            // While ringing, the dot count cycles 0 to 3, changing every 400 ms.
            int dots = (int) ((System.currentTimeMillis() / 400) % 4);
            PhoneScreen.noShadowCentered(g, font, ".".repeat(dots), sx + sw2 / 2, sub + 12, 0xFF6E8A8C);
        }

        String touche = ClientEvents.callKeyLabel();
        Component aide = (s == 2)
                ? Component.translatable("rphone.call.hint_answer", touche)
                : Component.translatable("rphone.call.hint_hangup", touche);
        int ay = sy + sh2 - 26;
        // Only an incoming call blinks, alternating green and red every 500 ms; other states stay
        // red.
        boolean blink = s == 2 && (System.currentTimeMillis() / 500) % 2 == 0;
        int bw = font.width(aide) + 10;
        // The button is the hint width plus 10 px, centred on the screen area.
        g.fill(sx + (sw2 - bw) / 2, ay - 2, sx + (sw2 + bw) / 2, ay + font.lineHeight + 2, blink ? 0xFF56B85F : 0xFFD9544E);
        PhoneScreen.noShadowCentered(g, font, aide, sx + sw2 / 2, ay + 1, 0xFFFFFFFF);

    }

    /**
     * Bandeaux de notifications (haut-droite, ou haut-gauche si
     * {@code NOTIF_LEFT}, sauf quand l'appel est ancre sur le cote). Fondu
     * entree/sortie, sous-texte tronque a la largeur, bordure d'accent selon l'app.
     */
    private void renderNotifications(GuiGraphics g, Font font, int sw) {
        // One timestamp is used for both expiry and fading, so they agree within the frame.
        long now = System.currentTimeMillis();
        boolean gauche = RpConfig.NOTIF_LEFT.get();
        // Si l'overlay d'appel est ancre sur ce cote, decale de l'autre cote
        boolean callCote = ClientPhone.callState != 0 && RpConfig.CALL_ON_SIDE.get();
        // The side-anchored call panel sits on the left, so notifications move to the right.
        if (callCote) gauche = false;
        // Removal and iteration both happen while holding the list's lock, so code locking the
        // same list cannot change it in between.
        synchronized (ClientPhone.NOTIFICATIONS) {
            // Notifications expire 4500 ms after birth.
            ClientPhone.NOTIFICATIONS.removeIf(n -> now - n.bornAt() > 4500);
            int y = 6;
            for (ClientPhone.Notification n : ClientPhone.NOTIFICATIONS) {
                long age = now - n.bornAt();
                float t = age / 4500f;
                // Fade in over the first 6% (270 ms) and out over the last 15% (675 ms). Age 4000
                // gives t ≈ 0.889 and alpha ≈ 0.74.
                float alpha = t < 0.06f ? t / 0.06f : t > 0.85f ? (1f - t) / 0.15f : 1f;
                // The floor of 0.05 keeps the banner faintly visible at the edges of its life.
                alpha = Mth.clamp(alpha, 0.05f, 1f);
                // Glissement horizontal d'entree
                int slide = t < 0.06f ? (int) ((1f - t / 0.06f) * 30) : 0;

                String titre = n.title();
                // Text wider than 130 px is cut and marked with "..".
                String sous = font.plainSubstrByWidth(n.text(), 130);
                if (!sous.equals(n.text())) sous += "..";
                // Minimum width is 90. The 8 + 18 + 8 + 12 covers the left padding, the 16 px icon
                // with its gap, the right margin, and the bell's slot.
                int w = Math.max(90, Math.max(font.width(titre), font.width(sous)) + 8 + 18 + 8 + 12);
                int h = 28;
                // The slide moves the banner toward the screen edge it is anchored to.
                int bx = gauche ? 6 - slide : sw - w - 6 + slide;

                // Couleurs : defaut bleu-vert, TalcLove rose, Commissariat bleu police.
                boolean loveApp = titre.startsWith("TalcLove");
                boolean policeApp = titre.startsWith("Commissariat");
                int fond = loveApp ? LOVE_BG : 0xE01A222C;
                int accent = loveApp ? LOVE_PINK : policeApp ? POLICE_BLUE : 0xFF53AFBA;
                // The background is capped at 224 alpha; the accent and text use full 255 at alpha
                // 1.
                int a = (int) (alpha * 224) << 24;
                int opaque = (int) (alpha * 255) << 24;
                g.fill(bx, y, bx + w, y + h, a | (fond & 0x00FFFFFF));
                // On the left the accent is a 2 px vertical bar; on the right it is a 2 px top
                // bar.
                g.fill(bx, y, bx + (gauche ? 2 : w), y + (gauche ? h : 2), opaque | (accent & 0x00FFFFFF));

                // Pictogramme : vraie tête du contact, ou icône de l'app pour
                // les apps systeme (TalcLove / Commissariat).
                if (loveApp || policeApp) {
                    // The tint carries the fade into the icon blit and is reset afterwards, so
                    // later drawing is not tinted.
                    g.setColor(1f, 1f, 1f, alpha);
                    g.blit(loveApp ? ICON_LOVE : ICON_POLICE, bx + 6, y + 6, 16, 16, 0, 0, 56, 56, 56, 56);
                    g.setColor(1f, 1f, 1f, 1f);
                } else {
                    net.minecraft.client.gui.components.PlayerFaceRenderer
                            .draw(g, ClientPhone.skinOf(n.from()), bx + 6, y + 6, 16);
                }
                g.drawString(font, titre, bx + 27, y + 5, opaque | 0x00FFFFFF, false);
                g.drawString(font, sous, bx + 27, y + 16, opaque | 0x00B8C4CE, false);
                // The 8x8 bell sits 12 px from the right edge, in the slot reserved by the width
                // formula.
                drawBell(g, bx + w - 12, y + 5, opaque | 0x00FFE352);
                // Banners stack 32 px apart, starting at y = 6.
                y += h + 4;
            }
        }
    }

    /** Petite cloche pixelisee, repere visuel "ca sonne". */
    private void drawBell(GuiGraphics g, int x, int y, int col) {
        // The bell is built row by row, top to bottom: knob, crown, body, rim, then clapper.
        g.fill(x + 3, y, x + 5, y + 1, col);
        g.fill(x + 2, y + 1, x + 6, y + 2, col);
        g.fill(x + 1, y + 2, x + 7, y + 5, col);
        g.fill(x, y + 5, x + 8, y + 6, col);
        g.fill(x + 3, y + 6, x + 5, y + 8, col);
    }

    /**
     * Viseur de l'appareil photo :
     *  - masque hors-cadre quand un ratio est actif ;
     *  - equerres aux coins du cadrage ;
     *  - reticule central et voyant rouge clignotant ;
     *  - libelle du mode et barre des touches ;
     *  - accuse d'enregistrement.
     */
    private void renderViewfinder(GuiGraphics g, Font font, int sw, int sh) {
        // r is the frame as {x, y, w, h}.
        int[] r = photoFrame(sw, sh);
        int col = 0xFFFFFFFF;

        // Masque hors-cadre (quatre bandes) quand le ratio est actif
        if (ClientPhone.photoMode != 0) {
            // The side bands span the full height; the top and bottom bands span only the frame
            // width, so the bands never overlap.
            g.fill(0, 0, r[0], sh, 0xB0000000);
            g.fill(r[0] + r[2], 0, sw, sh, 0xB0000000);
            g.fill(r[0], 0, r[0] + r[2], r[1], 0xB0000000);
            g.fill(r[0], r[1] + r[3], r[0] + r[2], sh, 0xB0000000);
        }

        // Coins du cadrage utile
        int l = 18, h = 2, m = 10;
        // The corners are inset 10 px from the frame edges.
        int l0 = r[0] + m, t0 = r[1] + m, l1 = r[0] + r[2] - m, t1 = r[1] + r[3] - m;
        // The sign arguments point each bracket's arms toward the inside of the frame.
        corner(g, l0, t0, l, 1, 1, col, h);
        corner(g, l1, t0, l, -1, 1, col, h);
        corner(g, l0, t1, l, 1, -1, col, h);
        corner(g, l1, t1, l, -1, -1, col, h);

        // Reticule central et voyant rouge clignotant
        int cx = r[0] + r[2] / 2, cy = r[1] + r[3] / 2;
        g.fill(cx - 1, cy - 5, cx + 1, cy + 5, 0x80FFFFFF);
        g.fill(cx - 5, cy - 1, cx + 5, cy + 1, 0x80FFFFFF);
        // The red dot near the top-left corner is on for 600 ms, then off for 600 ms.
        if (System.currentTimeMillis() / 600 % 2 == 0) {
            g.fill(l0 + 4, t0 + 4, l0 + 10, t0 + 10, 0xFFD9544E);
        }

        // Indicateur de mode
        String modeLabel = switch (ClientPhone.photoMode) {
            case 1 -> "PHOTO 9:16";
            default -> "PHOTO";
        };
        g.drawString(font, modeLabel, l0 + 14, t0 + 5, col, false);

        // Barre des touches
        renderCameraKeys(g, font, r, sh);

        // accuse d'enregistrement
        if (!ClientPhone.lastPhotoName.isEmpty()
                && System.currentTimeMillis() - ClientPhone.flashAt < 2500
                && System.currentTimeMillis() - ClientPhone.flashAt > 300) {
            PhoneScreen.noShadowCentered(g, font, Component.translatable("rphone.camera.saved"), sw / 2, r[1] + m + 5, 0xFF56B85F);
        }
    }

    /** Cadre de photographie avec ratio, centre. Renvoie {x, y, w, h}. */
    static int[] photoFrame(int sw, int sh) {
        // A ratio of 0 or less means the full screen.
        float ratio = ClientPhone.photoRatio();
        if (ratio <= 0f) return new int[]{0, 0, sw, sh};
        // Fit the width first, and fall back to the height if that is too tall. For sw=480, sh=270
        // and ratio 0.5625, h=853 is too tall, so h=270, w=152 and x=164.
        int w = sw, h = Math.round(sw / ratio);
        if (h > sh) {
            h = sh;
            w = Math.round(sh * ratio);
        }
        // Both sizes are kept between 1 and the screen size.
        w = Math.max(1, Math.min(w, sw));
        h = Math.max(1, Math.min(h, sh));
        return new int[]{(sw - w) / 2, (sh - h) / 2, w, h};
    }

    /** Sous-titre (fond noir translucide, bas du cadrage). */
    private static void renderCaption(GuiGraphics g, Font font, int sw, int sh) {
        int[] r = photoFrame(sw, sh);
        // Wrap the caption to the frame width minus 24 px of margin.
        var lignes = font.split(Component.literal(ClientPhone.caption), r[2] - 24);
        int bh = lignes.size() * (font.lineHeight + 2) + 8;
        // The box is centred about a quarter of the frame height above the frame bottom, raised a
        // further 6 px.
        int y0 = r[1] + r[3] - r[3] / 4 - bh / 2 - 6;
        g.fill(r[0], y0, r[0] + r[2], y0 + bh, 0x99000000);
        int yy = y0 + 4;
        for (var ligne : lignes) {
            g.drawString(font, ligne, r[0] + (r[2] - font.width(ligne)) / 2, yy, 0xFFFFFFFF, false);
            yy += font.lineHeight + 2;
        }
    }

    /**
     * Barre des touches de l'appareil photo : F, T, CD, CG et la touche du
     * telephone, chacune suivie d'un pictogramme pixelise. Affiche aussi le
     * niveau de zoom.
     */
    private void renderCameraKeys(GuiGraphics g, Font font, int[] r, int sh) {
        // The key bar sits 24 px above the frame bottom, 10 px from its left edge.
        int x = r[0] + 10, y = r[1] + r[3] - 24;
        int slot = 26;
        // niveau de zoom
        if (ClientPhone.cameraZoom < 0.999f) {
            String z = String.format(java.util.Locale.FRENCH, "x%.1f", 1f / ClientPhone.cameraZoom);
            g.drawString(font, z, r[0] + r[2] - font.width(z) - 10, y + 5, 0xFFFFFFFF, true);
        }
        // drawKeyIcon returns the icon x plus 14, and adding slot - 18 leaves an 8 px gap before
        // the next tile.
        x = drawKeyIcon(g, font, x, y, "F", 0) + slot - 18;
        x = drawKeyIcon(g, font, x, y, "T", 1) + slot - 18;
        x = drawKeyIcon(g, font, x, y, "CD", 2) + slot - 18;
        x = drawKeyIcon(g, font, x, y, "CG", 3) + slot - 18;
        // The phone key's label is upper-cased and cut to three characters to fit a tile.
        String phone = ClientEvents.PHONE_KEY.getTranslatedKeyMessage().getString().toUpperCase(java.util.Locale.ROOT);
        if (phone.length() > 3) phone = phone.substring(0, 3);
        drawKeyIcon(g, font, x, y, phone, 4);
    }

    /** Tuile touche : fond translucide, libelle + pictogramme. Renvoie le x suivant. */
    private int drawKeyIcon(GuiGraphics g, Font font, int x, int y, String label, int icon) {
        // The tile is the label width plus 3 px of padding on each side, and 14 px tall.
        int tw = font.width(label) + 6;
        g.fill(x, y, x + tw, y + 14, 0xB0000000);
        g.fill(x, y, x + tw, y + 1, 0x40FFFFFF);
        g.drawString(font, label, x + 3, y + 3, 0xFFFFFFFF, false);
        // pictogramme a droite de la tuile
        int ix = x + tw + 3, iy = y + 7;
        int glyphe = 0xFFFFFFFF;
        switch (icon) {
            case 0 -> { // deux glissieres
                g.fill(ix, iy - 3, ix + 9, iy - 2, glyphe);
                g.fill(ix + 7, iy - 5, ix + 8, iy - 1, glyphe);
                g.fill(ix, iy + 2, ix + 9, iy + 3, glyphe);
                g.fill(ix + 1, iy + 1, ix + 2, iy + 5, glyphe);
            }
            case 1 -> { // zone de texte
                g.fill(ix, iy - 4, ix + 10, iy + 4, 0x99FFFFFF);
                g.fill(ix + 2, iy - 2, ix + 8, iy - 1, 0xFF000000);
                g.fill(ix + 2, iy + 1, ix + 6, iy + 2, 0xFF000000);
            }
            case 2 -> { // deux cadres
                g.fill(ix, iy - 2, ix + 7, iy + 2, glyphe);
                g.fill(ix + 1, iy - 1, ix + 6, iy + 1, 0xFF000000);
                g.fill(ix + 9, iy - 4, ix + 13, iy + 4, glyphe);
                g.fill(ix + 10, iy - 3, ix + 12, iy + 3, 0xFF000000);
            }
            case 3 -> { // appareil photo
                g.fill(ix, iy - 3, ix + 12, iy + 5, glyphe);
                g.fill(ix + 3, iy - 5, ix + 8, iy - 3, glyphe);
                g.fill(ix + 4, iy - 1, ix + 8, iy + 3, 0xFF000000);
                g.fill(ix + 5, iy, ix + 7, iy + 2, glyphe);
            }
            default -> { // croix pixel
                // Two 8-step diagonals of single pixels form a red X.
                for (int i = 0; i < 8; i++) {
                    g.fill(ix + i, iy - 4 + i, ix + i + 1, iy - 3 + i, 0xFFD9544E);
                    g.fill(ix + 7 - i, iy - 4 + i, ix + 8 - i, iy - 3 + i, 0xFFD9544E);
                }
            }
        }
        // The step is a fixed 14 px from the icon start, whatever the glyph's width.
        return ix + 14;
    }

    /** Une equerre d'angle (branche horizontale + verticale), epaisseur constante. */
    private void corner(GuiGraphics g, int x, int y, int l, int sx, int sy, int col, int t) {
        // The first fill is the horizontal arm (l long, t thick), the second the vertical arm.
        // min/max normalise negative directions, so at the right corner the arm spans x - 18 to x.
        g.fill(Math.min(x, x + sx * l), Math.min(y, y + sy * t), Math.max(x, x + sx * l), Math.max(y, y + sy * t), col);
        g.fill(Math.min(x, x + sx * t), Math.min(y, y + sy * l), Math.max(x, x + sx * t), Math.max(y, y + sy * l), col);
    }

    private void renderFlash(GuiGraphics g, int sw, int sh) {
        // A negative dt, meaning flashAt is in the future, is ignored like an expired flash.
        long dt = System.currentTimeMillis() - ClientPhone.flashAt;
        if (dt < 0 || dt > 350) return;
        // White alpha drops linearly from 0xE0 to 0 over 350 ms; dt=175 gives 0x70.
        float a = 1f - dt / 350f;
        g.fill(0, 0, sw, sh, ((int) (a * 0xE0)) << 24 | 0xFFFFFF);
    }

    /**
     * Tente d'afficher la tete associee a (joueur, nom). Renvoie
     * {@code true} si une image a ete dessinee − sinon l'appelant retombe sur
     * la tete du skin.
     */
    private static boolean teteIdentite(GuiGraphics g, UUID joueur, String nom, int x, int y, int taille) {
        // Without a name there is nothing to match, so the caller uses its fallback.
        if (nom == null || nom.isBlank()) return false;
        // Tete fixe associee au nom du personnage.
        net.minecraft.resources.ResourceLocation fixe = CharacterHeads.pour(nom);
        if (fixe != null) {
            g.blit(fixe, x, y, taille, taille, 0, 0, 64, 64, 64, 64);
            return true;
        }
        // Search for a profile owned by this player whose name matches the trimmed name, ignoring
        // case.
        for (ClientPhone.RpProfile p : ClientPhone.PROFILES) {
            if (!p.owner().equals(joueur) || !p.name().equalsIgnoreCase(nom.trim())) continue;
            // ProfileHeads is only asked when the profile's head array holds 256 entries; the
            // photo is blitted as an 8x8 texture.
            if (p.head().length == 256) {
                net.minecraft.resources.ResourceLocation photo = ProfileHeads.get(p.id());
                if (photo != null) {
                    g.blit(photo, x, y, taille, taille, 0, 0, 8, 8, 8, 8);
                    return true;
                }
            }
        }
        // Returns false when no fixed head or matching photo is found.
        return false;
    }

}
