/*
 * Draws the streams of every RaoullEntity whose jet state is nonzero, and of every player listed
 * in ClientCaca.ACTIFS, during the world pass that follows translucent blocks. For each source,
 * dessiner places a start point behind the body and ray-clips toward a target below to find the
 * ground. Over a short ramp it grows the stream end from the start toward that hit, then passes
 * the result to caca or pipi. Those build a sagging polyline with courbe and emit camera-relative
 * geometry through tube, paquets or gouttes and plat, all written by sommet. DEBUT is the only
 * state kept between frames.
 */
package fr.zenvozo.rphone.raoull.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.zenvozo.rphone.client.ClientCaca;
import fr.zenvozo.rphone.raoull.RaoullEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Rendu côté client des jets de Raoull (pipi / caca) et du caca des joueurs :
 * tubes ondulants le long d'une courbe, billboards de gouttes et flaque à l'impact.
 */
public final class RenduJetRaoull {

    /**
     * Three textures: TEX_JET is shared by both tube kinds, TEX_GOUTTE by all billboards, and
     * TEX_ECUME by the flat impact quads.
     */
    static final ResourceLocation TEX_JET = ResourceLocation.fromNamespaceAndPath("rphone", "textures/entity/raoull_jet.png");
    static final ResourceLocation TEX_GOUTTE = ResourceLocation.fromNamespaceAndPath("rphone", "textures/entity/raoull_goutte.png");
    static final ResourceLocation TEX_ECUME = ResourceLocation.fromNamespaceAndPath("rphone", "textures/entity/raoull_ecume.png");

    /**
     * Number of vertices per ring in tube, which also sets the texture u step to 1/8 per side.
     */
    private static final int COTES = 8;
    /**
     * Colour tables are read as red, green, blue, alpha. The first three go to every vertex, and
     * the fourth is the tube alpha, halved on the first ring. Each sheath (GAINE) is drawn thicker
     * than its core (COEUR).
     */
    private static final int[] GAINE_CACA = {78, 54, 32, 230};
    private static final int[] COEUR_CACA = {108, 76, 46, 245};
    private static final int[] GAINE_PIPI = {236, 212, 72, 120};
    private static final int[] COEUR_PIPI = {252, 236, 140, 200};

    /** id Raoull → instant où le jet a commencé (retiré quand le jet retombe à 0). */
    private static final Map<Integer, Long> DEBUT = new HashMap<>();

    private RenduJetRaoull() {}

    /**
     * Returns at once for every stage except AFTER_TRANSLUCENT_BLOCKS, so the streams are drawn
     * over translucent blocks.
     */
    public static void dessiner(final RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        final Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        // Ids of Raoull seen jetting this frame, used later to drop stale DEBUT entries.
        final Set<Integer> vus = new HashSet<>();

        final float pt = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        final Vec3 cam = event.getCamera().getPosition();
        final PoseStack ps = event.getPoseStack();
        final MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        final long now = Util.getMillis();
        // Wall-clock milliseconds divided by 50 give a tick-like animation clock. The modulo
        // brings it back to 0 every 1,000,000 ms (20,000 units), which keeps the float small.
        final float temps = (now % 1_000_000L) / 50.0F; // temps en ticks
        // Set once anything is queued, so the buffer is flushed only when needed.
        boolean dessine = false;

        for (final Entity e : mc.level.entitiesForRendering()) {
            if (!(e instanceof RaoullEntity r)) continue;
            final int jet = r.getJet();
            // Jet 0 means idle. Forgetting the start time makes the next jet grow again from its
            // stub.
            if (jet == 0) { DEBUT.remove(r.getId()); continue; } // re-déclenchement : l'animation repart
            vus.add(r.getId());
            // The id is recorded before this distance check, so a Raoull beyond 64 blocks keeps
            // its start time while it is skipped.
            if (r.distanceToSqr(mc.player) > 64.0 * 64.0) continue;

            // The first frame a jet is seen records now, and later frames reuse that instant.
            final long debut = DEBUT.computeIfAbsent(r.getId(), k -> now);
            // Growth ramps linearly over 260 ms, clamped to [0.05, 1]. For example, 130 ms after
            // start gives 0.5, so the stream reaches halfway to its end. The 0.05 floor keeps a
            // visible stub on the first frame.
            final float montee = Mth.clamp((float) (now - debut) / 260.0F, 0.05F, 1.0F);
            // Axes horizontaux du corps (on ignore le regard)
            final float corps = Mth.rotLerp(pt, r.yBodyRotO, r.yBodyRot) * ((float) Math.PI / 180F);
            // Forward and left come from the body yaw, interpolated with the partial tick and
            // converted to radians. At yaw 0, avant is (0,0,1) and gauche is (1,0,0).
            final Vec3 avant = new Vec3(-Mth.sin(corps), 0.0, Mth.cos(corps));
            final Vec3 gauche = new Vec3(Mth.cos(corps), 0.0, Mth.sin(corps));
            final Vec3 pos = r.getPosition(pt);
            // Per-entity seed, so nearby streams do not wave or drip in step.
            final int graine = r.getId() * 31;
            if (jet == 2) {
                // CACA : part de l'arrière, tombe presque droit vers le sol
                final Vec3 depart = pos.add(avant.scale(-0.5)).add(0.0, 0.24, 0.0);
                // The target lies one block below and 0.35 further back. The clip tests block
                // colliders only, ignores fluids and excludes the Raoull itself.
                final Vec3 vise = depart.add(avant.scale(-0.35)).add(0.0, -1.0, 0.0);
                final BlockHitResult sol = mc.level.clip(new ClipContext(depart, vise,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, r));
                // With no block hit in the segment, the stream ends at the target, in midair.
                final Vec3 fin = sol.getType() == HitResult.Type.MISS ? vise : sol.getLocation();
                // The impact splash is requested only when the stream is fully grown and actually
                // hit a block.
                caca(ps, buffers, depart, depart.lerp(fin, montee), cam, temps, graine,
                        lumiere(mc, depart), montee >= 1.0F && sol.getType() != HitResult.Type.MISS);
            } else {
                // PIPI : part de l'arrière, décalé sur le côté
                final Vec3 depart = pos.add(avant.scale(-0.4)).add(gauche.scale(0.14)).add(0.0, 0.3, 0.0);
                // Pee aims 0.45 to the side, slightly backward and 0.8 down, from a start offset
                // 0.14 to the side.
                final Vec3 vise = depart.add(gauche.scale(0.45)).add(avant.scale(-0.1)).add(0.0, -0.8, 0.0);
                final BlockHitResult sol = mc.level.clip(new ClipContext(depart, vise,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, r));
                final Vec3 fin = sol.getType() == HitResult.Type.MISS ? vise : sol.getLocation();
                pipi(ps, buffers, depart, depart.lerp(fin, montee), cam, temps, graine,
                        lumiere(mc, depart), montee >= 1.0F && sol.getType() != HitResult.Type.MISS);
            }
            dessine = true;
        }
        // Removes start times of Raoull that were not seen jetting this frame, including those no
        // longer in the rendered entity list, so the map only holds live streams.
        DEBUT.keySet().retainAll(vus);
        // Caca des joueurs actifs côté client
        for (final var en : ClientCaca.ACTIFS.entrySet()) {
            // Each entry maps an entity id to the millisecond instant its stream began, which the
            // ramp below subtracts from now.
            final Entity e = mc.level.getEntity(en.getKey());
            if (!(e instanceof Player pl) || pl.distanceToSqr(mc.player) > 64.0 * 64.0) continue;
            // Pas pour le joueur local en première personne
            if (pl == mc.player && mc.options.getCameraType().isFirstPerson()) continue;
            // Players ramp over 300 ms instead of 260.
            final float montee = Mth.clamp((float) (now - en.getValue()) / 300.0F, 0.05F, 1.0F);
            final float corps = Mth.rotLerp(pt, pl.yBodyRotO, pl.yBodyRot) * ((float) Math.PI / 180F);
            final Vec3 avant = new Vec3(-Mth.sin(corps), 0.0, Mth.cos(corps));
            final Vec3 pos = pl.getPosition(pt);
            final boolean accroupi = pl.isCrouching();
            // Crouching lowers the start from hip height 0.72 to 0.5 and moves it further back.
            final double hanches = accroupi ? 0.5 : 0.72;
            final double recul = accroupi ? 0.32 : 0.2;
            final Vec3 depart = pos.add(avant.scale(-recul)).add(0.0, hanches, 0.0);
            // The target lies 0.3 below the feet and 0.3 further back, whatever the stance.
            final Vec3 vise = depart.add(avant.scale(-0.3)).add(0.0, -hanches - 0.3, 0.0);
            // Si rien n'est touché, on cherche le sol jusqu'à 3 blocs plus bas
            final BlockHitResult sol = mc.level.clip(new ClipContext(depart, vise,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, pl));
            final Vec3 fin;
            if (sol.getType() != HitResult.Type.MISS) {
                fin = sol.getLocation();
            } else {
                // A second clip searches 3 blocks below the target. If it also misses, the stream
                // ends one block under the target.
                final BlockHitResult bas = mc.level.clip(new ClipContext(vise, vise.add(0.0, -3.0, 0.0),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, pl));
                fin = bas.getType() == HitResult.Type.MISS ? vise.add(0.0, -1.0, 0.0) : bas.getLocation();
            }
            caca(ps, buffers, depart, depart.lerp(fin, montee), cam, temps, pl.getId() * 31,
                    lumiere(mc, depart), montee >= 1.0F);
            dessine = true;
        }
        // Flushes the last batch so the queued translucent geometry is drawn within this stage.
        if (dessine) buffers.endLastBatch();
    }

    // ===== Effets =====

    private static void caca(final PoseStack ps, final MultiBufferSource buffers,
                             final Vec3 depart, final Vec3 fin, final Vec3 cam, final float temps,
                             final int graine, final int lum, final boolean touche) {
        // 15 points with a 0.03 sag, shallower than the pee's 0.06.
        final List<Vec3> ligne = courbe(depart, fin, 14, 0.03);
        final VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucent(TEX_JET));
        // Two tubes share the line. The sheath widens from 0.035 to 0.06, and the core goes from
        // 0.022 to 0.04 with its seed offset by 5 so its waves differ.
        tube(ps, vc, ligne, cam, 0.035F, 0.06F, GAINE_CACA, temps * 0.5F, graine, lum, 0.35F, 0.6F, 0.35F);
        tube(ps, vc, ligne, cam, 0.022F, 0.04F, COEUR_CACA, temps * 0.6F, graine + 5, lum, 0.45F, 0.6F, 0.35F);
        final VertexConsumer go = buffers.getBuffer(RenderType.entityTranslucent(TEX_GOUTTE));
        paquets(ps, go, ligne, cam, temps, graine, lum);
        if (!touche) return;
        final Matrix4f m = ps.last().pose();
        final Vec3 centre = fin.add(0, 0.01, 0).subtract(cam);
        // The splash radius pulses around 0.09 by plus or minus 20%.
        final float pulse = 0.09F * (1.0F + 0.2F * Mth.sin(temps * 3.1F + graine));
        // The splash lies flat in the XZ plane, 0.01 above the hit, and turns slowly. Alpha 235 is
        // passed apart from the colour array, whose last slot is not read here.
        plat(buffers.getBuffer(RenderType.entityTranslucent(TEX_ECUME)), m, centre,
                new Vec3(1, 0, 0), new Vec3(0, 0, 1), temps * 0.2 + graine, pulse,
                new int[]{110, 76, 46, 0}, 235, lum);
    }

    private static void pipi(final PoseStack ps, final MultiBufferSource buffers,
                             final Vec3 depart, final Vec3 fin, final Vec3 cam, final float temps,
                             final int graine, final int lum, final boolean touche) {
        final List<Vec3> ligne = courbe(depart, fin, 14, 0.06);
        final VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucent(TEX_JET));
        // Fil mince et rapide
        tube(ps, vc, ligne, cam, 0.014F, 0.022F, GAINE_PIPI, temps * 1.4F, graine, lum, 1.2F, 0.4F, 0.15F);
        // The core scrolls faster than the sheath (1.5 against 1.2). Both have low wave and bulge
        // factors, which gives a thin, steady thread.
        tube(ps, vc, ligne, cam, 0.008F, 0.013F, COEUR_PIPI, temps * 1.8F, graine + 5, lum, 1.5F, 0.4F, 0.15F);
        // Gouttes qui se détachent du fil puis retombent
        final VertexConsumer go = buffers.getBuffer(RenderType.entityTranslucent(TEX_GOUTTE));
        // Ten droplets are drawn per stream.
        gouttes(ps, go, ligne, cam, temps, graine, lum, 10);
        if (!touche) return;
        final Matrix4f m = ps.last().pose();
        final Vec3 centre = fin.add(0, 0.01, 0).subtract(cam);
        // Deux petites ondes au point d'impact
        for (int k = 0; k < 2; k++) {
            // The two rings have base radii 0.05 and 0.08, each pulsing by plus or minus 25% with
            // a different phase.
            final float r = (0.05F + 0.03F * k) * (1.0F + 0.25F * Mth.sin(temps * 4.0F + k * 2.0F));
            // The second ring sits 0.002 higher and fainter (alpha 120 against 200), so the two
            // flat quads do not share a plane.
            plat(buffers.getBuffer(RenderType.entityTranslucent(TEX_ECUME)), m,
                    centre.add(0, 0.002 * k, 0), new Vec3(1, 0, 0), new Vec3(0, 0, 1),
                    temps * (0.5 + k * 0.4) + graine, r,
                    new int[]{250, 232, 120, 0}, k == 0 ? 200 : 120, lum);
        }
    }

    // ===== Géométrie =====

    /** Parabole discrète entre a et b, creusée de {@code fleche} au milieu. */
    private static List<Vec3> courbe(final Vec3 a, final Vec3 b, final int n, final double fleche) {
        // Returns n+1 points, from a to b inclusive.
        final List<Vec3> l = new ArrayList<>(n + 1);
        for (int i = 0; i <= n; i++) {
            final double f = (double) i / n;
            // The dip is fleche·4·f·(1−f): zero at both ends and fleche at the middle. For
            // example, fleche 0.06 gives a 0.06 dip at f = 0.5 and 0.045 at f = 0.25.
            l.add(a.lerp(b, f).add(0.0, -fleche * 4.0 * f * (1.0 - f), 0.0));
        }
        return l;
    }

    private static int lumiere(final Minecraft mc, final Vec3 p) {
        // Packed light of the block containing the start point, used for the whole effect.
        return LevelRenderer.getLightColor(mc.level, BlockPos.containing(p));
    }

    /** Tube ondulant le long d'une liste de points, à moitié transparent au départ, strié en V. */
    private static void tube(final PoseStack ps, final VertexConsumer vc, final List<Vec3> pts, final Vec3 cam,
                             final float r0, final float r1, final int[] c, final float temps,
                             final int graine, final int lum, final float vitesse,
                             final float ondulation, final float bosses) {
        final int n = pts.size();
        // At least two points are needed to form a segment.
        if (n < 2) return;
        final Matrix4f m = ps.last().pose();
        final Vec3[][] anneaux = new Vec3[n][COTES];
        final float[] vs = new float[n];
        float longueur = 0.0F;
        for (int i = 0; i < n; i++) {
            final Vec3 p = pts.get(i);
            // The tangent is a central difference, one-sided at the first and last point.
            Vec3 t = pts.get(Math.min(n - 1, i + 1)).subtract(pts.get(Math.max(0, i - 1)));
            // Coincident neighbours would give a zero tangent, so a fixed axis stands in to keep
            // normalize defined.
            if (t.lengthSqr() < 1.0e-8) t = new Vec3(0, 0, 1);
            t = t.normalize();
            // Near-vertical tangents switch the reference axis so the cross product stays
            // non-zero. nn and bb are rebuilt per point as a frame perpendicular to t.
            final Vec3 ref = Math.abs(t.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            final Vec3 nn = t.cross(ref).normalize();
            final Vec3 bb = t.cross(nn).normalize();
            if (i > 0) longueur += (float) p.distanceTo(pts.get(i - 1));
            // V runs 0.9 per block of length, minus time times speed, so the texture scrolls
            // toward the tip.
            vs[i] = longueur * 0.9F - temps * vitesse;
            final double f = (double) i / (n - 1);
            // Sideways wobble is scaled by f, so the root stays fixed while the tip sways most.
            final double ox = Math.sin(temps * 0.9 + i * 0.8 + graine) * 0.045 * ondulation * f;
            final double oy = Math.cos(temps * 1.1 + i * 0.7 + graine) * 0.035 * ondulation * f;
            // The radius tapers linearly from r0 to r1, times a travelling bulge of plus or minus
            // bosses. For example, bosses 0.15 gives 0.85 to 1.15 times the taper.
            final double rayon = (r0 + (r1 - r0) * f) * (1.0 + bosses * Math.sin(i * 1.3 - temps * 1.6));
            final Vec3 centre = p.add(nn.scale(ox)).add(bb.scale(oy)).subtract(cam);
            for (int k = 0; k < COTES; k++) {
                final double ang = k * Math.PI * 2.0 / COTES;
                // Ring vertices are already camera-relative, because cam was subtracted from the
                // centre.
                anneaux[i][k] = centre.add(nn.scale(Math.cos(ang) * rayon)).add(bb.scale(Math.sin(ang) * rayon));
            }
        }
        final int a = c[3];
        // Each segment emits one quad per side, from ring i to ring i+1, with u closing from 7/8
        // back to side 0.
        for (int i = 0; i < n - 1; i++) {
            // Fading the first ring softens where the stream leaves the body.
            final int aa = i == 0 ? a / 2 : a; // premier anneau à moitié opaque
            for (int k = 0; k < COTES; k++) {
                final int k2 = (k + 1) % COTES;
                final float u0 = k / (float) COTES, u1 = (k + 1) / (float) COTES;
                sommet(vc, m, anneaux[i][k], u0, vs[i], c, aa, lum);
                sommet(vc, m, anneaux[i][k2], u1, vs[i], c, aa, lum);
                sommet(vc, m, anneaux[i + 1][k2], u1, vs[i + 1], c, a, lum);
                sommet(vc, m, anneaux[i + 1][k], u0, vs[i + 1], c, a, lum);
            }
        }
    }

    /** Gouttes qui avancent le long du fil, s'en écartent puis retombent en s'estompant. */
    private static void gouttes(final PoseStack ps, final VertexConsumer vc, final List<Vec3> pts, final Vec3 cam,
                                final float temps, final int graine, final int lum, final int nombre) {
        final int n = pts.size();
        // Fewer than four points yields no droplets.
        if (n < 4) return;
        final Matrix4f m = ps.last().pose();
        final int[] c = {250, 230, 110, 0};
        for (int k = 0; k < nombre; k++) {
            // Each droplet loops with its own period of 12 to 20 time units, offset by a hashed
            // start, giving a phase in [0, 1).
            final float periode = 12.0F + hache(graine, k, 2) * 8.0F;
            final float phase = ((temps + hache(graine, k, 1) * 97.0F) % periode) / periode;
            final float s = 0.3F + 0.7F * hache(graine, k, 3);
            // s in [0.3, 1) fixes where along the line the droplet is born. For example, with 15
            // points and s = 0.65, s·14 = 9.1 gives segment 9 at fraction 0.1.
            final int i = Math.min(n - 2, (int) (s * (n - 1)));
            final Vec3 base = pts.get(i).lerp(pts.get(i + 1), s * (n - 1) - i);
            final Vec3 t = pts.get(i + 1).subtract(pts.get(i)).normalize();
            final Vec3 ref = Math.abs(t.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            final Vec3 nn = t.cross(ref).normalize();
            final Vec3 bb = t.cross(nn).normalize();
            final double ang = hache(graine, k, 4) * Math.PI * 2.0;
            // The drift radius grows from 0.02 to 0.10 over the droplet's life, in a hashed
            // direction around the line.
            final Vec3 ecart = nn.scale(Math.cos(ang)).add(bb.scale(Math.sin(ang))).scale(0.02 + phase * 0.08);
            // Au début elle suit le fil, à la fin elle est tombée en chute libre
            final Vec3 pos = base.add(ecart).add(t.scale(phase * 0.15)).add(0.0, -phase * phase * 0.2, 0.0);
            final float taille = (0.008F + hache(graine, k, 5) * 0.01F) * (1.0F - phase * 0.4F);
            // Size shrinks by up to 40% and alpha fades from 210 to 0. Near the end, billboard
            // skips the droplet once alpha is 2 or less.
            billboard(vc, m, pos.subtract(cam), taille, c, (int) (210.0F * (1.0F - phase)), lum);
        }
    }

    /** Hachage déterministe vers [0, 1). */
    static float hache(final int graine, final int k, final int canal) {
        // Multiplication binds before xor, so each input is scaled and the three are combined. The
        // shifts and multiply below then spread the bits.
        int h = graine * 73856093 ^ k * 19349663 ^ canal * 83492791;
        h ^= h >>> 13;
        h *= 1540483477;
        h ^= h >>> 15;
        // Keeping the low 24 bits and dividing by 2^24 gives a value in [0, 1), exact in a float.
        return (h & 0xFFFFFF) / 16777216.0F;
    }

    /** Grumeaux qui défilent le long du fil. */
    private static void paquets(final PoseStack ps, final VertexConsumer vc, final List<Vec3> pts, final Vec3 cam,
                                final float temps, final int graine, final int lum) {
        final int n = pts.size();
        if (n < 2) return;
        final Matrix4f m = ps.last().pose();
        // 18 lumps are spread evenly along the line.
        final int nombre = 18;
        for (int k = 0; k < nombre; k++) {
            // Position advances 0.05 per time unit, so each lump crosses the line in 20 units. The
            // modulo wraps it back to the start.
            final float s = ((temps * 0.05F + k / (float) nombre + hache(graine, k, 11) * 0.03F) % 1.0F);
            final int i = Math.min(n - 2, (int) (s * (n - 1)));
            Vec3 p = pts.get(i).lerp(pts.get(i + 1), s * (n - 1) - i);
            final Vec3 t = pts.get(i + 1).subtract(pts.get(i)).normalize();
            final Vec3 ref = Math.abs(t.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
            final Vec3 nn = t.cross(ref).normalize();
            final Vec3 bb = t.cross(nn).normalize();
            // écart dans un lobe qui s'élargit le long du fil
            final double ang = hache(graine, k, 12) * Math.PI * 2.0;
            // The offset grows with s, from 0.01 up to 0.04 at the end of the line.
            final double ecart = 0.01 + s * 0.03 * hache(graine, k, 13);
            p = p.add(nn.scale(Math.cos(ang) * ecart)).add(bb.scale(Math.sin(ang) * ecart));
            // The base size is 0.03 to 0.06, scaled from 0.7 at the start to 1.3 at the end.
            final float taille = (0.03F + 0.03F * hache(graine, k, 14)) * (0.7F + 0.6F * s);
            // Trois teintes de brun : sombre / moyen / clair
            final float teinte = hache(graine, k, 15);
            final int[] c = teinte < 0.35F ? new int[]{74, 50, 30, 0}
                    : teinte < 0.7F ? new int[]{96, 66, 40, 0}
                    : new int[]{120, 86, 54, 0};
            billboard(vc, m, p.subtract(cam), taille, c, 245, lum);
        }
    }

    /** Petit carré toujours face caméra. */
    private static void billboard(final VertexConsumer vc, final Matrix4f m, final Vec3 p, final float taille,
                                  final int[] c, final int a, final int lum) {
        // Nearly invisible quads are skipped.
        if (a <= 2) return;
        // p is camera-relative, so its negation points at the camera. A point at the camera has no
        // direction and is skipped.
        Vec3 versCam = p.scale(-1.0);
        if (versCam.lengthSqr() < 1.0e-6) return;
        versCam = versCam.normalize();
        final Vec3 ref = Math.abs(versCam.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        // dx and dy are perpendicular to the view direction and each has length taille, so the
        // quad is 2·taille wide.
        final Vec3 dx = versCam.cross(ref).normalize().scale(taille);
        final Vec3 dy = versCam.cross(dx).normalize().scale(taille);
        sommet(vc, m, p.subtract(dx).subtract(dy), 0, 1, c, a, lum);
        sommet(vc, m, p.add(dx).subtract(dy), 1, 1, c, a, lum);
        sommet(vc, m, p.add(dx).add(dy), 1, 0, c, a, lum);
        sommet(vc, m, p.subtract(dx).add(dy), 0, 0, c, a, lum);
    }

    /** Carré à plat dans le plan (a1, a2), tourné de {@code rot}. */
    private static void plat(final VertexConsumer vc, final Matrix4f m, final Vec3 centre, final Vec3 a1,
                             final Vec3 a2, final double rot, final float rayon, final int[] c,
                             final int a, final int lum) {
        if (a <= 2) return;
        // u and v are a1 and a2 rotated by rot within their plane and scaled to rayon, so the
        // square's half-width is rayon.
        final Vec3 u = a1.scale(Math.cos(rot)).add(a2.scale(Math.sin(rot))).scale(rayon);
        final Vec3 v = a2.scale(Math.cos(rot)).subtract(a1.scale(Math.sin(rot))).scale(rayon);
        sommet(vc, m, centre.subtract(u).subtract(v), 0, 0, c, a, lum);
        sommet(vc, m, centre.add(u).subtract(v), 1, 0, c, a, lum);
        sommet(vc, m, centre.add(u).add(v), 1, 1, c, a, lum);
        sommet(vc, m, centre.subtract(u).add(v), 0, 1, c, a, lum);
    }

    private static void sommet(final VertexConsumer vc, final Matrix4f m, final Vec3 p, final float u,
                               final float v, final int[] c, final int a, final int lum) {
        // Alpha is clamped to 0–255, and every vertex gets an upward normal whatever its
        // orientation.
        vc.addVertex(m, (float) p.x, (float) p.y, (float) p.z)
                .setColor(c[0], c[1], c[2], Mth.clamp(a, 0, 255))
                .setUv(u, v).setOverlay(OverlayTexture.NO_OVERLAY).setLight(lum)
                .setNormal(0, 1, 0);
    }
}
