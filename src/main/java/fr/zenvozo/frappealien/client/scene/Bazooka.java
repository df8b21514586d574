package fr.zenvozo.frappealien.client.scene;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

/**
 * Le bazooka alien : un tube de 32 voxels, de la crosse à la bouche, avec des bobines
 * qui s'allument selon la charge.
 */
public final class Bazooka
{
    /** Positions de la bouche et de la crosse le long du tube, en blocs. */
    public static final float BOUCHE_X = 4.5F;
    public static final float CROSSE_X = -3.5F;

    /**
     * The tube spans 32 × 0.25 = 8 blocks starting at -3.5, so its far end lands at 4.5, matching
     * CROSSE_X and BOUCHE_X. The cross-section is 14 × 0.25 = 3.5 blocks, centred on the axis.
     */
    private final Voxels corps = new Voxels(32, 14, 14, 0.25F, -3.5F, -1.75F, -1.75F);
    private final Voxels bobines = new Voxels(32, 14, 14, 0.25F, -3.5F, -1.75F, -1.75F);
    /**
     * -1 matches no stage, so the first draw always builds the coils.
     */
    private int etatBobines = -1; // stade déjà cuit : 0 éteint, 1 charge, 2 armé, 3 feu

    public Bazooka()
    {
        // Tube à section en losange, creusé sur ses derniers voxels.
        for (int i = 0; i < 32; i++)
            for (int j = 4; j <= 9; j++)
                for (int k = 4; k <= 9; k++)
                {
                    // dj and dk are twice the distance to the section centre 6.5, so they are
                    // always odd. dj + dk ≤ 8 gives the diamond, and ≤ 4 gives the 12-cell bore,
                    // which is hollow only past voxel 22.
                    int dj = Math.abs(j * 2 - 13), dk = Math.abs(k * 2 - 13);
                    if (dj + dk <= 8)
                    {
                        boolean creux = dj + dk <= 4 && i > 22;
                        corps.poser(i, j, k, creux ? Tuiles.BOUCHE : Tuiles.CANON);
                    }
                }

        // Anneaux de renfort, deux voxels d'épaisseur.
        int[] anneaux = {6, 11, 16, 21, 25};
        for (int a : anneaux)
            for (int j = 3; j <= 10; j++)
                for (int k = 3; k <= 10; k++)
                {
                    int dj = Math.abs(j * 2 - 13), dk = Math.abs(k * 2 - 13);
                    // Rings cover the band 6 < dj + dk ≤ 10 around the tube. At two voxels each,
                    // they fill 6–7, 11–12, 16–17, 21–22 and 25–26, all before the flare starts at
                    // 28.
                    if (dj + dk <= 10 && dj + dk > 6)
                    {
                        corps.poser(a, j, k, Tuiles.ANNEAU);
                        corps.poser(a + 1, j, k, Tuiles.ANNEAU);
                    }
                }

        // Bouche évasée : la section grandit à chaque voxel.
        for (int i = 28; i < 32; i++)
            for (int j = 2; j <= 11; j++)
                for (int k = 2; k <= 11; k++)
                {
                    int dj = Math.abs(j * 2 - 13), dk = Math.abs(k * 2 - 13);
                    // lim goes 9, 10, 11, 12 from voxel 28 to voxel 31, and the bore stays 4
                    // inside it.
                    int lim = 8 + (i - 27);
                    if (dj + dk <= lim)
                    {
                        boolean creux = dj + dk <= lim - 4;
                        corps.poser(i, j, k, creux ? Tuiles.BOUCHE : Tuiles.ANNEAU);
                    }
                }

        // Crosse.
        corps.boite(0, 3, 5, 3, 10, 8, Tuiles.CROSSE);
        corps.boite(0, 2, 6, 1, 11, 7, Tuiles.CROSSE);

        // Les deux poignées, sous le tube.
        corps.boite(16, 1, 6, 17, 3, 7, Tuiles.POIGNEE);
        corps.boite(8, 1, 6, 9, 3, 7, Tuiles.POIGNEE);
        // Dalle au-dessus du tube.
        corps.boite(12, 10, 6, 14, 11, 7, Tuiles.POIGNEE);

        corps.cuire();
    }

    private void bobines(int etat)
    {
        // Rebuilt only when the stage changes; otherwise the baked coils are reused.
        if (etat == etatBobines) return;
        etatBobines = etat;
        bobines.vider();
        int t = etat == 0 ? Tuiles.BOBINE_OFF : etat == 1 ? Tuiles.BOBINE_FAIBLE : etat == 2 ? Tuiles.BOBINE_ON : Tuiles.BOBINE_BLANCHE;
        int[] anneaux = {6, 11, 16, 21, 25};
        for (int a : anneaux)
            for (int j = 3; j <= 10; j++)
                for (int k = 3; k <= 10; k++)
                {
                    int dj = Math.abs(j * 2 - 13), dk = Math.abs(k * 2 - 13);
                    // Un voxel sur deux de la ceinture extérieure des anneaux.
                    if ((dj + dk == 10 || dj + dk == 9) && (j + k) % 2 != 0)
                    {
                        bobines.poser(a, j, k, t);
                        bobines.poser(a + 1, j, k, t);
                    }
                }
        // Fond de la bouche, allumé à partir du stade armé.
        if (etat >= 2)
            for (int j = 4; j <= 9; j++)
                for (int k = 4; k <= 9; k++)
                {
                    int dj = Math.abs(j * 2 - 13), dk = Math.abs(k * 2 - 13);
                    // Same 12 cells as the bore, on the last slice.
                    if (dj + dk <= 4) bobines.poser(31, j, k, t);
                }
        bobines.cuire();
    }

    public void dessiner(PoseStack ps, MultiBufferSource buffers, int lumiere, float charge, boolean feu)
    {
        // Example: a charge of 0.5 gives stage 2. feu forces stage 3 whatever the charge.
        int etat = feu ? 3 : charge <= 0.02F ? 0 : charge < 0.45F ? 1 : charge < 0.9F ? 2 : 3;
        bobines(etat);

        VertexConsumer opaque = buffers.getBuffer(RenderType.entityCutoutNoCull(Tuiles.ATLAS));
        corps.dessiner(ps, opaque, lumiere, 0, 1F);
        // Coils go into both buffers because BOBINE_OFF is not in EMISSIVES, while the three lit
        // coil tiles are.
        bobines.dessiner(ps, opaque, lumiere, 0, 1F);

        VertexConsumer emissif = buffers.getBuffer(RenderType.entityTranslucentEmissive(Tuiles.ATLAS));
        bobines.dessiner(ps, emissif, lumiere, 1, 1F);
    }
}
