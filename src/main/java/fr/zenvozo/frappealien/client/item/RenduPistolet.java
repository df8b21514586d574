/*
 * Draws the alien pistol item. GUI and fixed contexts get a flat textured square; every other
 * context draws three voxel sets built once in the constructor: the body, bright bubbles and faint
 * bubbles. For those, renderByItem derives a recoil amount from FrappeClient when the local player
 * is the shooter, tilts and shifts the pose by it, then draws the body opaque, one bubble set
 * emissive at full brightness, and the body again translucent for the glass. One shared instance
 * comes from get.
 */
package fr.zenvozo.frappealien.client.item;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.zenvozo.frappealien.ModItems;
import fr.zenvozo.frappealien.client.FrappeClient;
import fr.zenvozo.frappealien.client.scene.Tuiles;
import fr.zenvozo.frappealien.client.scene.Voxels;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

/**
 * Rendu du pistolet alien : modèle en voxels avec recul et bulles lumineuses en main,
 * icône plate dans l'inventaire et les cadres.
 */
public final class RenduPistolet extends BlockEntityWithoutLevelRenderer
{
    private static final ResourceLocation ICONE = ResourceLocation.fromNamespaceAndPath("frappealien", "textures/item/pistolet_alien.png");
    /**
     * Built on the first get call, since the superclass constructor reads the client's block
     * entity dispatcher and entity models; later calls reuse it and its baked voxels.
     */
    private static RenduPistolet instance;

    private final Voxels corps;
    private final Voxels bullesFortes; // bulles hors recharge
    private final Voxels bullesFaibles; // bulles pendant la recharge

    private static final float OX = 0.28125F;
    private static final float OY = 0.0625F;
    private static final float OZ = -0.0625F;

    private RenduPistolet()
    {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
        // All three sets share this 7 by 15 by 18 grid, 1/16 scale and origin, so equal
        // coordinates coincide; construire must keep x in 0..6, y in 0..14 and z in 0..17, and
        // reaches each of these bounds.
        this.corps = new Voxels(7, 15, 18, 1.0F / 16.0F, OX, OY, OZ);
        this.bullesFortes = new Voxels(7, 15, 18, 1.0F / 16.0F, OX, OY, OZ);
        this.bullesFaibles = new Voxels(7, 15, 18, 1.0F / 16.0F, OX, OY, OZ);
        construire();
    }

    public static RenduPistolet get()
    {
        if (instance == null) instance = new RenduPistolet();
        return instance;
    }

    /** Une boîte dont les arêtes prennent la teinte sombre du corps. */
    private void boiteCernee(int x0, int y0, int z0, int x1, int y1, int z1, int tuile)
    {
        corps.boite(x0, y0, z0, x1, y1, z1, tuile);
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++)
                {
                    // Counts the axes on which the cell touches the box's bounds: 2 means an edge,
                    // 3 a corner. In the body box 1..5, 4..11, 9..16, cell (1,4,12) scores 2 and
                    // goes dark, while (1,7,12) scores 1 and keeps the fill tile.
                    int bords = (x == x0 || x == x1 ? 1 : 0) + (y == y0 || y == y1 ? 1 : 0) + (z == z0 || z == z1 ? 1 : 0);
                    if (bords >= 2) corps.poser(x, y, z, Tuiles.P_CORPS_SOMBRE);
                }
    }

    private void construire()
    {
        // Canon et ses anneaux.
        corps.boite(2, 7, 1, 4, 9, 9, Tuiles.P_CANON);
        // Each ring is a 5 by 5 slice at one z whose inner 3 by 3 is set back to barrel, leaving a
        // one-voxel frame.
        for (int z : new int[]{2, 5, 8})
        {
            corps.boite(1, 6, z, 5, 10, z, Tuiles.P_ANNEAU);
            corps.boite(2, 7, z, 4, 9, z, Tuiles.P_CANON);
        }
        // Bouche, à l'avant du canon.
        corps.boite(1, 6, 0, 5, 10, 0, Tuiles.P_ANNEAU);
        corps.boite(2, 7, 0, 4, 9, 0, Tuiles.P_BOUCHE);
        corps.boite(0, 5, 0, 6, 11, 0, 0);
        corps.boite(1, 6, 0, 5, 10, 0, Tuiles.P_ANNEAU);
        corps.boite(2, 7, 0, 4, 9, 0, Tuiles.P_BOUCHE);

        // Corps, aux arêtes foncées.
        boiteCernee(1, 4, 9, 5, 11, 16, Tuiles.P_CORPS);
        corps.boite(2, 5, 10, 4, 10, 15, Tuiles.P_CORPS);
        // Hublots latéraux et leurs bulles.
        for (int x : new int[]{1, 5})
        {
            // These body cells get tile 0, which names no tile in Tuiles, while both bubble sets
            // fill the same cells on the outer faces x 1 and 5; the tank loop below does the same.
            corps.poser(x, 8, 12, 0);
            corps.poser(x, 7, 11, 0);
            bullesFortes.poser(x, 8, 12, Tuiles.P_BULLE);
            bullesFortes.poser(x, 7, 11, Tuiles.P_BULLE);
            bullesFaibles.poser(x, 8, 12, Tuiles.P_COEUR_FAIBLE);
            bullesFaibles.poser(x, 7, 11, Tuiles.P_COEUR_FAIBLE);
        }
        // Réservoir vitré sur le dessus.
        corps.boite(2, 11, 10, 4, 14, 15, Tuiles.P_VERRE);
        corps.boite(1, 11, 11, 5, 13, 14, Tuiles.P_VERRE);
        corps.boite(2, 11, 10, 4, 11, 15, Tuiles.P_ANNEAU);
        corps.poser(3, 14, 12, Tuiles.P_ANNEAU);
        corps.poser(3, 14, 13, Tuiles.P_ANNEAU);
        // Bulles du réservoir, aux mêmes places dans les deux jeux.
        for (int[] b : new int[][]{{3, 12, 11}, {2, 13, 13}, {4, 12, 14}, {3, 13, 12}})
        {
            corps.poser(b[0], b[1], b[2], 0);
            bullesFortes.poser(b[0], b[1], b[2], Tuiles.P_BULLE);
            bullesFaibles.poser(b[0], b[1], b[2], Tuiles.P_COEUR_FAIBLE);
        }
        corps.boite(3, 12, 8, 3, 12, 9, Tuiles.P_VISEUR);
        corps.boite(3, 12, 9, 3, 13, 9, Tuiles.P_VISEUR);

        // Poignée.
        corps.boite(2, 0, 13, 4, 3, 16, Tuiles.P_POIGNEE);
        corps.boite(2, 2, 12, 4, 4, 15, Tuiles.P_POIGNEE);
        corps.boite(2, 0, 14, 4, 0, 17, Tuiles.P_ANNEAU);
        corps.boite(3, 3, 10, 3, 3, 11, Tuiles.P_METAL);
        corps.boite(1, 3, 9, 5, 4, 9, Tuiles.P_ANNEAU);
        corps.cuire();
        bullesFortes.cuire();
        bullesFaibles.cuire();
    }

    @Override
    public void renderByItem(ItemStack pile, ItemDisplayContext contexte, PoseStack ps,
                             MultiBufferSource buffers, int lumiere, int overlay)
    {
        Minecraft mc = Minecraft.getInstance();
        if (contexte == ItemDisplayContext.GUI || contexte == ItemDisplayContext.FIXED)
        {
            icone(ps, buffers, lumiere, overlay);
            return;
        }
        float partial = mc.getTimer().getGameTimeDeltaPartialTick(false);

        // Recul : seulement pour le joueur local quand c'est lui qui tire.
        float recul = 0F;
        FrappeClient f = FrappeClient.principale();
        if (f != null && mc.player != null && f.tireurId == mc.player.getId())
        {
            double t = f.t(partial);
            if (t >= 0 && t < 12.0)
            {
                // Ramp min(t, 1) times a decay: recul peaks at t = 1 with exp(-1/3.5) ≈ 0.75, and
                // at t = 0.5 it is 0.5 × 0.87 ≈ 0.43. Outside 0 ≤ t < 12 it stays 0; at t = 12 the
                // curve would be under 0.03.
                double pointe = t < 1.0 ? t : 1.0;
                recul = (float) (Math.exp(-t / 3.5) * pointe);
            }
        }
        // A cooldown on the pistol item selects the faint bubbles and holds the pulse at 1.
        boolean recharge = mc.player != null
                && mc.player.getCooldowns().isOnCooldown(ModItems.PISTOLET.get());

        ps.pushPose();
        // Translating to the centre first makes the tilt pivot on (0.5, 0.5, 0.5); the next
        // translate undoes that shift and adds the offset. At recul 0.75 that is about −16.5°
        // about X, 0.045 up and 0.105 along Z.
        ps.translate(0.5, 0.5, 0.5);
        // Le canon se lève avec le recul.
        ps.mulPose(Axis.XP.rotationDegrees(-22F * recul));
        ps.translate(-0.5, 0.5 * recul * 0.12 - 0.5, 0.14 * recul - 0.5);

        // Corps opaque, bulles émissives, puis la vitre translucide par-dessus.
        VertexConsumer opaque = buffers.getBuffer(RenderType.entityCutoutNoCull(Tuiles.ATLAS));
        // The int argument is 0 here, 1 for the bubbles and 2 for the glass. The float after it is
        // alpha, 0.55 for the glass, followed by three colour factors.
        corps.dessiner(ps, opaque, lumiere, overlay, 0, 1F, 1F, 1F, 1F);

        VertexConsumer emissif = buffers.getBuffer(RenderType.entityTranslucentEmissive(Tuiles.ATLAS));
        Voxels bulles = recharge ? bullesFaibles : bullesFortes;
        double temps = mc.level == null ? 0 : mc.level.getGameTime() + partial;
        // Brightness swings between 0.7 and 1.0, one cycle every 2π / 0.4 ≈ 15.7 ticks of game
        // time plus the partial tick.
        float pulse = recharge ? 1F : 0.85F + 0.15F * (float) Math.sin(temps * 0.4);
        // Les bulles pulsent, sauf pendant la recharge.
        bulles.dessiner(ps, emissif, LightTexture.FULL_BRIGHT, overlay, 1, 1F, pulse, pulse, pulse);
        // Vitre, à 55 % d'opacité.
        VertexConsumer verre = buffers.getBuffer(RenderType.entityTranslucent(Tuiles.ATLAS));
        corps.dessiner(ps, verre, lumiere, overlay, 2, 0.55F, 1F, 1F, 1F);

        ps.popPose();
    }

    private void icone(PoseStack ps, MultiBufferSource buffers, int lumiere, int overlay)
    {
        // A single 1 by 1 quad at z = 0.5 facing +Z, using the icon texture. v is 1 at y = 0 and 0
        // at y = 1 so the image stands upright, and the white colour leaves it unchanged.
        VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(ICONE));
        PoseStack.Pose pose = ps.last();
        Matrix4f m = pose.pose();
        vc.addVertex(m, 0F, 0F, 0.5F).setColor(255, 255, 255, 255).setUv(0F, 1F).setOverlay(overlay).setLight(lumiere).setNormal(pose, 0F, 0F, 1F);
        vc.addVertex(m, 1F, 0F, 0.5F).setColor(255, 255, 255, 255).setUv(1F, 1F).setOverlay(overlay).setLight(lumiere).setNormal(pose, 0F, 0F, 1F);
        vc.addVertex(m, 1F, 1F, 0.5F).setColor(255, 255, 255, 255).setUv(1F, 0F).setOverlay(overlay).setLight(lumiere).setNormal(pose, 0F, 0F, 1F);
        vc.addVertex(m, 0F, 1F, 0.5F).setColor(255, 255, 255, 255).setUv(0F, 0F).setOverlay(overlay).setLight(lumiere).setNormal(pose, 0F, 0F, 1F);
    }
}
