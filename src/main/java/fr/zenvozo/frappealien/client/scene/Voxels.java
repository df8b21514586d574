/*
 * Stores tile ids in a 3D byte grid and turns them into textured quads. poser, boite and vider
 * edit the grid and mark it unbaked. cuire then records every voxel face whose neighbour does not
 * hide it, each as one packed int. dessiner and aDesFaces re-bake on demand, decode those ints and
 * keep only the faces of the requested family. For each face dessiner picks a tile variant,
 * computes atlas UVs and emits four vertices.
 */
package fr.zenvozo.frappealien.client.scene;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix4f;

/** Grille voxel compacte : seules les faces visibles sont dessinées, un quad
 *  par face. Un voxel translucide ne cache pas la face d'un voisin opaque. */
public final class Voxels {

   /**
    * Order is up, down, +x, -x, +z, -z; the face index d stored by cuire, the switch in dessiner
    * and the normals all rely on this order.
    */
   private static final int[][] NORMALES = {
      {0, 1, 0}, {0, -1, 0}, {1, 0, 0}, {-1, 0, 0}, {0, 0, 1}, {0, 0, -1}
   };

   /**
    * Laid out with x fastest, then z, then y; read back with & 0xFF, so ids run 0 to 255 and 0
    * means empty.
    */
   private final byte[] grille;
   public final int sx, sy, sz;
   private final float taille, ox, oy, oz;
   private int[] faces = new int[0];
   private int nbFaces;
   /**
    * Any edit clears this flag so that the next dessiner or aDesFaces call rebuilds the face list
    * before using it.
    */
   private boolean cuit;

   public Voxels(int sx, int sy, int sz, float taille, float ox, float oy, float oz) {
      this.sx = sx;
      this.sy = sy;
      this.sz = sz;
      this.taille = taille;
      this.ox = ox;
      this.oy = oy;
      this.oz = oz;
      this.grille = new byte[sx * sy * sz];
   }

   private int index(int x, int y, int z) {
      // Example for a 27×13×27 grid: (1, 2, 3) gives (2*27 + 3)*27 + 1 = 1540.
      return (y * sz + z) * sx + x;
   }

   public boolean dedans(int x, int y, int z) {
      return x >= 0 && y >= 0 && z >= 0 && x < sx && y < sy && z < sz;
   }

   public int tuile(int x, int y, int z) {
      // Cells outside the grid read as empty, so cuire treats faces on the grid border as visible.
      return dedans(x, y, z) ? grille[index(x, y, z)] & 0xFF : 0;
   }

   public void poser(int x, int y, int z, int tuile) {
      if (dedans(x, y, z)) {
         // The byte cast keeps only the low 8 bits, so an id of 256 would be stored as 0.
         grille[index(x, y, z)] = (byte)tuile;
         cuit = false;
      }
   }

   /**
    * Bounds are inclusive, so a single cell is boite(x, y, z, x, y, z, t); cells outside the grid
    * are skipped by poser.
    */
   public void boite(int x0, int y0, int z0, int x1, int y1, int z1, int tuile) {
      for (int x = x0; x <= x1; x++) {
         for (int y = y0; y <= y1; y++) {
            for (int z = z0; z <= z1; z++) {
               poser(x, y, z, tuile);
            }
         }
      }
   }

   public void vider() {
      Arrays.fill(grille, (byte)0);
      cuit = false;
   }

   /** Construit la liste des faces à dessiner, encodées
    *  ((x*sy + y) * sz + z) * 8 + face. */
   public void cuire() {
      List<Integer> liste = new ArrayList<>();
      for (int y = 0; y < sy; y++) {
         for (int z = 0; z < sz; z++) {
            for (int x = 0; x < sx; x++) {
               int t = grille[index(x, y, z)] & 0xFF;
               if (t == 0) {
                  continue;
               }
               boolean transl = Tuiles.TRANSLUCIDES.contains(t);
               for (int d = 0; d < 6; d++) {
                  int nx = x + NORMALES[d][0];
                  int ny = y + NORMALES[d][1];
                  int nz = z + NORMALES[d][2];
                  int v = tuile(nx, ny, nz);
                  // An opaque neighbour hides the face. A translucent neighbour hides it only when
                  // this voxel is translucent too, so faces between two glass voxels are skipped.
                  boolean visible = v == 0 || (Tuiles.TRANSLUCIDES.contains(v) && !transl);
                  if (visible) {
                     // The face index sits in the low 3 bits. With sy = 13 and sz = 27, voxel (1,
                     // 2, 3) face 4 packs to ((1*13 + 2)*27 + 3)*8 + 4 = 3268. dessiner decodes it
                     // as z = 408 % 27 = 3, y = 15 % 13 = 2, x = 1.
                     liste.add(((x * sy + y) * sz + z) * 8 + d);
                  }
               }
            }
         }
      }
      faces = liste.stream().mapToInt(Integer::intValue).toArray();
      nbFaces = faces.length;
      cuit = true;
   }

   /** Hash stable par face pour choisir une variante de tuile. */
   private static int hash(int x, int y, int z, int d) {
      // Products overflow on purpose; the last mask clears the sign bit, so the modulo taken by
      // dessiner is never negative.
      int h = x * 374761393 + y * 668265263 + z * Integer.MAX_VALUE + d * 1013904223;
      h = (h ^ (h >>> 13)) * 1274126177;
      return (h ^ (h >>> 16)) & 0x7FFFFFFF;
   }

   public void dessiner(PoseStack ps, VertexConsumer vc, int lumiere, int famille, float alpha) {
      dessiner(ps, vc, lumiere, OverlayTexture.NO_OVERLAY, famille, alpha, 1f, 1f, 1f);
   }

   /**
    * Dessine les faces d'une famille :
    *  lumiere = lumière packée bloc + ciel,
    *  overlay = coordonnée d'overlay,
    *  famille = 0 (cutout opaque), 1 (émissif), 2 (translucide),
    *  colorT, colorG, colorB = teinte multiplicative (1,1,1 = pas de teinte).
    */
   public void dessiner(PoseStack ps, VertexConsumer vc, int lumiere, int overlay, int famille, float alpha, float colorT, float colorG, float colorB) {
      if (!cuit) {
         cuire();
      }
      PoseStack.Pose pose = ps.last();
      Matrix4f m = pose.pose();
      // Voxels smaller than one unit split each 16-pixel tile into slices: size 1 gives 1, size
      // 0.5 gives 2, size 0.25 gives 4.
      int nSub = Math.max(1, Math.round(1f / taille));
      float px = 1f / 128f; // un pixel de l'atlas 128²
      float sousTuile = 16f / nSub;
      for (int i = 0; i < nbFaces; i++) {
         int code = faces[i];
         int d = code & 7;
         int rest = code >> 3;
         int z = rest % sz;
         rest /= sz;
         int y = rest % sy;
         int x = rest / sy;
         int t = grille[index(x, y, z)] & 0xFF;
         // Emissive is tested first, so a tile listed as both emissive and translucent is drawn as
         // emissive.
         int fam = Tuiles.EMISSIVES.contains(t) ? 1 : (Tuiles.TRANSLUCIDES.contains(t) ? 2 : 0);
         if (fam != famille) {
            continue;
         }
         int variantes = Tuiles.variantes(t);
         if (variantes > 1) {
            // Variants take the ids just after t, and each face picks one from its position alone.
            t += hash(x, y, z, d) % variantes;
         }
         // The atlas holds 8 tiles of 16 pixels per row; tile 21 starts at column 5, row 2, that
         // is at u = 80, v = 32 pixels.
         int tu = (t % 8) * 16, tv = (t / 8) * 16;
         // coordonnées de sous-tuile et coins du quad selon la face
         int cu, cv;
         float x0 = ox + x * taille, x1 = x0 + taille;
         float y0 = oy + y * taille, y1 = y0 + taille;
         float z0 = oz + z * taille, z1 = z0 + taille;
         float[] p;
         switch (d) {
            case 0 -> {
               cu = x; cv = z;
               p = new float[]{x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0};
            }
            case 1 -> {
               cu = x; cv = z;
               p = new float[]{x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1};
            }
            case 2 -> {
               // The row is flipped so the lowest voxel of each group of nSub takes the bottom
               // slice; with nSub = 2, y = 0 gives cv = 1 and y = 1 gives cv = 0.
               cu = z; cv = nSub - 1 - (y % nSub);
               p = new float[]{x1, y1, z1, x1, y0, z1, x1, y0, z0, x1, y1, z0};
            }
            case 3 -> {
               cu = z; cv = nSub - 1 - (y % nSub);
               p = new float[]{x0, y1, z0, x0, y0, z0, x0, y0, z1, x0, y1, z1};
            }
            case 4 -> {
               cu = x; cv = nSub - 1 - (y % nSub);
               p = new float[]{x0, y1, z1, x0, y0, z1, x1, y0, z1, x1, y1, z1};
            }
            default -> {
               cu = x; cv = nSub - 1 - (y % nSub);
               p = new float[]{x1, y1, z0, x1, y0, z0, x0, y0, z0, x0, y1, z0};
            }
         }
         // With nSub = 1 and tile 21, u runs from 80/128 to 96/128 and v from 32/128 to 48/128.
         float u0 = (tu + (cu % nSub) * sousTuile) * px;
         float v0 = (tv + (cv % nSub) * sousTuile) * px;
         float u1 = u0 + sousTuile * px, v1 = v0 + sousTuile * px;
         int nx = NORMALES[d][0], ny = NORMALES[d][1], nz = NORMALES[d][2];
         // The UV corners follow the same order as the four corners in p.
         float[][] uv = {{u0, v0}, {u0, v1}, {u1, v1}, {u1, v0}};
         for (int k = 0; k < 4; k++) {
            vc.addVertex(m, p[k * 3], p[k * 3 + 1], p[k * 3 + 2])
                  .setColor(colorT, colorG, colorB, alpha)
                  .setUv(uv[k][0], uv[k][1])
                  .setOverlay(overlay)
                  .setLight(lumiere)
                  .setNormal(pose, nx, ny, nz);
         }
      }
   }

   /** Des faces de cette famille sont-elles à dessiner ? */
   public boolean aDesFaces(int famille) {
      // Decodes faces like dessiner and stops at the first face of the family, so it returns false
      // when the grid has no visible faces.
      if (!cuit) {
         cuire();
      }
      for (int i = 0; i < nbFaces; i++) {
         int code = faces[i];
         int rest = code >> 3;
         int z = rest % sz;
         rest /= sz;
         int y = rest % sy;
         int x = rest / sy;
         int t = grille[index(x, y, z)] & 0xFF;
         int fam = Tuiles.EMISSIVES.contains(t) ? 1 : (Tuiles.TRANSLUCIDES.contains(t) ? 2 : 0);
         if (fam == famille) {
            return true;
         }
      }
      return false;
   }
}
