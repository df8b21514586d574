package fr.zenvozo.amelioration.client.anim;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;

import net.minecraft.client.renderer.LightTexture;

/**
 * Un VertexConsumer qui consigne les sommets dans un tableau de flottants
 * au lieu de les expédier au GPU : 10 valeurs par sommet,
 * [x, y, z, couleur(bitcast), u, v, lumière(bitcast), nx, ny, nz].
 */
final class Enregistreur implements VertexConsumer {

    static final int F = 10;

    /**
     * Room for 256 vertices to start with; the array grows by doubling.
     */
    float[] d = new float[F * 256];
    int n;

    private boolean enCours;
    private float x, y, z, u, v;
    /**
     * The default normal points up and is used when setNormal is never called.
     */
    private float nx, ny = 1, nz;
    /**
     * -1 is opaque white.
     */
    private int couleur = -1;
    private int lumiere = LightTexture.FULL_BRIGHT;

    private void place(int plus) {
        // For example, a full array of 2560 floats grows to 5120 when one more vertex is needed.
        if (n + plus > d.length) d = Arrays.copyOf(d, Math.max(d.length * 2, n + plus));
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        // Attributes arrive after addVertex, so a vertex is stored only when the next one starts
        // or fin() runs.
        fin();
        this.x = x;
        this.y = y;
        this.z = z;
        enCours = true;
        return this;
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        couleur = (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        this.u = u;
        this.v = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        return this; // overlay du bloc : ignoré
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        // Block light goes in the low 16 bits and sky light in the high 16 bits, matching packed
        // light values.
        lumiere = (u & 0xFFFF) | ((v & 0xFFFF) << 16);
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        nx = x;
        ny = y;
        nz = z;
        return this;
    }

    void fin() {
        if (!enCours) return;
        enCours = false;
        place(F);
        d[n] = x;
        d[n + 1] = y;
        d[n + 2] = z;
        d[n + 3] = Float.intBitsToFloat(couleur);
        d[n + 4] = u;
        d[n + 5] = v;
        d[n + 6] = Float.intBitsToFloat(lumiere);
        d[n + 7] = nx;
        d[n + 8] = ny;
        d[n + 9] = nz;
        n += F;
        // Only the colour is reset. Uv, light and normal carry over to the next vertex unless they
        // are set again.
        couleur = -1;
    }

    int taille() {
        fin();
        return n;
    }

    /**
     * Peint l'ombrage par face directement dans les couleurs des sommets, quad
     * par quad à partir de debut, et remplace leurs normales par celle de la face.
     */
    void ombrer(int debut) {
        fin();
        // Treats every 4 consecutive vertices from debut as one quad; a trailing partial quad is
        // left untouched.
        for (int q = debut; q + 4 * F <= n; q += 4 * F) {
            float ax = d[q + F] - d[q], ay = d[q + F + 1] - d[q + 1], az = d[q + F + 2] - d[q + 2];
            float bx = d[q + 2 * F] - d[q], by = d[q + 2 * F + 1] - d[q + 1], bz = d[q + 2 * F + 2] - d[q + 2];
            // The cross product of two edges from the first vertex gives the face normal; the
            // vertex winding sets its sign.
            float cx = ay * bz - az * by, cy = az * bx - ax * bz, cz = ax * by - ay * bx;
            float l = (float) Math.sqrt(cx * cx + cy * cy + cz * cz);
            // Degenerate quads keep their colour and normal.
            if (l < 1.0e-8f) continue;
            cx /= l;
            cy /= l;
            cz /= l;
            // 1.0 dessus, 0.5 dessous, 0.6 sur les faces est/ouest, 0.8 sur les
            // faces nord/sud, mélangés selon l'orientation de la face.
            float ombre = cx * cx * 0.6f + cz * cz * 0.8f + (cy > 0 ? cy * cy : cy * cy * 0.5f);
            for (int k = 0; k < 4; k++) {
                int i = q + k * F;
                int c = Float.floatToRawIntBits(d[i + 3]);
                int a = c >>> 24;
                int r = (int) (((c >> 16) & 0xFF) * ombre);
                int g = (int) (((c >> 8) & 0xFF) * ombre);
                int b = (int) ((c & 0xFF) * ombre);
                d[i + 3] = Float.intBitsToFloat(a << 24 | r << 16 | g << 8 | b);
                d[i + 7] = cx;
                d[i + 8] = cy;
                d[i + 9] = cz;
            }
        }
    }
}
