/*
 * Draws the prop-hunt HUD each frame from render: a banner naming the entity being watched, then
 * the wand hint, then, for a disguised local player, key hints in the bottom-left corner and a
 * progress bar where the XP bar sits. The static hidden flag leaves only the banner. barActive
 * decides whether the bar shows, using the freeze countdown and taunt timer in ClientEvents, and
 * renderBar shows the countdown in preference to the taunt wait. The disguise comes from
 * Disguises.CLIENT, keyed by the local player's UUID.
 */
package fr.zenvozo.prophunt.client;

import fr.zenvozo.prophunt.Disguise;
import fr.zenvozo.prophunt.Disguises;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Heads-up display while disguised or spectating:
 * - control hints,
 * - the freeze countdown / taunt readiness bar,
 * - a banner naming the watched hider while spectating.
 */
public final class PropHud {

    /**
     * Both sprites are tinted through setColor in renderBar, so the same textures serve the orange
     * freeze bar and the yellow taunt bar.
     */
    private static final ResourceLocation BAR_BACKGROUND =
            ResourceLocation.withDefaultNamespace("hud/experience_bar_background");
    private static final ResourceLocation BAR_PROGRESS =
            ResourceLocation.withDefaultNamespace("hud/experience_bar_progress");

    private static final int GRAY = 0xFFAAAAAA;
    private static final int ORANGE = 0xFFFFAA00;
    private static final int GREEN = 0xFF55FF55;
    private static final int YELLOW = 0xFFFFFF55;

    /** When set, only the watched banner is drawn; hints and the bar are hidden. */
    public static boolean hidden = false;

    private PropHud() {
    }

    /**
     * Null when there is no local player or Disguises.CLIENT has no entry for its UUID; the key
     * hints and the bar are skipped on null.
     */
    private static Disguise local() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? null : Disguises.CLIENT.get(mc.player.getUUID());
    }

    /** Whether the cooldown bar is currently shown. */
    public static boolean barActive() {
        // The bar shows while the freeze countdown is non-negative or until tauntReadyAt has
        // passed; when both hold, renderBar picks the countdown.
        if (hidden || local() == null) {
            return false;
        }
        return ClientEvents.secondsBeforeFreeze() >= 0 || System.currentTimeMillis() < ClientEvents.tauntReadyAt;
    }

    public static void render(GuiGraphics g, int screenW, int screenH) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) {
            return;
        }
        // Drawn before the hidden check, so the spectator banner survives hiding.
        renderWatched(g, mc, screenW);
        // Masqué : seul le bandeau « tu regardes » reste, tout le reste s'efface.
        if (hidden) {
            return;
        }
        // Wand hint under the crosshair.
        WandTarget.renderHint(g, screenW, screenH);
        // The wand hint above appears even for undisguised players; only the key hints and the bar
        // need a disguise.
        Disguise d = local();
        if (d == null) {
            return;
        }

        renderKeys(g, mc.font, d, screenW, screenH);
        if (barActive()) {
            renderBar(g, mc.font, screenW, screenH);
        }
    }

    /** Nameplate-like banner showing which hider the spectator is watching. */
    private static void renderWatched(GuiGraphics g, Minecraft mc, int screenW) {
        Entity watched = ClientEvents.watched();
        if (watched == null) {
            return;
        }
        Font font = mc.font;
        String name = watched.getDisplayName().getString();
        String top = "Tu regardes";
        String bottom = "clic G / D : suivant · souris : regarde autour · bouge : reviens";

        int cx = screenW / 2;
        // The name is drawn at double scale, so its width counts twice: a 40 px name with a 55 px
        // header gives max(80, 55) + 16 = 96, spanning cx ± 48.
        int w = Math.max(font.width(name) * 2, font.width(top)) + 16;
        // A translucent backdrop from y 4 to 42, then a one-pixel cyan stripe along its top edge.
        g.fill(cx - w / 2, 4, cx + w / 2, 42, 0xA0000000);
        g.fill(cx - w / 2, 4, cx + w / 2, 5, 0xFF55FFFF);

        g.drawCenteredString(font, top, cx, 8, 0xFF9FE8FF);

        // Scaling after the translate keeps the doubled name centred on cx, 21 px down.
        g.pose().pushPose();
        g.pose().translate(cx, 21, 0);
        g.pose().scale(2f, 2f, 1f);
        g.drawCenteredString(font, name, 0, 0, 0xFFFFFFFF);
        g.pose().popPose();

        // Peut être plus large que l'écran (petites fenêtres) : il dépasserait alors des deux
        // côtés. On l'omet plutôt que de l'afficher tronqué.
        int wb = font.width(bottom);
        if (wb < screenW - 8) {
            g.drawCenteredString(font, bottom, cx, 46, 0xFFB0B0B0);
        }
    }

    private static void renderKeys(GuiGraphics g, Font font, Disguise d, int screenW, int screenH) {
        String rotateKey = ClientEvents.ROTATE.getTranslatedKeyMessage().getString();
        String tauntKey = ClientEvents.TAUNT.getTranslatedKeyMessage().getString();

        List<String> lines = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        if (d.plush()) {
            lines.add("Peluche vivante · [" + tauntKey + "] son");
            colors.add(GRAY);
        } else {
            if (ClientEvents.frozen) {
                lines.add("Figé · clic G / D : voir les autres");
                colors.add(GREEN);
            }
            lines.add("[" + rotateKey + "] tourner   [" + tauntKey + "] son");
            colors.add(GRAY);
        }
        lines.add("Redevenir toi : accroupi + clic avec la baguette");
        colors.add(GRAY);

        int widest = 0;
        for (String l : lines) {
            widest = Math.max(widest, font.width(l));
        }
        // Ne pas empiéter sur le hotbar centré : on réduit si ça déborde.
        int room = screenW / 2 - 91 - 4 - 6;
        float scale = widest <= room ? 1f : Math.max(0.5f, (float) room / widest);

        g.pose().pushPose();
        g.pose().translate(4, screenH - 4, 0);
        g.pose().scale(scale, scale, 1f);
        // Lines are drawn from the last one upward, 10 scaled units apart, so the list's final
        // line sits at the bottom edge and earlier lines stack above it.
        int y = -9;
        for (int i = lines.size() - 1; i >= 0; i--) {
            g.drawString(font, lines.get(i), 0, y, colors.get(i), true);
            y -= 10;
        }
        g.pose().popPose();
    }

    private static void renderBar(GuiGraphics g, Font font, int screenW, int screenH) {
        long now = System.currentTimeMillis();
        float fill;
        String label;
        int color;

        float countdown = ClientEvents.secondsBeforeFreeze();
        if (countdown >= 0) {
            // Fill is zero at 3 s left and full at 0: a countdown of 1.5 gives 1 - 1.5/3 = 0.5.
            fill = 1f - countdown / 3f;
            // The dot is swapped for a comma, so 1.5 shows as "1,5 s".
            label = "Figé dans " + String.format("%.1f", countdown).replace('.', ',') + " s";
            color = ORANGE;
        } else {
            long left = ClientEvents.tauntReadyAt - now;
            // The full taunt wait is taken as 10 s, so 4000 ms left gives a fill of 0.6. The label
            // rounds up: 4000 ms shows 4 s and 4001 ms shows 5 s.
            fill = 1f - left / 10000f;
            label = "Son dans " + ((left + 999) / 1000) + " s";
            color = YELLOW;
        }
        // The clamp turns a countdown above 3 s, or a taunt wait above 10 s, into an empty bar
        // rather than a negative width.
        fill = Math.max(0f, Math.min(1f, fill));

        // The bar is 182 by 5 px, centred on the screen at the XP bar's position.
        int x = screenW / 2 - 91;
        int y = screenH - 32 + 3;

        // The tint comes from the ARGB constant's channels; ORANGE gives r 1, g 0xAA/255 ≈ 0.67, b
        // 0.
        float r = ((color >> 16) & 0xFF) / 255f;
        float gg = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;
        g.setColor(r, gg, b, 1f);
        g.blitSprite(BAR_BACKGROUND, x, y, 182, 5);
        // Fill 0.5 gives 91 px. The partial blit crops the progress sprite to that width rather
        // than stretching it.
        int filled = Math.round(182 * fill);
        if (filled > 0) {
            g.blitSprite(BAR_PROGRESS, 182, 5, 0, 0, x, y, filled, 5);
        }
        // Resets the tint so later HUD drawing is not coloured.
        g.setColor(1f, 1f, 1f, 1f);

        // Outlined label centred above the bar, like the vanilla XP level number.
        int tx = (screenW - font.width(label)) / 2;
        int ty = screenH - 31 - 4;
        // Four black copies, each shifted one pixel in one direction, form the outline before the
        // coloured label goes on top.
        g.drawString(font, label, tx + 1, ty, 0xFF000000, false);
        g.drawString(font, label, tx - 1, ty, 0xFF000000, false);
        g.drawString(font, label, tx, ty + 1, 0xFF000000, false);
        g.drawString(font, label, tx, ty - 1, 0xFF000000, false);
        g.drawString(font, label, tx, ty, color, false);
    }
}
