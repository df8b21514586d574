package fr.zenvozo.rphone.raoull.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import fr.zenvozo.rphone.raoull.TacheEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Rendu des taches : boue de caca au sol, traînées en ruban le long d'une
 * polyline, et éclaboussures (au sol, sur un mur ou autour d'un porteur).
 *
 * Les taches s'étalent pendant les 25 premiers ticks et s'estompent sur le
 * dernier quart de leur durée.
 */
public class TacheRenderer extends EntityRenderer<TacheEntity> {

    private static final ResourceLocation CACA = ResourceLocation.fromNamespaceAndPath("rphone", "textures/entity/raoull_tache_caca.png");
    private static final ResourceLocation PIPI = ResourceLocation.fromNamespaceAndPath("rphone", "textures/entity/raoull_tache_pipi.png");
    private static final ResourceLocation TRAINEE_CACA = ResourceLocation.fromNamespaceAndPath("rphone", "textures/entity/raoull_trainee_caca.png");

    public TacheRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0;
    }

    @Override
    public void render(TacheEntity tache, float entityYaw, float partialTicks, PoseStack ps,
                       MultiBufferSource buffers, int lumiere) {
        float age = tache.tickCount + partialTicks;
        // Growth factor is age/25 clamped to [0.15, 1]. A new stain starts at 15% size rather than
        // zero, and age 10 gives 0.4.
        float etale = Mth.clamp(age / 25.0f, 0.15f, 1.0f);
        // Fondu de fin sur le dernier quart de la durée ; le pipi est plus transparent.
        int duree = Math.max(1, tache.duree());
        float restant = duree - age;
        // Opacity is 1 until the last quarter, then falls to 0. With duree 400 at age 350, restant
        // is 50, so 50/100 × 0.95 = 0.475 for type 0.
        float alpha = Mth.clamp(restant / (duree * 0.25f), 0.0f, 1.0f)
                * (tache.getTypeTache() == 1 ? 0.75f : 0.95f);
        // An invisible stain skips super.render as well.
        if (alpha <= 0.01f) return;
        // Alpha never exceeds 0.95, so transp tops out at 242.
        int transp = (int) (255 * alpha);

        boolean caca = tache.getTypeTache() == 0;
        // Caca posé à plat au sol, sans porteur : dessiné comme une boue en relief.
        boolean aufiff = caca && tache.porteur() < 0 && (tache.face() == null || tache.face() == Direction.UP);
        if (aufiff) {
            // Dividing by 0.95 undoes the type-0 cap, so a fully opaque caca passes 1.0 to the mud
            // renderer.
            fr.zenvozo.rphone.raoull.client.BoueCaca.dessiner(tache, ps, buffers, alpha / 0.95f);
            super.render(tache, entityYaw, partialTicks, ps, buffers, lumiere);
            return;
        }

        if (tache.estTrainee()) {
            // Traînée : ruban continu le long des points de la tache.
            trainee(tache, ps, buffers, transp, lumiere, etale);
            super.render(tache, entityYaw, partialTicks, ps, buffers, lumiere);
            return;
        }

        float taille = tache.getTaille() * etale;
        // The angle is truncated, then floorMod keeps the index in 0..7 even when negative. For
        // example, -3.7 becomes -3, which becomes 5.
        int var = Math.floorMod((int) tache.getAngle(), 8);
        // Coulures quand la tache est sur un porteur ou sur une face verticale.
        boolean coulure = tache.porteur() >= 0 || (tache.face() != null && tache.face().getAxis() != Direction.Axis.Y);
        ResourceLocation tex = caca ? fr.zenvozo.rphone.raoull.client.BoueCaca.eclaboussure(var, coulure) : PIPI;
        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucent(tex));

        ps.pushPose();

        // Sur un porteur : suit l'entité et fait face à la caméra.
        if (tache.porteur() >= 0) {
            // With no client level or no matching entity, the billboard stays at the stain's own
            // position.
            Entity e = Minecraft.getInstance().level == null ? null : Minecraft.getInstance().level.getEntity(tache.porteur());
            if (e != null) {
                // The offset is relative to the stain's origin, which is already the pose origin,
                // so the translate moves it onto the carrier plus decal.
                Vec3 ou = e.getPosition(partialTicks).add(tache.decal()).subtract(tache.getPosition(partialTicks));
                ps.translate(ou.x, ou.y, ou.z);
            }
            ps.mulPose(this.entityRenderDispatcher.cameraOrientation());
            quadFace(ps, vc, taille * 0.85f, transp, lumiere);
        } else if (coulure) {
            // Plaquée contre un mur.
            quadMur(ps, vc, tache.face(), taille, transp, lumiere);
        } else {
            // Au sol (ou plafond) : à plat, tournée selon l'angle de la tache.
            if (tache.face() != null) ps.mulPose(tache.face().getRotation());
            else ps.translate(0, 0.003, 0);
            // The angle turns the quad within the surface plane, after the face rotation.
            ps.mulPose(Axis.YP.rotationDegrees(tache.getAngle()));
            quadSol(ps, vc, taille, transp, lumiere);
        }

        ps.popPose();
        super.render(tache, entityYaw, partialTicks, ps, buffers, lumiere);
    }

    /** Quad horizontal (normale +Y), dans le plan XZ local. */
    private static void quadSol(PoseStack ps, VertexConsumer vc, float t, int transp, int lum) {
        var m = ps.last().pose();
        vc.addVertex(m, -t, 0, -t).setColor(255, 255, 255, transp).setUv(0, 0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(lum).setNormal(0, 1, 0);
        vc.addVertex(m, -t, 0,  t).setColor(255, 255, 255, transp).setUv(0, 1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(lum).setNormal(0, 1, 0);
        vc.addVertex(m,  t, 0,  t).setColor(255, 255, 255, transp).setUv(1, 1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(lum).setNormal(0, 1, 0);
        vc.addVertex(m,  t, 0, -t).setColor(255, 255, 255, transp).setUv(1, 0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(lum).setNormal(0, 1, 0);
    }

    /** Quad vertical collé à un mur, normale selon la face. */
    private static void quadMur(PoseStack ps, VertexConsumer vc, Direction face, float t, int transp, int lum) {
        var m = ps.last().pose();
        float nx = face.getStepX(), nz = face.getStepZ();
        // The normal rotated 90° about +Y gives the wall's horizontal axis. NORTH (0,0,-1) gives
        // (1,0,0).
        float rx = -nz, rz = nx;                       // 90° autour de +Y : direction le long du mur
        vc.addVertex(m, -rx * t,  t, -rz * t).setColor(255, 255, 255, transp).setUv(0, 0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(lum).setNormal(nx, 0, nz);
        vc.addVertex(m, -rx * t, -t, -rz * t).setColor(255, 255, 255, transp).setUv(0, 1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(lum).setNormal(nx, 0, nz);
        vc.addVertex(m,  rx * t, -t,  rz * t).setColor(255, 255, 255, transp).setUv(1, 1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(lum).setNormal(nx, 0, nz);
        vc.addVertex(m,  rx * t,  t,  rz * t).setColor(255, 255, 255, transp).setUv(1, 0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(lum).setNormal(nx, 0, nz);
    }

    /** Quad vertical face caméra (l'orientation cameraOrientation est déjà posée). */
    private static void quadFace(PoseStack ps, VertexConsumer vc, float t, int transp, int lum) {
        var m = ps.last().pose();
        vc.addVertex(m, -t, -t, 0).setColor(255, 255, 255, transp).setUv(0, 1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(lum).setNormal(0, 0, 1);
        vc.addVertex(m, -t,  t, 0).setColor(255, 255, 255, transp).setUv(0, 0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(lum).setNormal(0, 0, 1);
        vc.addVertex(m,  t,  t, 0).setColor(255, 255, 255, transp).setUv(1, 0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(lum).setNormal(0, 0, 1);
        vc.addVertex(m,  t, -t, 0).setColor(255, 255, 255, transp).setUv(1, 1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(lum).setNormal(0, 0, 1);
    }

    /**
     * Ruban collé au sol : un quad-strip le long de la polyline.
     * U = longueur parcourue ÷ (4·demi-largeur), V = largeur.
     */
    private static void trainee(TacheEntity tache, PoseStack ps, MultiBufferSource buffers,
                                int transp, int lum, float etale) {
        List<Vec3> pts = tache.points();
        int n = pts.size();
        // With fewer than two points there is no segment, so nothing is drawn.
        if (n < 2) return;

        float demi = tache.getTaille() * 0.5f * etale;
        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucent(tache.getTypeTache() == 1 ? PIPI : TRAINEE_CACA));
        var m = ps.last().pose();

        // Perpendiculaire à la direction entre les points voisins :
        // le ruban tourne de façon continue dans les virages.
        Vec3[] g = new Vec3[n];
        Vec3[] d = new Vec3[n];
        float[] u = new float[n];
        float longueur = 0;
        for (int i = 0; i < n; i++) {
            Vec3 p = pts.get(i);
            // The direction is the central difference of the neighbours. At the ends the point
            // itself stands in for the missing neighbour, giving a one-sided difference.
            Vec3 avant = (i + 1 < n ? pts.get(i + 1) : p).subtract(i > 0 ? pts.get(i - 1) : p);
            avant = new Vec3(avant.x, 0, avant.z);
            // Duplicate or purely vertical neighbours give no horizontal direction, so +X is used
            // rather than normalizing a zero vector.
            avant = avant.lengthSqr() < 1.0e-6 ? new Vec3(1, 0, 0) : avant.normalize();
            Vec3 perp = new Vec3(-avant.z, 0, avant.x).scale(demi);
            g[i] = p.add(perp);
            d[i] = p.subtract(perp);
            if (i > 0) longueur += (float) p.subtract(pts.get(i - 1)).horizontalDistance();
            // U grows by 1 for every two widths of path. With demi 0.225, the texture repeats
            // every 0.9 m.
            u[i] = longueur / (demi * 4f);
        }
        // Each segment reuses its neighbours' edge vertices, so consecutive quads meet without
        // gaps.
        for (int i = 0; i + 1 < n; i++) {
            sommet(vc, m, g[i],     u[i],     0f, transp, lum);
            sommet(vc, m, g[i + 1], u[i + 1], 0f, transp, lum);
            sommet(vc, m, d[i + 1], u[i + 1], 1f, transp, lum);
            sommet(vc, m, d[i],     u[i],     1f, transp, lum);
        }
    }

    private static void sommet(VertexConsumer vc, Matrix4f m, Vec3 p, float u, float v,
                               int transp, int lum) {
        // The 0.003 lift keeps the ribbon above the ground surface to avoid z-fighting.
        vc.addVertex(m, (float) p.x, (float) p.y + 0.003f, (float) p.z)
                .setColor(255, 255, 255, transp).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(lum)
                .setNormal(0, 1, 0);
    }

    @Override
    public ResourceLocation getTextureLocation(TacheEntity tache) {
        // This is only the texture reported to the engine. Drawing above picks its own textures.
        return tache.getTypeTache() == 1 ? PIPI : CACA;
    }

    @Override
    protected boolean shouldShowName(TacheEntity t) {
        return false;
    }
}
