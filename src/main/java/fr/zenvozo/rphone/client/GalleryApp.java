package fr.zenvozo.rphone.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Galerie d'images façon iPhone : grille de miniatures → clic = plein écran (haute qualité).
 * Les miniatures sont générées UNE fois (NativeImage + DynamicTexture) et mises en cache ;
 * le plein écran n'est chargé que pour l'image ouverte puis libéré.
 *
 * Les images sont des captures PNG ({@code screenshots/rphone_*.png}).
 */
public class GalleryApp {

    private static final int COLS = 3;
    private static final int GAP = 4;
    /**
     * Thumbnails are always sampled into a 96×96 texture, whatever the on-screen cell size; blit
     * scales them.
     */
    private static final int THUMB = 96; // miniature stockée en interne (netteté correcte)

    private final List<File> photos = new ArrayList<>();
    private int index = -1;
    private boolean viewing = false;
    private int scroll = 0;

    /** Dernière zone reçue au render (pour borner le scroll aux clics / à la molette). */
    private int lastW = 226, lastH = 300;

    /** Miniatures générées : index → texture 96×96 en mémoire. */
    private final Map<Integer, ResourceLocation> thumbs = new HashMap<>();
    /**
     * Indexes whose decode failed are not retried until close() clears this set.
     */
    private final Set<Integer> thumbFailed = new HashSet<>();

    /** Texture plein écran courante (une seule chargée à la fois). */
    private DynamicTexture texture;
    private ResourceLocation textureId;
    private int texW, texH, loadedIndex = -1;

    /** Afficher le nom de fichier sous la photo en plein écran. */
    public boolean showNames = true;

    /** Mode "sélection" : un tap sélectionne la photo sans ouvrir le plein écran. */
    public boolean pickMode = false;

    // ── Cycle de vie ─────────────────────────────────────────────────────────
    public void open() {
        // Thumbnails are keyed by list index, so the cached textures are released before the list
        // is rebuilt. Otherwise index i could show another photo's thumbnail.
        close();
        photos.clear();
        index = -1;
        viewing = false;
        scroll = 0;
        File[] files = new File(Minecraft.getInstance().gameDirectory, "screenshots")
            .listFiles((d, n) -> n.startsWith("rphone_") && n.endsWith(".png"));
        // listFiles returns null when the folder is missing or unreadable; the gallery then stays
        // empty.
        if (files == null) return;
        // Sorted by name, descending, so index 0 is the name that sorts last.
        Arrays.sort(files, Comparator.comparing(File::getName).reversed()); // plus récentes d'abord
        photos.addAll(Arrays.asList(files));
    }

    /** Image actuellement sélectionnée, ou null. */
    public File current() {
        return (photos.isEmpty() || index < 0 || index >= photos.size()) ? null : photos.get(index);
    }

    public boolean isViewing() {
        return viewing;
    }

    /** Revient à la grille depuis le plein écran. {@code true} si l'écran a consommé le clic. */
    public boolean backToGrid() {
        if (!viewing) return false;
        viewing = false;
        unloadFull();
        return true;
    }

    /** Molette : défilement de la grille, ou image suivante/précédente en plein écran. */
    public void scroll(double dir) {
        if (photos.isEmpty()) return;
        if (viewing) {
            // In full view, scrolling down (dir < 0) moves to index + 1, the older photo. It is
            // clamped at both ends, without wrapping.
            index = Math.max(0, Math.min(photos.size() - 1, index + (dir < 0 ? 1 : -1)));
        } else {
            // Uses the area size from the last render, since wheel events carry no size. Each
            // wheel step moves 24 px. Example: 7 photos at w = 226 give a content height of 222,
            // below 300, so max is 0 and the grid does not move.
            int max = Math.max(0, contentHeight(lastW) - lastH);
            scroll = Math.max(0, Math.min(max, scroll - (int) (dir * 24)));
        }
    }

    public void close() {
        unloadFull();
        Minecraft mc = Minecraft.getInstance();
        for (ResourceLocation loc : thumbs.values()) mc.getTextureManager().release(loc);
        thumbs.clear();
        thumbFailed.clear();
    }

    private void unloadFull() {
        if (texture != null && textureId != null) Minecraft.getInstance().getTextureManager().release(textureId);
        texture = null;
        textureId = null;
        loadedIndex = -1;
    }

    /** Charge l'image d'index i en haute qualité (une seule à la fois). */
    private void loadFull(int i) {
        // Asking again for the index already loaded does nothing, so renderFull can call this
        // every frame.
        if (i == loadedIndex || i < 0 || i >= photos.size()) return;
        unloadFull();
        try (FileInputStream in = new FileInputStream(photos.get(i))) {
            NativeImage img = NativeImage.read(in);
            texW = img.getWidth();
            texH = img.getHeight();
            texture = new DynamicTexture(img);
            textureId = ResourceLocation.fromNamespaceAndPath("rphone", "gallery/full_" + i);
            Minecraft.getInstance().getTextureManager().register(textureId, texture);
            loadedIndex = i;
        } catch (Exception e) {
            // On failure nothing is registered and textureId stays null, so renderFull draws only
            // the frame and the background.
            loadedIndex = -1;
        }
    }

    /** Miniature carrée 96×96, générée + naïve-downscalée à la demande, mise en cache. */
    private ResourceLocation thumb(int i) {
        ResourceLocation loc = thumbs.get(i);
        if (loc != null || thumbFailed.contains(i)) return loc;
        try (FileInputStream in = new FileInputStream(photos.get(i))) {
            NativeImage src = NativeImage.read(in);
            int sw = src.getWidth(), sh = src.getHeight();
            int side = Math.min(sw, sh);
            // Center crop to the shorter side. A 1920×1080 shot gives side 1080, ox 420, oy 0.
            int ox = (sw - side) / 2, oy = (sh - side) / 2; // crop centré
            NativeImage dst = new NativeImage(THUMB, THUMB, false);
            for (int y = 0; y < THUMB; y++) {
                for (int x = 0; x < THUMB; x++) {
                    // Nearest-neighbour sampling with alpha forced opaque. With side 1080 and x =
                    // 95, the source x is 420 + 95 × 1080 / 96 = 1488.
                    dst.setPixelRGBA(x, y, src.getPixelRGBA(ox + x * side / THUMB, oy + y * side / THUMB) | 0xFF000000);
                }
            }
            // The source is closed once sampled; dst is kept by the DynamicTexture registered
            // below.
            src.close();
            loc = ResourceLocation.fromNamespaceAndPath("rphone", "gallery/thumb_" + i);
            Minecraft.getInstance().getTextureManager().register(loc, new DynamicTexture(dst));
            thumbs.put(i, loc);
            return loc;
        } catch (Exception e) {
            thumbFailed.add(i);
            return null;
        }
    }

    // ── Grille ───────────────────────────────────────────────────────────────
    private int cell(int w) {
        // Cell side for three columns, with 6 px margins on each side and 4 px gaps: w = 226 gives
        // (226 − 12 − 8) / 3 = 68.
        return (w - 12 - (COLS - 1) * GAP) / COLS;
    }

    private int contentHeight(int w) {
        // Rows use ceiling division. Each row takes cell + gap, plus 6 px of padding: 7 photos at
        // w = 226 give 3 rows, so 3 × 72 + 6 = 222.
        int rows = (photos.size() + COLS - 1) / COLS;
        return rows * (cell(w) + GAP) + 6;
    }

    /** Rectangle d'une cellule (x, y, taille), y tenant compte du scroll. */
    private int[] cellRect(int i, int x, int y, int w) {
        int c = cell(w);
        int gridW = COLS * c + (COLS - 1) * GAP;
        // Centers the grid to absorb the remainder from cell(): 3 × 68 + 8 = 212, an offset of 7
        // at w = 226.
        int ix = x + (w - gridW) / 2 + (i % COLS) * (c + GAP);
        int iy = y + GAP + (i / COLS) * (c + GAP) - scroll;
        return new int[]{ix, iy, c, c};
    }

    // ── Rendu ────────────────────────────────────────────────────────────────
    public void render(GuiGraphics g, Font font, int x, int y, int w, int h, int mouseX, int mouseY) {
        lastW = w;
        lastH = h;
        if (photos.isEmpty()) {
            PhoneScreen.noShadowCentered(g, font, Component.translatable("rphone.gallery.empty"),
                x + w / 2, y + h / 2 - 10, 0xFF6E8A8C);
            PhoneScreen.noShadowCentered(g, font, Component.translatable("rphone.gallery.hint"),
                x + w / 2, y + h / 2 + 4, 0xFF6E8A8C);
            return;
        }
        if (viewing) {
            renderFull(g, font, x, y, w, h, mouseX, mouseY);
            return;
        }

        int max = Math.max(0, contentHeight(w) - h);
        // Clamped again every frame, because the area or the photo count may have shrunk since the
        // last scroll.
        scroll = Math.max(0, Math.min(max, scroll));
        // Clips cells that scroll past the app area. The bounds are multiplied by
        // PhoneScreen.UI_ZOOM.
        g.enableScissor(Math.round(x * PhoneScreen.UI_ZOOM), Math.round(y * PhoneScreen.UI_ZOOM),
            Math.round((x + w) * PhoneScreen.UI_ZOOM), Math.round((y + h) * PhoneScreen.UI_ZOOM));
        // Limite le décodage des miniatures à 2 par frame pour éviter un gel à l'ouverture.
        int loadedThisFrame = 0;
        for (int i = 0; i < photos.size(); i++) {
            int[] r = cellRect(i, x, y, w);
            // Cells entirely outside the area are skipped, so they neither draw nor spend the
            // decode budget.
            if (r[1] + r[3] < y || r[1] > y + h) continue;
            boolean hover = mouseX >= r[0] && mouseX < r[0] + r[2] && mouseY >= r[1] && mouseY < r[1] + r[3];
            boolean selected = pickMode && i == index; // déjà choisie → entourage
            g.fill(r[0] - 1, r[1] - 1, r[0] + r[2] + 1, r[1] + r[3] + 1,
                selected ? 0xFFC38D21 : (hover ? 0xFF53AFBA : 0xFFFFFFFF));
            // N'affiche la miniature que si elle est déjà en cache OU qu'il reste du budget
            // de frame. Sinon case placeholder vide.
            ResourceLocation t = null;
            if (thumbs.containsKey(i) || loadedThisFrame < 2) {
                // Only a first-time decode counts against the budget; cached thumbnails always
                // draw.
                if (!thumbs.containsKey(i) && !thumbFailed.contains(i)) loadedThisFrame++;
                t = thumb(i);
            }
            if (t != null) {
                g.blit(t, r[0], r[1], r[2], r[3], 0, 0, THUMB, THUMB, THUMB, THUMB);
            } else {
                g.fill(r[0], r[1], r[0] + r[2], r[1] + r[3], 0xFF10151B);
            }
            if (selected) { // petite coche dans le coin
                int bx = r[0] + r[2] - 12, by = r[1] + r[3] - 12;
                g.fill(bx, by, bx + 10, by + 10, 0xFFFFE352);
                g.fill(bx + 2, by + 5, bx + 4, by + 7, 0xFF4A3A0F);
                g.fill(bx + 4, by + 3, bx + 8, by + 5, 0xFF4A3A0F);
            }
        }
        g.disableScissor();
        // Indicateur de scroll discret.
        if (max > 0) {
            // Bar length is proportional to the visible fraction, at least 12 px: h = 300 with
            // content 606 gives 148. barY runs from y down to y + h − barH as scroll goes from 0
            // to max.
            int barH = Math.max(12, h * h / contentHeight(w));
            int barY = y + (h - barH) * scroll / max;
            g.fill(x + w - 4, barY, x + w - 2, barY + barH, 0xFF53AFBA);
        }
    }

    private void renderFull(GuiGraphics g, Font font, int x, int y, int w, int h, int mouseX, int mouseY) {
        loadFull(index);
        // Zone image (laisse la marge basse pour la barre nav).
        int ax = x + 6, ay = y + 4, aw = w - 14, ah = h - 34;
        g.fill(ax - 2, ay - 2, ax + aw + 2, ay + ah + 2, 0xFFFFFFFF); // cadre fin
        g.fill(ax - 1, ay - 1, ax + aw + 1, ay + ah + 1, 0xFF2D6E78);
        // Fond uni pour combler les marges latérales si le ratio ne tombe pas juste.
        g.fill(ax, ay, ax + aw, ay + ah, 0xFF10151B);
        if (textureId != null && texW > 0) {
            // Fits the image inside the area while keeping its ratio. 1920×1080 in 212×266 scales
            // by about 0.110, giving 212×119, centered vertically.
            float s = Math.min((float) aw / texW, (float) ah / texH);
            int dw = Math.max(1, (int) (texW * s));
            int dh = Math.max(1, (int) (texH * s));
            g.blit(textureId, ax + (aw - dw) / 2, ay + (ah - dh) / 2, dw, dh, 0, 0, texW, texH, texW, texH);
        }
        // Barre navigation : n°/total centré ; flèches cliquables si image précédente / suivante.
        int barY = ay + ah + 5;
        PhoneScreen.noShadowCentered(g, font, (index + 1) + " / " + photos.size(), x + w / 2, barY, 0xFF2E4A4A);
        if (showNames) { // nom du fichier
            PhoneScreen.noShadowCentered(g, font,
                font.plainSubstrByWidth(photos.get(index).getName(), w - 16), x + w / 2, barY + 12, 0xFF6E8A8C);
        }
        // '<' appears only when an older photo exists, which is a higher index.
        if (index < photos.size() - 1) { // ancienne
            int[] r = prevRect(x, y, w, h);
            boolean hv = mouseX >= r[0] && mouseX < r[0] + r[2] && mouseY >= r[1] && mouseY < r[1] + r[3];
            PhoneScreen.noShadowCentered(g, font, "<", r[0] + r[2] / 2, r[1] + 3, hv ? 0xFFC38D21 : 0xFF2D6E78);
        }
        if (index > 0) { // nouvelle
            int[] r = nextRect(x, y, w, h);
            boolean hv = mouseX >= r[0] && mouseX < r[0] + r[2] && mouseY >= r[1] && mouseY < r[1] + r[3];
            PhoneScreen.noShadowCentered(g, font, ">", r[0] + r[2] / 2, r[1] + 3, hv ? 0xFFC38D21 : 0xFF2D6E78);
        }
    }

    // Zones cliquables nav (flanquant le compteur), tenant compte de y = zone app.
    private int[] prevRect(int x, int y, int w, int h) { // ancienne, à gauche du compteur
        return new int[]{x + 4, y + h - 30, 18, 16};
    }

    private int[] nextRect(int x, int y, int w, int h) { // nouvelle, à droite
        return new int[]{x + w - 24, y + h - 30, 18, 16};
    }

    // ── Clic ─────────────────────────────────────────────────────────────────
    public boolean mouseClicked(double mouseX, double mouseY, int x, int y, int w, int h) {
        if (photos.isEmpty()) return false;
        if (viewing) {
            int[] p = prevRect(x, y, w, h);
            if (mouseX >= p[0] && mouseX < p[0] + p[2] && mouseY >= p[1] && mouseY < p[1] + p[3]
                && index < photos.size() - 1) {
                index++;
                return true;
            }
            int[] n = nextRect(x, y, w, h);
            if (mouseX >= n[0] && mouseX < n[0] + n[2] && mouseY >= n[1] && mouseY < n[1] + n[3]
                && index > 0) {
                index--;
                return true;
            }
            return false;
        }
        // Clicks above or below the area are ignored, since scrolled-out cells still have
        // rectangles there.
        if (mouseY < y || mouseY >= y + h) return false;
        for (int i = 0; i < photos.size(); i++) {
            int[] r = cellRect(i, x, y, w);
            if (mouseX >= r[0] && mouseX < r[0] + r[2] && mouseY >= r[1] && mouseY < r[1] + r[3]) {
                index = i;
                // In pick mode the tap only records the index; the grid then draws that cell with
                // a border and a check mark.
                if (pickMode) return true; // sélection sans ouvrir le plein écran
                viewing = true; // par défaut : ouvre direct en plein écran
                return true;
            }
        }
        return false;
    }
}
