/*
 * Procedurally draws mud stains on the client: a shared 256×256 brown colour texture and bump map
 * are built once, and each stain entity stamps soft discs into a grid of one-block cells. Each
 * cell holds a RES×RES coverage mask. dessiner finds or creates a Cuisson for the entity,
 * mettreAJour adds stamps (incrementally along a trail's points, or as a whole splash shape
 * rebuilt when the size changes), and cuire turns dirty cells into pixels of a 512×512 dynamic
 * atlas. Each cell is then drawn as a flat textured quad. eclaboussure reuses the same stamping
 * and shading to bake and cache small 64×64 splatter textures.
 */
package fr.zenvozo.rphone.raoull.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.zenvozo.rphone.raoull.TacheEntity;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Rendu procédural des taches de boue.
 *
 * Chaque tache remplit un masque découpé en cases d'un bloc (RES x RES pixels),
 * cuit ensuite dans un atlas de texture dynamique et dessiné à plat au sol.
 * Les éclaboussures sont des petites textures mises en cache par variante.
 */
public final class BoueCaca {

    /**
     * Pixels per block side in a cell mask, and the size of one atlas slot.
     */
    public static final int RES = 32;
    /**
     * Atlas side in pixels; with RES = 32 it holds 16×16 = 256 slots, matching the 256-cell cap
     * given to Cuisson.
     */
    private static final int ATLAS = 512;
    private static final int PAR_LIGNE = ATLAS / RES;     // 16
    /**
     * Side of the shared colour and bump textures; the code masks coordinates with DETAIL - 1, so
     * it must stay a power of two. Noise cell sizes passed to bruit must divide it for the
     * textures to tile without seams.
     */
    private static final int DETAIL = 256;

    // ===== Textures partagées =====
    private static int[] couleurs;
    /**
     * Bump values in [0, 1) used by Masque.masque to scale coverage between 0.7× and 1.3×; both
     * arrays stay null until preparer runs.
     */
    private static float[] bosses;

    /**
     * Incremented for each Cuisson so that every atlas gets its own texture id.
     */
    private static int compteur = 0;

    private BoueCaca() {}

    // ================= Bruit =================

    private static float h(int x, int y, int graine) {
        // Integer hash of the lattice point and seed; int overflow is relied on to scramble the
        // bits, and the low 24 bits divided by 2^24 give a value in [0, 1).
        int n = x * 374761393 + y * 668265263 + graine * 982451653;
        n = (n ^ (n >>> 13)) * 1274126177;
        n = n ^ (n >>> 16);
        return (n & 0xFFFFFF) / 16777216.0F;
    }

    private static float bruit(float x, float y, int cellule, int graine) {
        // Value noise that repeats every DETAIL pixels: the lattice has per = DETAIL / cellule
        // points and indices wrap with floorMod and %. Example: cellule 32 gives per 8; x = 40
        // gives fx0 1.25, lattice 1, fraction 0.25, smoothstep weight u = 0.15625. At lattice 7
        // the neighbour wraps to 0. A cellule above DETAIL would make per 0 and floorMod would
        // throw.
        int per = DETAIL / cellule;
        float fx0 = x / cellule, fy0 = y / cellule;
        int xi = Mth.floor(fx0), yi = Mth.floor(fy0);
        float fx = fx0 - xi, fy = fy0 - yi;
        float u = fx * fx * (3 - 2 * fx);
        float v = fy * fy * (3 - 2 * fy);
        int x0 = Math.floorMod(xi, per);
        int y0 = Math.floorMod(yi, per);
        int x1 = (x0 + 1) % per;
        int y1 = (y0 + 1) % per;
        return Mth.lerp(v,
                Mth.lerp(u, h(x0, y0, graine), h(x1, y0, graine)),
                Mth.lerp(u, h(x0, y1, graine), h(x1, y1, graine)));
    }

    /**
     * Fractal sum: each octave halves the cell size and the amplitude, and uses a seed offset by
     * 101 per octave. Dividing by the summed amplitudes keeps the result in [0, 1). Example:
     * cellule 32 with 4 octaves uses cells 32, 16, 8, 4 and weights 0.5, 0.25, 0.125, 0.0625,
     * total 0.9375. The loop stops early once the cell size would fall below 1; every caller asks
     * for at least two octaves, so tot is never zero.
     */
    private static float fbm(float x, float y, int cellule, int octaves, int graine) {
        float s = 0, amp = 0.5F, tot = 0;
        int c = cellule;
        for (int o = 0; o < octaves && c >= 1; o++, c /= 2, amp *= 0.5F) {
            s += amp * bruit(x, y, c, graine + o * 101);
            tot += amp;
        }
        return s / tot;
    }

    /**
     * Stretches t away from 0.5 by factor c and clamps; e.g. t = 0.7 with c = 1.6 gives 0.82.
     */
    private static float contraste(float t, float c) {
        return Mth.clamp((t - 0.5F) * c + 0.5F, 0.0F, 1.0F);
    }

    private static float lisse(float t) {
        t = Mth.clamp(t, 0.0F, 1.0F);
        return t * t * (3 - 2 * t);
    }

    /**
     * Smoothstep from 0 at a to 1 at b, clamped outside; every caller passes a < b.
     */
    private static float palier(float a, float b, float x) {
        return lisse((x - a) / (b - a));
    }

    private static void preparer() {
        // The null check makes the build happen once; both public entry points call this before
        // any pixel is shaded.
        if (couleurs != null) return;

        couleurs = new int[DETAIL * DETAIL];
        bosses = new float[DETAIL * DETAIL];

        for (int y = 0; y < DETAIL; y++) {
            for (int x = 0; x < DETAIL; x++) {
                float nuage  = contraste(fbm(x, y, 32, 4, 11), 1.6F);
                float nuage2 = contraste(fbm(x, y, 16, 3, 57), 1.4F);
                float grain  = fbm(x, y, 4, 2, 91);
                float fin    = h(x, y, 131);
                // Only where the 8-pixel noise rises above 0.68 does this become non-zero,
                // reaching 1 at 0.88, which gives sparse darker patches.
                float tache  = Mth.clamp((fbm(x, y, 8, 2, 171) - 0.68F) * 5F, 0, 1);
                float humide = Mth.clamp((nuage2 - 0.6F) * 3F, 0, 1);

                // Red, green and blue are each lerped from a dark to a lighter brown by nuage,
                // then pulled up to 60% toward a wet darker shade where humide is high; the blue
                // wet target is 0x10 at both ends.
                float r = Mth.lerp(humide * 0.6F, Mth.lerp(nuage, 0x46, 0x70), 0x34);
                float v = Mth.lerp(humide * 0.6F, Mth.lerp(nuage, 0x2B, 0x46), 0x20);
                float b = Mth.lerp(humide * 0.6F, Mth.lerp(nuage, 0x14, 0x21), Mth.lerp(nuage, 0x10, 0x10));

                // Brightness factor: grain adds up to +12%, per-pixel noise ±3%, and patches
                // darken by up to 22%, so with average noise it stays near 0.98.
                float g = (0.92F + 0.12F * grain + 0.06F * (fin - 0.5F)) * (1.0F - 0.22F * tache);

                int i = y * DETAIL + x;
                // Packed as 0xRRGGBB with no alpha; pixel and pixelPlat unpack it in the same
                // order.
                couleurs[i] = (Mth.clamp(Math.round(r * g), 0, 255) << 16)
                        | (Mth.clamp(Math.round(v * g), 0, 255) << 8)
                        | Mth.clamp(Math.round(b * g), 0, 255);
                bosses[i] = fbm(x, y, 8, 3, 313);
            }
        }
    }

    // ============================================================
    //   Grille
    // ============================================================

    private static final class Case {
        /**
         * Block coordinates of the cell, its atlas slot index (its insertion order in the owning
         * Masque), and the y of the stamp that created the cell, which later fixes the quad
         * height.
         */
        final int cx, cz, place;
        final double sol;
        final float[] m = new float[RES * RES];
        /**
         * Starts dirty so that cuire bakes a newly created cell at least once.
         */
        boolean sale = true;

        Case(int cx, int cz, int place, double sol) {
            this.cx = cx; this.cz = cz; this.place = place; this.sol = sol;
        }
    }

    /**
     * Sparse set of cells, keyed for lookup and kept in a list whose order gives each cell its
     * slot; the list never holds more than maxCases cells.
     */
    private static class Masque {
        final Long2ObjectOpenHashMap<Case> cases = new Long2ObjectOpenHashMap<>();
        final List<Case> liste = new ArrayList<>();
        final int maxCases;
        /**
         * Set once laCase refuses a cell; a trail stops receiving stamps after that, and only
         * vider clears it.
         */
        boolean pleine;
        /**
         * Chooses pixelPlat shading instead of pixel; vider does not reset it.
         */
        boolean plat;

        Masque(int maxCases) {
            this.maxCases = maxCases;
        }

        Case laCase(int cx, int cz, double sol) {
            // cx fills the high 32 bits and cz the low 32; the mask stops a negative cz from
            // sign-extending over cx.
            long cle = (((long) cx) << 32) ^ (cz & 0xFFFFFFFFL);
            Case c = cases.get(cle);
            if (c != null) return c;
            // When full, the cell is refused and the caller skips that part of the stamp, so
            // stamps near a full grid come out clipped.
            if (liste.size() >= maxCases) { pleine = true; return null; }
            c = new Case(cx, cz, liste.size(), sol);
            cases.put(cle, c);
            liste.add(c);
            return c;
        }

        /**
         * Drops every cell but keeps plat; new cells then take slots again from 0.
         */
        void vider() {
            cases.clear();
            liste.clear();
            pleine = false;
        }

        /**
         * Adds a soft disc of radius r blocks and strength q to every cell the disc's bounding
         * square touches, creating cells as needed. Coverage is full inside 35% of r and fades
         * smoothly to 0 at r. Sums are capped at 1, so repeated weak stamps (q 0.55 along trails)
         * build up darker centres. y is only stored in newly created cells.
         */
        void tampon(double x, double y, double z, float r, float q) {
            if (r <= 0.01F) return;

            int c0x = Mth.floor(x - r), c1x = Mth.floor(x + r);
            int c0z = Mth.floor(z - r), c1z = Mth.floor(z + r);
            float coeur = r * 0.35F;

            for (int cz = c0z; cz <= c1z; cz++) {
                for (int cx = c0x; cx <= c1x; cx++) {
                    Case c = laCase(cx, cz, y);
                    if (c == null) continue;

                    // Pixel range of the disc inside this cell, clamped to the cell. Example: x =
                    // 10.3, r = 0.2, cx = 10 gives i0 = floor(0.1 × 32) = 3 and i1 = floor(0.5 ×
                    // 32) = 16.
                    int i0 = Math.max(0, Mth.floor((x - r - cx) * RES));
                    int i1 = Math.min(RES - 1, Mth.floor((x + r - cx) * RES));
                    int j0 = Math.max(0, Mth.floor((z - r - cz) * RES));
                    int j1 = Math.min(RES - 1, Mth.floor((z + r - cz) * RES));

                    for (int j = j0; j <= j1; j++) {
                        // Distances are measured from pixel centres, hence the + 0.5.
                        double dz = cz + (j + 0.5) / RES - z;
                        for (int i = i0; i <= i1; i++) {
                            double dx = cx + (i + 0.5) / RES - x;
                            float d = (float) Math.sqrt(dx * dx + dz * dz);
                            if (d >= r) continue;
                            float it = d <= coeur ? 1.0F
                                    : 1.0F - lisse((d - coeur) / (r - coeur));
                            int k = j * RES + i;
                            c.m[k] = Math.min(1.0F, c.m[k] + it * q);
                        }
                    }
                    // The cell is marked dirty even if no pixel fell inside the disc, which costs
                    // one extra rebake.
                    c.sale = true;
                }
            }
        }

        /**
         * px and pz are global pixel coordinates (block × RES + offset), so neighbours at px + 1
         * read into the next cell when needed. A missing cell reads as 0. The bump map repeats
         * every 256 pixels, eight blocks, and can push the result up to 1.3.
         */
        float masque(int px, int pz) {
            int cx = Math.floorDiv(px, RES);
            int cz = Math.floorDiv(pz, RES);
            Case c = cases.get((((long) cx) << 32) ^ (cz & 0xFFFFFFFFL));
            if (c == null) return 0.0F;
            float m = c.m[Math.floorMod(pz, RES) * RES + Math.floorMod(px, RES)];
            return m * (0.7F + 0.6F * bosses[(pz & (DETAIL - 1)) * DETAIL + (px & (DETAIL - 1))]);
        }
    }

    /**
     * Per-entity mask plus its atlas texture, registered under a unique id.
     */
    private static final class Cuisson extends Masque {
        final TacheEntity tache;
        final DynamicTexture texture;
        final ResourceLocation id;
        /**
         * Number of trail points already stamped, so later calls only add new segments.
         */
        int pointsVus;
        /**
         * Size last used for a splash; -1 never matches a real size, which forces the first build.
         */
        float tailleVue = -1.0F;

        Cuisson(TacheEntity tache) {
            super(256);
            this.tache = tache;
            this.texture = new DynamicTexture(ATLAS, ATLAS, true);
            this.id = ResourceLocation.fromNamespaceAndPath("rphone", "boue/caca_" + (compteur++));
            Minecraft.getInstance().getTextureManager().register(id, texture);
        }

        @Override
        void vider() {
            // Also clears the CPU image to transparent; the cleared pixels reach the GPU only
            // through the slots that cuire later re-uploads.
            super.vider();
            NativeImage img = texture.getPixels();
            if (img != null) img.fillRect(0, 0, ATLAS, ATLAS, 0);
        }

        /**
         * Rebuilds only dirty cells. Each cell's 32×32 block is written at its slot, column place
         * % 16 and row place / 16, so place 17 lands at (32, 32). Seed 0 keeps the colour texture
         * aligned to world pixels, so it runs on across cell borders. Only that sub-rectangle is
         * uploaded.
         */
        void cuire() {
            NativeImage img = texture.getPixels();
            if (img == null) return;
            boolean lie = false;
            for (Case c : liste) {
                if (!c.sale) continue;
                c.sale = false;
                int ox = (c.place % PAR_LIGNE) * RES;
                int oy = (c.place / PAR_LIGNE) * RES;
                for (int j = 0; j < RES; j++) {
                    for (int i = 0; i < RES; i++) {
                        img.setPixelRGBA(ox + i, oy + j,
                                pixel(this, c.cx * RES + i, c.cz * RES + j, 0));
                    }
                }
                // The texture is bound once, before the first upload, because upload writes to the
                // bound texture.
                if (!lie) { RenderSystem.bindTexture(texture.getId()); lie = true; }
                img.upload(0, ox, oy, ox, oy, RES, RES, false, false);
            }
        }

        /**
         * Must run before a Cuisson is dropped; otherwise its texture stays registered.
         */
        void liberer() {
            Minecraft.getInstance().getTextureManager().release(id);
        }
    }

    // ============================================================
    //   Pixel
    // ============================================================

    private static int pixel(Masque c, int px, int pz, int graine) {
        // Glossy shading, used by trails and splatter textures; flat splashes use pixelPlat.
        if (c.plat) return pixelPlat(c, px, pz);

        float m = c.masque(px, pz);
        // Coverage below 0.05 is transparent, and alpha ramps to full at 0.22, which gives a short
        // soft edge around thin mask values.
        float a = palier(0.05F, 0.22F, m);
        if (a <= 0.0F) return 0;

        // graine shifts where the colour texture is sampled, so splatter textures from different
        // variants get different colour patterns.
        int dc = couleurs[((pz + graine) & (DETAIL - 1)) * DETAIL
                        + ((px + graine) & (DETAIL - 1))];
        float r = (dc >> 16) & 0xFF, v = (dc >> 8) & 0xFF, b = dc & 0xFF;

        float epais = 1.0F - 0.14F * palier(0.55F, 1.0F, m);
        // Forward differences of coverage in +x and +z act as a slope, with z weighted more.
        // Relief brightens or darkens by at most 35%, and only slopes above zero after ×3.2 add a
        // cubed highlight of up to 30% of 255.
        float pente = (c.masque(px + 1, pz) - m) * 0.55F
                + (c.masque(px, pz + 1) - m) * 0.8F;
        float lumineux = pente * 3.2F;
        float relief = 1.0F + Mth.clamp(lumineux, -0.35F, 0.35F);
        float reflet = (float) Math.pow(Mth.clamp(lumineux, 0, 1), 3) * 0.30F * 255F;

        r = r * epais * relief + reflet;
        v = v * epais * relief + reflet * 0.92F;
        b = b * epais * relief + reflet * 0.80F;

        // Alpha peaks at 0.97 × 255 ≈ 247. The channels are packed with alpha on top, then blue,
        // green and red, the layout NativeImage.setPixelRGBA stores.
        int alpha = Math.round(a * 0.97F * 255F);
        return (alpha << 24)
                | (Mth.clamp(Math.round(b), 0, 255) << 16)
                | (Mth.clamp(Math.round(v), 0, 255) << 8)
                | Mth.clamp(Math.round(r), 0, 255);
    }

    private static int pixelPlat(Masque c, int px, int pz) {
        float m = c.masque(px, pz);
        // Flat splashes reach full alpha sooner (0.18) and ignore the seed offset, so their colour
        // follows world pixels.
        float a = palier(0.05F, 0.18F, m);
        if (a <= 0.0F) return 0;

        int dc = couleurs[(pz & (DETAIL - 1)) * DETAIL + (px & (DETAIL - 1))];
        float r = (dc >> 16) & 0xFF, v = (dc >> 8) & 0xFF, b = dc & 0xFF;

        float centre = 1.0F - 0.30F * palier(0.35F, 1.0F, m);
        // Bump that rises between 0.05 and 0.12 and falls back by 0.30, darkening a thin rim near
        // the stain edge by up to 18%. The centre also darkens by up to 30% as coverage nears 1.
        float anneau = palier(0.05F, 0.12F, m) - palier(0.12F, 0.30F, m);
        float pente = (c.masque(px + 1, pz) - m) * 0.55F
                + (c.masque(px, pz + 1) - m) * 0.8F;
        float relief = 1.0F + Mth.clamp(pente, -0.15F, 0.15F);
        float k = centre * (1.0F - 0.18F * anneau) * relief;

        // About 2.5% of 2×2 pixel blocks pass the hash test and get a glint of up to +45, but only
        // where coverage exceeds 0.55.
        float brille = h((px >> 1) & (DETAIL - 1), (pz >> 1) & (DETAIL - 1), 509) > 0.975F
                ? palier(0.55F, 0.90F, m) * 45F : 0.0F;

        r = r * k + brille;
        v = v * k + brille * 0.90F;
        b = b * k + brille * 0.75F;

        int alpha = Math.round(a * 0.95F * 255F);
        return (alpha << 24)
                | (Mth.clamp(Math.round(b), 0, 255) << 16)
                | (Mth.clamp(Math.round(v), 0, 255) << 8)
                | Mth.clamp(Math.round(r), 0, 255);
    }

    // ============================================================
    //   Géométrie
    // ============================================================

    private static void giclure(Masque mq, double ox, double y, double oz, double ang,
                                double depart, double lg, float r0, float epais,
                                int g, int i) {
        // Streak along angle ang from distance depart to depart + lg. Stamps are spaced r0 × 0.06
        // apart and their radius shrinks linearly from r0 × (epais + 0.035) to r0 × 0.035. A bead
        // is placed r0 × 0.13 past the tip. A streak of length 0.5 × r0 takes about 9 stamps.
        double cos = Math.cos(ang), sin = Math.sin(ang);
        for (double s = 0; s < lg; s += r0 * 0.06) {
            float rr = (float) (r0 * (epais * (1.0 - s / lg) + 0.035));
            mq.tampon(ox + cos * (depart + s), y, oz + sin * (depart + s), rr, 1.0F);
        }
        double d = depart + lg + r0 * 0.13;
        mq.tampon(ox + cos * d, y, oz + sin * d,
                r0 * (0.06F + 0.05F * hache(g, i, 25)), 1.0F);
    }

    private static void gouttelettes(Masque mq, double ox, double y, double oz, float r0,
                                     int g, int n, double loin, double ax) {
        for (int i = 0; i < n; i++) {
            double ang = 6.2832 * hache(g, i, 26);
            // Droplets land between 1.1 and 1.1 + 0.9 × loin radii out, with x stretched by ax.
            // Radii range from 0.03 to 0.075 of r0.
            double d = r0 * (1.1 + 0.9 * loin * hache(g, i, 27));
            mq.tampon(ox + Math.cos(ang) * d * ax, y, oz + Math.sin(ang) * d,
                    r0 * (0.03F + 0.045F * hache(g, i, 28)), 1.0F);
        }
    }

    private static void lobes(Masque mq, double ox, double y, double oz, float r0,
                              int g, int n, float dist, float rad, double ax, double az, double rot) {
        for (int i = 0; i < n; i++) {
            // Blobs are spread evenly around the circle with up to ±0.25 rad jitter. They are
            // placed on an ellipse scaled by ax and az, rotated by rot, and stamped at strength
            // 0.9.
            double ang = 6.2832 * ((double) i / n) + (hache(g, i, 20) - 0.5) * 0.5;
            double d = r0 * (dist + 0.3 * hache(g, i, 21));
            double x = Math.cos(ang) * d * ax, z = Math.sin(ang) * d * az;
            double xr = x * Math.cos(rot) - z * Math.sin(rot);
            double zr = x * Math.sin(rot) + z * Math.cos(rot);
            mq.tampon(ox + xr, y, oz + zr,
                    r0 * (rad + 0.25F * hache(g, i, 22)), 0.9F);
        }
    }

    /**
     * Éclat plat au sol, choisi parmi cinq modèles selon la graine.
     */
    private static void eclat(Masque mq, double ox, double y, double oz, float taille, int g) {
        float r0 = taille * 0.5F;
        // hache is below 1, so the product is in [0, 5) and the cast picks model 0 to 4; the
        // default branch takes model 4.
        int modele = Math.floorMod((int) (hache(g, 0, 40) * 5F), 5);

        switch (modele) {
            case 0 -> {
                // ÉTOILE : cœur dense + giclures
                mq.tampon(ox, y, oz, r0 * 0.7F, 1.0F);
                lobes(mq, ox, y, oz, r0, g, 9, 0.30F, 0.32F, 1.0, 1.0, 0);
                for (int i = 0; i < 5; i++) {
                    giclure(mq, ox, y, oz, 6.2832 * hache(g, i, 23),
                            r0 * 0.6, r0 * (0.3 + 0.4 * hache(g, i, 24)),
                            r0, 0.20F, g, i);
                }
                gouttelettes(mq, ox, y, oz, r0, g, 10, 1.0, 1.0);
            }
            case 1 -> {
                // ROSACE : giclures réparties tout autour
                mq.tampon(ox, y, oz, r0 * 0.6F, 1.0F);
                lobes(mq, ox, y, oz, r0, g, 7, 0.2F, 0.28F, 1.0, 1.0, 0);
                for (int i = 0; i < 9; i++) {
                    double ang = 6.2832 * (i / 9.0) + (hache(g, i, 23) - 0.5) * 0.5;
                    giclure(mq, ox, y, oz, ang, r0 * 0.55,
                            r0 * (0.25 + 0.55 * hache(g, i, 24)), r0, 0.16F, g, i);
                }
                gouttelettes(mq, ox, y, oz, r0, g, 14, 1.3, 1.0);
            }
            case 2 -> {
                // TRAÎNÉE : grand jet qui s'étire
                double rot = 6.2832 * hache(g, 1, 41);
                double dx = Math.cos(rot), dz = Math.sin(rot);
                for (int k = 0; k < 7; k++) {
                    double f = k / 6.0;
                    float rr = (float) (r0 * (0.62 - 0.38 * f) * (0.85 + 0.3 * hache(g, k, 42)));
                    double cote = (hache(g, k, 43) - 0.5) * r0 * 0.25;
                    mq.tampon(ox + dx * f * r0 * 1.8 - dz * cote, y,
                            oz + dz * f * r0 * 1.8 + dx * cote, rr, 1.0F);
                }
                lobes(mq, ox, y, oz, r0, g, 6, 0.25F, 0.25F, 1.0, 1.0, 0);
                for (int i = 0; i < 4; i++) {
                    double ang = rot + Math.PI + (hache(g, i, 23) - 0.5) * 1.6;
                    giclure(mq, ox, y, oz, ang, r0 * 0.55,
                            r0 * (0.4 + 0.5 * hache(g, i, 24)), r0, 0.12F, g, i);
                }
                gouttelettes(mq, ox + dx * r0, y, oz + dz * r0, r0, g, 9, 1.0, 1.4);
            }
            case 3 -> {
                // MORCEAUX : plusieurs taches autour
                mq.tampon(ox, y, oz, r0 * 0.55F, 1.0F);
                lobes(mq, ox, y, oz, r0 * 0.8F, g, 7, 0.25F, 0.3F, 1.0, 1.0, 0);
                for (int i = 0; i < 4; i++) {
                    double ang = 6.2832 * hache(g, i, 44);
                    double d = r0 * (1.0 + 0.5 * hache(g, i, 45));
                    double px = ox + Math.cos(ang) * d, pz = oz + Math.sin(ang) * d;
                    float rr = r0 * (0.18F + 0.14F * hache(g, i, 46));
                    mq.tampon(px, y, pz, rr, 1.0F);
                    lobes(mq, px, y, pz, rr * 1.4F, g + i * 31, 5, 0.25F, 0.25F, 1.0, 1.0, 0);
                }
                gouttelettes(mq, ox, y, oz, r0, g, 12, 1.2, 1.0);
            }
            default -> {
                // TACHE ALLONGÉE avec giclures dans son axe
                double rot = 6.2832 * hache(g, 2, 47);
                mq.tampon(ox, y, oz, r0 * 0.6F, 1.0F);
                lobes(mq, ox, y, oz, r0, g, 10, 0.35F, 0.35F, 1.45, 0.8, rot);
                for (int i = 0; i < 3; i++) {
                    double ang = rot + (hache(g, i, 23) - 0.5) * 1.0;
                    giclure(mq, ox, y, oz, ang, r0 * 0.9,
                            r0 * (0.3 + 0.4 * hache(g, i, 24)), r0, 0.13F, g, i);
                }
                gouttelettes(mq, ox + Math.cos(rot) * r0 * 0.6, y,
                        oz + Math.sin(rot) * r0 * 0.6, r0 * 0.8F, g, 7, 1.0, 1.0);
            }
        }
    }

    /**
     * A second integer hash into [0, 1). The channel argument separates independent random draws
     * for the same seed and index.
     */
    private static float hache(int a, int b, int canal) {
        int x = a * 73856093 ^ b * 19349663 ^ canal * 83492791;
        x ^= x >>> 13; x *= 1540483477; x ^= x >>> 15;
        return (x & 0xFFFFFF) / 16777216.0F;
    }

    // ============================================================
    //   Construction
    // ============================================================

    private static void mettreAJour(Cuisson c) {
        TacheEntity t = c.tache;
        // Seed mixes the angle's float bits with the entity id, so two stains at the same angle
        // still differ.
        int graine = Float.floatToIntBits(t.getAngle()) ^ t.getId();

        if (t.estTrainee()) {
            List<Vec3> pts = t.points();
            int n = pts.size();
            // Nothing to do when no points were added or the grid is full; pointsVus is not
            // advanced in the latter case.
            if (n <= c.pointsVus || c.pleine) return;

            float demi = t.getTaille() * 0.5F;
            // Starts at the first unstamped segment; segment s joins points s - 1 and s, so index
            // 0 is never a segment end.
            int debut = Math.max(1, c.pointsVus);

            // The first call puts a wider, weaker blob on the first point, since the segment loop
            // never stamps it.
            if (c.pointsVus == 0 && n >= 1) {
                Vec3 p0 = pts.get(0).add(t.position());
                c.tampon(p0.x, p0.y, p0.z, demi * 1.05F, 0.7F);
            }

            for (int s = debut; s < n; s++) {
                Vec3 a = pts.get(s - 1).add(t.position());
                Vec3 b = pts.get(s).add(t.position());
                double lg = a.subtract(b).horizontalDistance();

                // Stamp spacing is 35% of the half-width, at least 0.04. Example: size 0.6 gives
                // demi 0.3 and pas 0.105, so a 0.5-long segment takes ceil(4.76) = 5 stamps, at f
                // = 0.2 to 1.0. k starts at 1 because the start point was already covered.
                float pas = Math.max(0.04F, demi * 0.35F);
                int nb = Math.max(1, (int) Math.ceil(lg / pas));
                for (int k = 1; k <= nb; k++) {
                    double f = (double) k / nb;
                    Vec3 p = a.lerp(b, f);
                    // The product of sine and cosine over the segment index makes onde wave
                    // between 0.75 and 1.25. The hash then adds another ±25% per stamp.
                    float onde = 0.75F + 0.5F * (0.5F + 0.5F * Mth.sin(s * 0.9F + graine * 0.001F) * Mth.cos(s * 0.37F));
                    float r = demi * onde * (0.75F + 0.5F * hache(graine + s, k, 1));
                    c.tampon(p.x, p.y, p.z, r, 0.55F);
                }

                // About 40% of segments get one side splash. Segments with almost no horizontal
                // length are skipped so normalize never sees a near-zero vector.
                if (hache(graine, s, 2) < 0.4F && lg > 0.001) {
                    Vec3 dir = b.subtract(a).normalize();
                    // A random side, 1.25 to 2.15 half-widths out along the horizontal
                    // perpendicular (-dir.z, dir.x).
                    double cote = (hache(graine, s, 3) < 0.5F ? -1 : 1)
                            * demi * (1.25 + 0.9 * hache(graine, s, 4));
                    Vec3 p = a.lerp(b, hache(graine, s, 5))
                            .add(-dir.z * cote, 0, dir.x * cote);
                    c.tampon(p.x, p.y, p.z, demi * (0.22F + 0.28F * hache(graine, s, 6)), 0.9F);
                }
            }
            c.pointsVus = n;

        } else {
            float taille = t.getTaille();
            // A flat splash is rebuilt only when its size changes by at least 0.001, since the
            // whole shape depends on the size.
            if (Math.abs(taille - c.tailleVue) < 0.001F) return;
            c.tailleVue = taille;
            c.vider();
            c.plat = true;

            Vec3 o = t.position();
            eclat(c, o.x, o.y, o.z, taille, graine);
        }
    }

    // ============================================================
    //   Dessin
    // ============================================================

    public static void dessiner(TacheEntity t, PoseStack ps, MultiBufferSource buffers, float alpha) {
        // The shared textures must exist before cuire shades any pixel.
        preparer();

        Cuisson c = CUISSONS.get(t.getId());
        // The id may now belong to a new entity instance; the old atlas is released and replaced.
        if (c == null || c.tache != t) {
            if (c != null) c.liberer();
            c = new Cuisson(t);
            CUISSONS.put(t.getId(), c);
        }

        mettreAJour(c);
        c.cuire();
        // Nothing is drawn before the first stamp creates a cell.
        if (c.liste.isEmpty()) return;

        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucent(c.id));
        Matrix4f mat = ps.last().pose();
        int a = Mth.clamp(Math.round(alpha * 255F), 0, 255);
        float te = 1.0F / ATLAS;
        Minecraft mc = Minecraft.getInstance();

        for (Case k : c.liste) {
            float x0 = (float) (k.cx - t.getX());
            float z0 = (float) (k.cz - t.getZ());
            // Positions are relative to the entity, which the pose stack is expected to be at. The
            // quad sits 0.004 above the stored ground height so it does not flicker with the block
            // surface.
            float y = (float) (k.sol - t.getY()) + 0.004F;

            // UVs select the cell's 32-pixel slot; one slot is 1/16 of the atlas.
            float u0 = (k.place % PAR_LIGNE) * RES * te;
            float v0 = (k.place / PAR_LIGNE) * RES * te;
            float u1 = u0 + RES * te;
            float v1 = v0 + RES * te;

            // Light is sampled just above the centre of each cell. Without a level, the packed
            // value is full block and sky light.
            int lum = mc.level == null ? 0xF000F0
                    : LevelRenderer.getLightColor(mc.level,
                        BlockPos.containing(k.cx + 0.5, k.sol + 0.3, k.cz + 0.5));

            // One unit quad per cell, covering the whole block; transparent mask pixels hide the
            // uncovered parts.
            sommet(vc, mat, x0, y, z0, u0, v0, a, lum);
            sommet(vc, mat, x0, y, z0 + 1, u0, v1, a, lum);
            sommet(vc, mat, x0 + 1, y, z0 + 1, u1, v1, a, lum);
            sommet(vc, mat, x0 + 1, y, z0, u1, v0, a, lum);
        }
    }

    private static void sommet(VertexConsumer vc, Matrix4f m,
                               float x, float y, float z, float u, float v,
                               int a, int lum) {
        // White vertex colour leaves the texture colours as they are, while a scales the texture
        // alpha. The normal points up.
        vc.addVertex(m, x, y, z)
                .setColor(255, 255, 255, a)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(lum)
                .setNormal(0, 1, 0);
    }

    public static void nettoyer() {
        Iterator<Map.Entry<Integer, Cuisson>> it = CUISSONS.entrySet().iterator();
        Minecraft mc = Minecraft.getInstance();
        while (it.hasNext()) {
            Cuisson c = it.next().getValue();
            // Frees atlases of removed entities and of entities not in the client's current level,
            // and frees all of them when no level is loaded.
            if (c.tache.isRemoved() || mc.level == null || c.tache.level() != mc.level) {
                c.liberer();
                it.remove();
            }
        }
    }

    private static final Map<Integer, Cuisson> CUISSONS = new HashMap<>();
    private static final Map<Integer, ResourceLocation> ECLABOUSSURES = new HashMap<>();

    public static ResourceLocation eclaboussure(int variante, boolean coulures) {
        preparer();

        // Low three bits of the variant plus a drip flag in bit 3, so at most 16 textures are
        // cached.
        int cle = (variante & 7) | (coulures ? 8 : 0);
        ResourceLocation id = ECLABOUSSURES.get(cle);
        if (id != null) return id;

        final int taille = 64;
        // The 64×64 texture spans two blocks of 32 pixels. The shape is centred at one block, the
        // texture centre, and sits higher when drips need room below. Stamps outside the two
        // blocks still take cells from the 64-cell cap.
        Masque c = new Masque(64);
        int g = variante * 7919 + 17;

        // Forme : un éclat central + lobes autour
        double cx = 1.0, cz = coulures ? 0.80 : 1.0;
        float r0 = 0.52F;
        c.tampon(cx, 0, cz, r0, 1.0F);
        for (int i = 0; i < 4; i++) {
            double ang = 6.2832 * hache(g, i, 7);
            double dist = r0 * (0.5 + 0.45 * hache(g, i, 8));
            c.tampon(cx + Math.cos(ang) * dist, 0, cz + Math.sin(ang) * dist,
                    r0 * (0.30F + 0.25F * hache(g, i, 9)), 0.85F);
        }
        // Quelques petites taches périphériques
        for (int i = 0; i < 7; i++) {
            double ang = 6.2832 * hache(g, i, 10);
            double dist = r0 * (1.15 + 0.50 * hache(g, i, 11));
            c.tampon(cx + Math.cos(ang) * dist, 0, cz + Math.sin(ang) * dist,
                    r0 * (0.06F + 0.08F * hache(g, i, 12)), 1.0F);
        }

        // Coulures vers le bas de la texture si demandées
        if (coulures) {
            // Two to four drips run toward increasing z. Each is a chain of stamps spaced 0.7 of
            // its radius apart, tapering to 60%, and ends in a bead 1.25 times wider.
            int nb = 2 + (int) (hache(g, 0, 13) * 3);
            for (int k = 0; k < nb; k++) {
                double du = (hache(g, k, 14) - 0.5) * r0 * 1.4;
                float lg = 0.35F + 0.5F * hache(g, k, 15);
                float rc = 0.05F + 0.035F * hache(g, k, 16);
                for (float s = 0; s < lg; s += rc * 0.7F) {
                    float rs = rc * (1.0F - 0.4F * s / lg);
                    c.tampon(cx + du, 0, cz + r0 * 0.6 + s, rs, 0.9F);
                }
                c.tampon(cx + du, 0, cz + r0 * 0.6 + lg, rc * 1.25F, 1.0F);
            }
        }

        NativeImage img = new NativeImage(taille, taille, true);
        for (int j = 0; j < taille; j++) {
            for (int i = 0; i < taille; i++) {
                // Image pixel coordinates are passed directly as mask pixel coordinates, since the
                // shape was built in block units starting at 0.
                img.setPixelRGBA(i, j, pixel(c, i, j, g));
            }
        }

        DynamicTexture tex = new DynamicTexture(img);
        // The id is built from the cache key, so it is registered once per key.
        id = ResourceLocation.fromNamespaceAndPath("rphone", "boue/eclaboussure_" + cle);
        Minecraft.getInstance().getTextureManager().register(id, tex);
        ECLABOUSSURES.put(cle, id);
        return id;
    }
}
