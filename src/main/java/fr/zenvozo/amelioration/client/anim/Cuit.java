package fr.zenvozo.amelioration.client.anim;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;

import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Résultat de cuisson : les sommets enregistrés, rangés par couche de rendu.
 * Cuire une forme coûte cher ; le résultat est gardé et rejoué tel quel.
 */
final class Cuit {

    /**
     * Layer order for replay: solid first, translucent last.
     */
    static final RenderType[] ORDRE = {
            RenderType.solid(), RenderType.cutoutMipped(), RenderType.cutout(), RenderType.translucent()
    };

    /** couche → index dans ORDRE. */
    static int index(RenderType rt) {
        // Identity comparison, relying on each RenderType accessor returning a shared instance.
        for (int i = 0; i < ORDRE.length; i++) if (ORDRE[i] == rt) return i;
        // Les autres couches : tripwire va avec la translucide, le reste avec cutout.
        return rt == RenderType.tripwire() ? 3 : 2;
    }

    /**
     * Shared scratch vector, so replay must stay on a single thread.
     */
    private static final Vector3f NORMALE = new Vector3f();

    /**
     * One array per layer, null when the layer is empty. tailles counts floats, not vertices, and
     * is always a multiple of Enregistreur.F.
     */
    final float[][] donnees = new float[ORDRE.length][];
    final int[] tailles = new int[ORDRE.length];

    boolean vide() {
        for (int t : tailles) if (t > 0) return false;
        return true;
    }

    /**
     * Rejoue une couche dans un consommateur réel. Avec lumiere < 0, la
     * lumière enregistrée à la cuisson est reprise ; sinon lumiere est
     * utilisée. Les couleurs sont multipliées par teinte.
     */
    void rejouer(int i, VertexConsumer vc, Matrix4f m, Matrix3f nm, int lumiere, float teinte) {
        float[] d = donnees[i];
        int n = tailles[i];
        if (d == null || n == 0) return;
        for (int k = 0; k < n; k += Enregistreur.F) {
            // Raw bits are used because an opaque colour 0xFFRRGGBB is a NaN pattern, which
            // floatToIntBits would collapse.
            int c = Float.floatToRawIntBits(d[k + 3]);
            int a = c >>> 24;
            // Only RGB is scaled, and alpha is kept. For example, teinte 0.5 turns 200 into 100.
            int r = (int) (((c >> 16) & 0xFF) * teinte);
            int g = (int) (((c >> 8) & 0xFF) * teinte);
            int b = (int) ((c & 0xFF) * teinte);
            // A negative lumiere selects the light stored at bake time.
            int lum = lumiere < 0 ? Float.floatToRawIntBits(d[k + 6]) : lumiere;
            // La normale tourne avec la matrice.
            Vector3f nv = nm.transform(NORMALE.set(d[k + 7], d[k + 8], d[k + 9])).normalize();
            vc.addVertex(m, d[k], d[k + 1], d[k + 2]).setColor(r, g, b, a)
                    .setUv(d[k + 4], d[k + 5]).setLight(lum).setNormal(nv.x, nv.y, nv.z);
        }
    }

    /**
     * Version fantôme : la couleur d'origine est tassée vers une gamme froide
     * et l'alpha est imposé.
     */
    void rejouerFantome(int i, VertexConsumer vc, Matrix4f m, Matrix3f nm, int lumiere, int alpha) {
        float[] d = donnees[i];
        int n = tailles[i];
        if (d == null || n == 0) return;
        for (int k = 0; k < n; k += Enregistreur.F) {
            int c = Float.floatToRawIntBits(d[k + 3]);
            // L'alpha enregistré est ignoré ; la teinte garde les détails des textures.
            int r = Math.min(255, (int) (((c >> 16) & 0xFF) * 0.55f) + 40);
            int g = Math.min(255, (int) (((c >> 8) & 0xFF) * 0.75f) + 60);
            int b = Math.min(255, (int) ((c & 0xFF) * 0.90f) + 90);
            Vector3f nv = nm.transform(NORMALE.set(d[k + 7], d[k + 8], d[k + 9])).normalize();
            vc.addVertex(m, d[k], d[k + 1], d[k + 2]).setColor(r, g, b, alpha)
                    .setUv(d[k + 4], d[k + 5]).setLight(lumiere).setNormal(nv.x, nv.y, nv.z);
        }
    }

    /** Reçoit les sommets du rendu des blocs et les range par couche. */
    static final class Cuiseur {
        final Enregistreur[] e = new Enregistreur[ORDRE.length];

        Enregistreur pour(RenderType rt) {
            // index() maps every layer onto an existing slot, so this never goes out of range.
            int i = index(rt);
            if (e[i] == null) e[i] = new Enregistreur();
            return e[i];
        }

        Cuit finir() {
            Cuit c = new Cuit();
            for (int i = 0; i < ORDRE.length; i++) {
                // taille() also flushes a vertex that is still pending.
                if (e[i] != null && e[i].taille() != 0) {
                    // Trims each layer to the floats actually used.
                    c.donnees[i] = Arrays.copyOf(e[i].d, e[i].n);
                    c.tailles[i] = e[i].n;
                }
            }
            return c;
        }
    }

}
