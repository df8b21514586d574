package fr.zenvozo.frappealien.client.scene;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/** Le vaisseau en voxels : coque en soucoupe, couronne de feux tournants,
 *  cabine arrière avec une porte à charnière et une passerelle coulissante. */
public final class Vaisseau {

   public static final int R = 13;
   /**
    * Layer 3 starts 3 voxels above the grid origin at -6, so y = -3 is the cabin floor top, where
    * the door hinges.
    */
   public static final float SOL = -3.0f;
   /**
    * The grid spans x -13.5 to 13.5, so this is the outer face of column 26, at the rear opening.
    */
   public static final float CHARNIERE_X = 13.5f;
   /**
    * The slid-out walkway spans 11.5 + 5 to 11.5 + 5 + 5, which puts its far end at 21.5.
    */
   public static final float BOUT_PASSERELLE = 21.5f;

   /**
    * The hull and light grids share size and origin, so the layer-4 light ring fills the hull's
    * gap at the same indices.
    */
   private final Voxels coque = new Voxels(27, 13, 27, 1f, -13.5f, -6f, -13.5f);
   private final Voxels feux = new Voxels(27, 13, 27, 1f, -13.5f, -6f, -13.5f);
   /**
    * The door is centred on z, so at the hinge its 3-by-5 face covers the opening at j 3..5, k
    * 11..15.
    */
   private final Voxels rampe = new Voxels(1, 3, 5, 1f, 0f, 0f, -2.5f);
   private final Voxels passerelle = new Voxels(5, 1, 5, 1f, 0f, 0f, -2.5f);

   /**
    * Starting at -1 makes the first call with any other phase build the ring.
    */
   private int phaseFeux = -1;

   public Vaisseau() {
      construireCoque();
      rampe.boite(0, 0, 0, 0, 2, 4, 14);
      rampe.cuire();
      passerelle.boite(0, 0, 0, 4, 0, 4, 15);
      passerelle.cuire();
   }

   /** Distance horizontale à l'axe vertical du vaisseau (13, 13 en local). */
   private static double rayon(int i, int k) {
      // The origin offset centres voxel 13 on x = z = 0. For example, (26, 13) gives 13.
      double dx = i - 13, dz = k - 13;
      return Math.sqrt(dx * dx + dz * dz);
   }

   private void construireCoque() {
      // rayon maximal de la coque pour chaque étage, du bas vers le haut
      double[] ray = {
         5.2, 8.4, 11.3, 13.4, 13.4, 13.4, 11.3, 8.6, 6.4, 5.4, 4.4, 3.2, 1.2
      };
      for (int j = 0; j < 13; j++) {
         for (int i = 0; i < 27; i++) {
            for (int k = 0; k < 27; k++) {
               double r = rayon(i, k);
               if (r > ray[j]) {
                  continue;
               }

               // matière selon la tranche de hauteur
               int t = j <= 2 ? 6
                  : j <= 5 ? 8
                  : j <= 7 ? 1
                  : j <= 11 ? 12
                  : 19;
               // bande au-dessus de l'équateur : motif en diagonale et bord
               if (j == 6 || j == 7) {
                  if ((i + k) % 5 == 0) t = 5;
                  // Later assignments override earlier ones, so the edge tile wins over the
                  // diagonal stripe.
                  if (r > ray[j] - 1.0) t = 21;
               }
               if (j == 5 && r > 12.3) t = 3;

               // la ceinture de l'étage 4 est laissée aux feux, sauf à l'ouverture arrière
               if (j == 4 && r > 12.3) {
                  // This doorway range also appears in the cabin carving and in feux. All three
                  // must change together.
                  boolean bout = i >= 24 && k >= 11 && k <= 15;
                  if (!bout) continue;
               }
               // bord du fond
               if (j <= 2 && r > ray[j] - 1.0) {
                  t = 3;
               }
               // anneau au centre du dessous
               if (j == 0 && r > 2.6 && r < 4.2) {
                  // The range 2.6 < r < 4.2 stays inside the rim (r > 4.2) of layer 0, so the two
                  // do not overlap.
                  t = 20;
               }

               // nervures en étoile sur le dôme
               if (j >= 8 && j <= 11 && (i - 13 == 0 || k - 13 == 0
                  || Math.abs(i - k) == 0 || i + k == 26)) {
                  // These are the four lines through the centre: both axes, the diagonal and the
                  // anti-diagonal (i + k = 26).
                  t = 13;
               }
               // liseré au pied du dôme
               if (j == 8 && r > ray[j] - 1.2) {
                  t = 13;
               }

               coque.poser(i, j, k, t);
            }
         }
      }
      // cabine arrière : évidement, plancher, plafond et parois à hublots
      for (int i = 15; i <= 26; i++) {
         for (int k = 10; k <= 16; k++) {
            for (int j = 3; j <= 5; j++) {
               // Tile 0 means empty. Columns 24..26 are cut only over k 11..15, so k 10 and 16
               // remain as the door frame.
               boolean bout = i >= 24 && k >= 11 && k <= 15;
               if (i <= 23 || bout) {
                  coque.poser(i, j, k, 0);
               }
            }
            // Past column 23 only the doorway is cut, with no floor, ceiling or side walls.
            if (i > 23) {
               continue;
            }
            coque.poser(i, 2, k, 17);
            coque.poser(i, 6, k, i % 3 == 0 ? 18 : 16);
         }
         if (i > 23) {
            continue;
         }
         for (int j = 3; j <= 5; j++) {
            // The walls sit at k 9 and 17, just outside the carved band. Windows at j 4 alternate
            // sides: i % 4 == 1 on one, 3 on the other.
            coque.poser(i, j, 9, i % 4 == 1 && j == 4 ? 22 : 16);
            coque.poser(i, j, 17, i % 4 == 3 && j == 4 ? 22 : 16);
         }
      }
      // cloison avant de la cabine
      for (int k = 10; k <= 16; k++) {
         for (int j = 3; j <= 5; j++) {
            // This wall closes the front of the cabin, which is carved from i = 15.
            coque.poser(14, j, k, 16);
         }
      }
      // plancher du seuil de la porte
      for (int k = 11; k <= 15; k++) {
         for (int i = 24; i <= 26; i++) {
            coque.poser(i, 2, k, 17);
         }
      }
      // Bake only after every write, since each write marks the faces stale.
      coque.cuire();
   }

   private void feux(int phase) {
      if (phase == phaseFeux) {
         return;
      }
      phaseFeux = phase;
      feux.vider();
      for (int i = 0; i < 27; i++) {
         for (int k = 0; k < 27; k++) {
            double r = rayon(i, k);
            if (r > 13.4 || r <= 12.3) {
               continue;
            }
            // sortie arrière dégagée : pas de feu devant la porte
            if (i >= 24 && k >= 11 && k <= 15) {
               continue;
            }
            // 36 secteurs autour de l'axe ; la couleur tourne avec la phase
            double a = Math.atan2(k - 13, i - 13);
            // Because a lies in [-π, π], s runs 0..36. The value 36 occurs only at a = π, and it
            // matches sector 0 because 36 % 4 == 0.
            int s = (int)Math.floor((a + Math.PI) / (2 * Math.PI) * 36);
            // Residues 2 and 3 both give 11. A negative phase yields negative residues, which also
            // give 11.
            int t = (s + phase) % 4 == 0 ? 9
               : (s + phase) % 4 == 1 ? 10
               : 11;
            feux.poser(i, 4, k, t);
         }
      }
      feux.cuire();
   }

   public void dessiner(PoseStack ps, MultiBufferSource buffers, int lumiere, float angleP, float glisse, int phase) {
      feux(phase);
      VertexConsumer opaque = buffers.getBuffer(RenderType.entityCutoutNoCull(Tuiles.ATLAS));
      coque.dessiner(ps, opaque, lumiere, 0, 1f);
      feux.dessiner(ps, opaque, lumiere, 0, 1f);

      // la porte pivote autour de sa charnière
      ps.pushPose();
      ps.translate(CHARNIERE_X, SOL, 0f);
      // A -90° turn about Z maps the door's up axis to +x. At angleP 1 it lies flat from x 13.5 to
      // 16.5, with its thickness going down to y -4.
      ps.mulPose(Axis.ZP.rotationDegrees(-90f * angleP));
      rampe.dessiner(ps, opaque, lumiere, 0, 1f);
      ps.popPose();

      // passerelle coulissante, dessinée seulement une fois sortie
      if (glisse > 0.001f) {
         ps.pushPose();
         // The top sits at -3.06, just under the lowered door's top at -3. At glisse 1 it starts
         // at 16.5, where the door ends.
         ps.translate(11.5f + 5f * glisse, -4.06f, 0f);
         passerelle.dessiner(ps, opaque, lumiere, 0, 1f);
         ps.popPose();
      }

      // faces émissives puis translucides
      VertexConsumer lueurs = buffers.getBuffer(RenderType.entityTranslucentEmissive(Tuiles.ATLAS));
      coque.dessiner(ps, lueurs, lumiere, 1, 1f);
      feux.dessiner(ps, lueurs, lumiere, 1, 1f);
      VertexConsumer verres = buffers.getBuffer(RenderType.entityTranslucent(Tuiles.ATLAS));
      // Translucent faces are drawn last, with alpha 0.82.
      coque.dessiner(ps, verres, lumiere, 2, 0.82f);
   }
}
