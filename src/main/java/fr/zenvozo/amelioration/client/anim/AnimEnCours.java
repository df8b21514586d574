package fr.zenvozo.amelioration.client.anim;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.zenvozo.amelioration.ModParticles;
import fr.zenvozo.amelioration.travaux.CalculPlan;
import fr.zenvozo.amelioration.travaux.Plan;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Animation client d'un chantier : les anciens morceaux s'envolent, les grues
 * apportent et posent les nouveaux, avec poussière, étoiles et bruits.
 */
final class AnimEnCours {

    final Plan plan;
    private final BlockPos base;

    private final Cuit[] cuitsAnciens;
    private final Cuit[] cuitsNouveaux;
    private final boolean[] fxDepart;
    private final boolean[] fxApparition;
    private final boolean[] fxPose;
    private final boolean[] fxDescente;
    private float prochainMarteau;
    private float prochaineScie;
    /**
     * Starts at 1 so sounds have a height range before any piece is placed.
     */
    private float hautConstruit = 1F; // hauteur maximale déjà posée (pour placer les bruits)
    // effets déclenchés une seule fois.
    private boolean fxGruesDebut, fxGruesFin, fxBouffee;

    private final List<Poussiere> poussieres = new ArrayList<>();
    private final RandomSource rnd = RandomSource.create();

    AnimEnCours(Plan plan) {
        this.plan = plan;
        this.base = plan.base;
        cuitsAnciens = new Cuit[plan.anciens.size()];
        cuitsNouveaux = new Cuit[plan.nouveaux.size()];
        fxDepart = new boolean[plan.anciens.size()];
        fxApparition = new boolean[plan.nouveaux.size()];
        fxPose = new boolean[plan.nouveaux.size()];
        fxDescente = new boolean[plan.nouveaux.size()];
        // les ouvriers commencent vite et reviennent régulièrement.
        prochainMarteau = plan.duree * 0.04F;
        prochaineScie = plan.duree * 0.10F;
    }

    /** Temps d'animation écoulé, en ticks. Négatif = avant le top départ. */
    float temps(ClientLevel level, float pt) {
        // The long tick difference is computed before the partial tick is added.
        return (level.getGameTime() - plan.t0) + pt;
    }

    /** Fini 30 ticks après la durée prévue, une fois toute la poussière retombée. */
    boolean fini(ClientLevel level) {
        // Ends only when the time has passed and every dust grain has expired.
        return temps(level, 0F) > plan.duree + 30 && poussieres.isEmpty();
    }

    void tick(ClientLevel level) {
        float t = temps(level, 0F);
        // cuisson bornée à ~6 ms par tick, 60 ticks avant le départ de chaque morceau.
        long limite = System.nanoTime() + 6_000_000L;
        // Baking gets one 6 ms budget per tick, shared by both loops. Each piece is baked from 60
        // ticks before its t1. Any piece still unbaked when it must be drawn is baked at once by
        // cuitAncien or cuitNouveau.
        for (int i = 0; i < cuitsAnciens.length && System.nanoTime() < limite; i++)
            if (cuitsAnciens[i] == null && plan.anciens.get(i).t1 - 60 <= t)
                cuitsAnciens[i] = cuire(level, plan.anciens.get(i));
        for (int i = 0; i < cuitsNouveaux.length && System.nanoTime() < limite; i++)
            if (cuitsNouveaux[i] == null && plan.nouveaux.get(i).t1 - 60 <= t)
                cuitsNouveaux[i] = cuire(level, plan.nouveaux.get(i));

        // effets « sur le vif » au fil des phases.
        for (int i = 0; i < fxDepart.length; i++) {
            Plan.Morceau m = plan.anciens.get(i);
            if (!fxDepart[i] && t >= m.t1) {
                fxDepart[i] = true;
                nuage(m.cx, m.minY + 0.3F, m.cz, m.demiX, m.demiZ,
                        Math.min(14, 3 + m.pos.length / 25), 0.12F);
            }
        }
        for (int i = 0; i < fxPose.length; i++) {
            Plan.Morceau m = plan.nouveaux.get(i);
            // apparition au stock : nuage de poussière et bruits de levage.
            float app = m.t1 + 0.18F * (m.t3 - m.t1);
            if (!fxApparition[i] && t >= app) {
                fxApparition[i] = true;
                // A negative crane index falls back to crane 0.
                float[] s = stock(plan.grues.get(Math.max(0, m.grue)), m);
                nuage(s[0], plan.hautVol + (m.maxY - m.minY) * 0.5F, s[1],
                        m.demiX, m.demiZ, 8, 0.15F);
                son(level, s[0], plan.hautVol + 1F, s[1],
                        SoundEvents.CHAIN_PLACE, 1.4F, 0.75F + rnd.nextFloat() * 0.15F);
                son(level, s[0], plan.hautVol + 2F, s[1],
                        SoundEvents.PISTON_EXTEND, 0.7F, 0.5F + rnd.nextFloat() * 0.1F);
            }
            // bruits de descente : piston et chaîne.
            if (!fxDescente[i] && t >= m.t1 + 0.60F * (m.t3 - m.t1)) {
                fxDescente[i] = true;
                son(level, m.cx, m.maxY + 3F, m.cz,
                        SoundEvents.PISTON_CONTRACT, 0.7F, 0.55F + rnd.nextFloat() * 0.1F);
                son(level, m.cx, m.maxY + 2F, m.cz,
                        SoundEvents.CHAIN_STEP, 1.2F, 0.8F);
            }
            if (!fxPose[i] && t >= m.t2) {
                fxPose[i] = true;
                hautConstruit = Math.max(hautConstruit, m.maxY);
                nuage(m.cx, m.minY + 0.1F, m.cz, m.demiX + 0.3F, m.demiZ + 0.3F,
                        Math.min(22, 6 + m.pos.length / 30), 0.14F);
                etoiles(level, m.cx, m.maxY + 0.2F, m.cz, m.demiX, m.demiZ,
                        Math.min(26, 8 + m.pos.length / 40));
            }
        }
        if (!fxGruesDebut && t >= 0F) {
            fxGruesDebut = true;
            for (Plan.Grue g : plan.grues)
                nuage(g.x, g.y + 0.3F, g.z, 2.2F * g.echelle, 2.2F * g.echelle, 14, 0.2F);
        }
        // Checked only when there are cranes, unlike the start cloud whose loop is simply empty.
        if (!fxGruesFin && t >= plan.finGrues && !plan.grues.isEmpty()) {
            fxGruesFin = true;
            for (Plan.Grue g : plan.grues)
                nuage(g.x, g.y + 0.3F, g.z, 2.2F * g.echelle, 2.2F * g.echelle, 14, 0.2F);
        }
        if (!fxBouffee && t >= plan.bouffee) {
            fxBouffee = true;
            bouffeeFinale(level);
        }
        bruitsDeChantier(level, t);

        // avance la poussière et retire celle arrivée en fin de vie.
        poussieres.removeIf(Poussiere::avancer);
    }

    /** Son local, position relative à la base du chantier. */
    private void son(ClientLevel level, float x, float y, float z, SoundEvent s, float volume, float hauteur) {
        level.playLocalSound(base.getX() + x, base.getY() + y, base.getZ() + z,
                s, SoundSource.BLOCKS, volume, hauteur, false);
    }

    /** Marteau, scie et porte heurtée : l'atelier s'entend pendant le chantier. */
    private void bruitsDeChantier(ClientLevel level, float t) {
        // Silent before 4% of the duration, the same moment prochainMarteau first fires, and after
        // the cranes finish.
        if (t < plan.duree * 0.04F || t > plan.finGrues) return;
        // un peu plus d'ouvriers sur les gros chantiers.
        int ouvriers = 1 + (plan.sx * plan.sz > 700 ? 1 : 0)
                + (plan.sx * plan.sz > 2500 ? 1 : 0);
        if (t >= prochainMarteau) {
            for (int k = 0; k < ouvriers; k++) {
                float x = rnd.nextFloat() * plan.sx;
                float z = rnd.nextFloat() * plan.sz;
                // Sound height spans what is already built, but at least 2 blocks.
                float y = rnd.nextFloat() * Math.max(2F, hautConstruit);
                switch (rnd.nextInt(5)) {
                    case 0, 1 -> son(level, x, y, z, SoundEvents.SMITHING_TABLE_USE,
                            1.0F, 0.9F + rnd.nextFloat() * 0.3F); // le plus fréquent : le marteau
                    case 2 -> son(level, x, y, z, SoundEvents.ANVIL_USE,
                            0.35F, 1.5F + rnd.nextFloat() * 0.4F); // façonnage aigu
                    case 3 -> son(level, x, y, z, SoundEvents.WOOD_HIT,
                            1.2F, 0.8F + rnd.nextFloat() * 0.3F); // coup de maillet sourd
                    default -> son(level, x, y, z, SoundEvents.ZOMBIE_ATTACK_WOODEN_DOOR,
                            0.25F, 1.6F + rnd.nextFloat() * 0.3F); // porte heurtée
                }
            }
            // The next hammer comes 4 to 10 ticks later; the saw below comes 22 to 46 ticks later.
            prochainMarteau = t + 4F + rnd.nextInt(7);
        }
        if (t >= prochaineScie) {
            float x = rnd.nextFloat() * plan.sx;
            float z = rnd.nextFloat() * plan.sz;
            float y = rnd.nextFloat() * Math.max(2F, hautConstruit);
            if (rnd.nextBoolean())
                son(level, x, y, z, SoundEvents.GRINDSTONE_USE, 0.8F, 0.8F + rnd.nextFloat() * 0.3F);
            else
                son(level, x, y, z, SoundEvents.UI_STONECUTTER_TAKE_RESULT,
                        0.9F, 0.85F + rnd.nextFloat() * 0.25F); // tronçonnage
            prochaineScie = t + 22F + rnd.nextInt(25);
        }
    }

    /** Nuage de particules qui s'écarte et retombe sur place (côté client). */
    private void nuage(float x, float y, float z, float dx, float dz, int n, float force) {
        // The cap is checked once per call, so a cloud started below 900 can still add all n
        // grains.
        if (poussieres.size() > 900) return; // plafond de sécurité
        for (int i = 0; i < n; i++) {
            float a = rnd.nextFloat() * 6.2831855F;
            float px = x + Mth.cos(a) * dx * (0.6F + rnd.nextFloat() * 0.5F);
            float pz = z + Mth.sin(a) * dz * (0.6F + rnd.nextFloat() * 0.5F);
            poussieres.add(new Poussiere(px, y + rnd.nextFloat() * 0.6F, pz,
                    Mth.cos(a) * force * (0.5F + rnd.nextFloat()),
                    force * (0.4F + rnd.nextFloat()),
                    Mth.sin(a) * force * (0.5F + rnd.nextFloat()),
                    0.18F + rnd.nextFloat() * 0.22F, 12 + rnd.nextInt(14), rnd));
        }
    }

    /** Étoiles montantes, en particules du mod, côté client. */
    private void etoiles(ClientLevel level, float x, float y, float z, float dx, float dz, int n) {
        for (int i = 0; i < n; i++) {
            double px = base.getX() + x + (rnd.nextFloat() * 2F - 1F) * dx;
            double pz = base.getZ() + z + (rnd.nextFloat() * 2F - 1F) * dz;
            level.addParticle(ModParticles.ETOILE.get(), px,
                    base.getY() + y + rnd.nextFloat() * 0.8F, pz,
                    (rnd.nextFloat() - 0.5F) * 0.05F, 0.03F + rnd.nextFloat() * 0.05F,
                    (rnd.nextFloat() - 0.5F) * 0.05F);
        }
    }

    /** Grande bouffée de poussière autour du volume, avec des étoiles au-dessus. */
    private void bouffeeFinale(ClientLevel level) {
        // The sum is half the box surface. For example, 20×20×10 gives 800 / 6 = 133, and anything
        // under 480 is raised to 80.
        int n = Mth.clamp((plan.sx * plan.sz + plan.sx * plan.sy + plan.sz * plan.sy) / 6, 80, 420);
        // Unlike nuage, this cap is checked for each grain.
        for (int i = 0; i < n && poussieres.size() < 1200; i++) {
            float x = rnd.nextFloat() * plan.sx;
            float y = rnd.nextFloat() * plan.sy;
            float z = rnd.nextFloat() * plan.sz;
            switch (rnd.nextInt(5)) { // poussé depuis une face latérale ou le dessus
                case 0 -> x = -0.3F;
                case 1 -> x = plan.sx + 0.3F;
                case 2 -> z = -0.3F;
                case 3 -> z = plan.sz + 0.3F;
                default -> y = plan.sy + 0.3F;
            }
            float cx = plan.sx / 2F, cz = plan.sz / 2F;
            float dx = x - cx, dz = z - cz;
            // Floored at 0.5, so grains near the vertical centre line do not get a near-zero
            // divisor.
            float l = Math.max(0.5F, (float) Math.sqrt(dx * dx + dz * dz));
            poussieres.add(new Poussiere(x, y, z,
                    dx / l * 0.18F, 0.05F + rnd.nextFloat() * 0.15F, dz / l * 0.18F,
                    0.25F + rnd.nextFloat() * 0.3F, 18 + rnd.nextInt(16), rnd));
        }
        etoiles(level, plan.sx / 2F, plan.sy + 0.5F, plan.sz / 2F,
                plan.sx / 2F, plan.sz / 2F, Math.min(160, 40 + n / 3));
    }

    /** Précalcule les sommets d'un morceau, rejoués ensuite à chaque image. */
    private Cuit cuire(ClientLevel level, Plan.Morceau m) {
        FauxNiveau niv = new FauxNiveau(level, base, m.pos, m.etats);
        Cuit.Cuiseur cs = new Cuit.Cuiseur();
        BlockRenderDispatcher brd = Minecraft.getInstance().getBlockRenderer();
        ModelBlockRenderer mr = brd.getModelRenderer();
        RandomSource r = RandomSource.create();
        PoseStack ps = new PoseStack();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int i = 0; i < m.pos.length; i++) {
            BlockState st = Block.stateById(m.etats[i]);
            // Only blocks drawn as baked models are baked; other render shapes produce no vertices
            // here.
            if (st.getRenderShape() != RenderShape.MODEL) continue;
            int k = m.pos[i];
            p.set(CalculPlan.px(k), CalculPlan.py(k), CalculPlan.pz(k));
            try {
                BakedModel model = brd.getBlockModel(st);
                long graine = st.getSeed(p);
                ps.pushPose();
                ps.translate(p.getX(), p.getY(), p.getZ());
                // The same seed is reused for the render types and for tesselation, so random
                // model variants are picked consistently for this position.
                r.setSeed(graine);
                for (RenderType rt : model.getRenderTypes(st, r, ModelData.EMPTY))
                    mr.tesselateBlock(niv, model, st, p, ps, cs.pour(rt), true, r,
                            graine, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, rt);
                ps.popPose();
            } catch (Exception ignored) {
                // If the exception comes between pushPose and popPose, an extra pose is left on
                // the stack. Resetting it to identity keeps the next blocks' translations relative
                // to the piece origin.
                ps.setIdentity(); // un bloc qui refuse ne casse pas l'animation
            }
        }
        return cs.finir();
    }

    private Cuit cuitAncien(ClientLevel level, int i) {
        if (cuitsAnciens[i] == null) cuitsAnciens[i] = cuire(level, plan.anciens.get(i));
        return cuitsAnciens[i];
    }

    private Cuit cuitNouveau(ClientLevel level, int i) {
        if (cuitsNouveaux[i] == null) cuitsNouveaux[i] = cuire(level, plan.nouveaux.get(i));
        return cuitsNouveaux[i];
    }

    // =====================================================================
    //  Grues
    // =====================================================================

    private static final class Etat {
        float hx, hy, hz;            // crochet, relatif à la base
        int morceau = -1;            // morceau en main, ou -1
        float ox, oy, oz;            // décalage du morceau vs sa place
        float lacet;                 // rotation en Y du morceau en main
        float echelle = 1F;          // échelle du morceau en main
        boolean elingues;            // élingues déployées
    }

    /** 0..1 => 0..1, départ et arrivée doux. */
    private static float lisse(float x) {
        x = Mth.clamp(x, 0F, 1F);
        // Smoothstep: lisse(0.25) = 0.15625, lisse(0.5) = 0.5, with zero slope at both ends.
        return x * x * (3F - 2F * x);
    }

    /** Courbe cubique : rapide au départ, douce à l'arrivée. */
    private static float sortie(float x) {
        x = Mth.clamp(x, 0F, 1F);
        float u = 1F - x;
        // Cubic ease-out: sortie(0.5) = 0.875.
        return 1F - u * u * u;
    }

    /** Point de stock du morceau, décalé du mât dans la direction de sortie de la grue. */
    private static float[] stock(Plan.Grue g, Plan.Morceau m) {
        float demi = g.sortieX != 0F ? m.demiX : m.demiZ;
        float d = 1.5F * g.echelle + 2F + demi;
        // With echelle 1 and half-width 0.5, d = 4 is raised to 5.5. With half-width 2, d = 5.5
        // already.
        d = Math.max(d, 5F * g.echelle + 0.5F); // distance minimale au mât
        return new float[]{g.x + g.sortieX * d, g.z + g.sortieZ * d};
    }

    /** Hauteur du crochet pendant le transport d'un morceau. */
    private float hautTransport(Plan.Morceau m) {
        return plan.hautVol + (m.maxY - m.minY) + 1.6F;
    }

    /**
     * Position du crochet et du morceau en main, en coordonnées POLAIRES
     * autour de la grue : la flèche pivote, le chariot court le long.
     */
    private Etat etat(int gi, float t) {
        Plan.Grue g = plan.grues.get(gi);
        Etat e = new Etat();
        float rRepos = 11.7F * g.echelle; // position de repos sur la flèche (×échelle)
        float reposX = g.x + Mth.sin(g.angleRepos) * rRepos;
        float reposZ = g.z + Mth.cos(g.angleRepos) * rRepos;
        float reposY = plan.hautVol + 4F; // au-dessus de la hauteur de vol
        e.hx = reposX;
        e.hy = reposY;
        e.hz = reposZ;
        int k = -1;
        for (int j = 0; j < g.morceaux.length; j++)
            if (plan.nouveaux.get(g.morceaux[j]).t1 <= t) k = j;
        if (k < 0) return e;               // pas encore commencé : au repos
        int mi = g.morceaux[k];
        Plan.Morceau m = plan.nouveaux.get(mi);
        // S is at least 1, so t3 == t1 cannot divide by zero. f runs 0..1 over the piece's crane
        // cycle. The phases are empty travel (<0.18), growth at the stock (<0.26), transport
        // (<0.60), descent (<0.86) and empty return.
        float S = Math.max(1, m.t3 - m.t1), f = (t - m.t1) / S;
        float yh = hautTransport(m);
        float[] st = stock(g, m);
        float lx = m.cx, lz = m.cz, ly = m.maxY + 1.6F;
        // morceau précédent (même grue) : on repart de là où on l'a déposé.
        float qx = reposX, qy = reposY, qz = reposZ;
        if (k > 0) {
            Plan.Morceau p = plan.nouveaux.get(g.morceaux[k - 1]);
            // Start from the previous piece's centre at transport height, which is where its
            // return phase ended.
            qx = p.cx; qz = p.cz; qy = hautTransport(p);
        }
        // atan2(dx, dz) measures angles from +Z toward +X. This matches the sin and cos pairing
        // used to rebuild positions.
        float phiLand = (float) Math.atan2(lx - g.x, lz - g.z);

        if (f < 0.18F) { // trajet à vide vers le stock
            polaire(e, g, qx, qy, qz, st[0], yh, st[1], lisse(f / 0.18F));
            return e; // pas encore en main
        }
        if (f < 0.26F) { // au stock : le morceau apparaît en grandissant
            e.hx = st[0]; e.hy = yh; e.hz = st[1];
            // The starting yaw is the stock angle minus the landing angle. The transport phase
            // uses the same formula, so yaw is continuous and reaches 0 exactly over the place.
            porte(e, mi, m, (float) Math.atan2(st[0] - g.x, st[1] - g.z) - phiLand);
            e.echelle = sortie((f - 0.18F) / 0.08F);
            return e;
        }
        if (f < 0.60F) { // transport : balayage polaire, le morceau tourne doucement
            polaire(e, g, st[0], yh, st[1], lx, yh, lz, lisse((f - 0.26F) / 0.34F));
            float phi = (float) Math.atan2(e.hx - g.x, e.hz - g.z);
            porte(e, mi, m, angle(phi - phiLand));
            return e;
        }
        if (f < 0.86F) { // descente au-dessus de la place, on s'aligne droit
            e.hx = lx; e.hz = lz;
            e.hy = Mth.lerp(sortie((f - 0.60F) / 0.26F), yh, ly);
            porte(e, mi, m, 0F);
            return e;
        }
        // posé : remontée à vide.
        e.hx = lx; e.hz = lz;
        e.hy = Mth.lerp(lisse((f - 0.86F) / 0.14F), ly, yh);
        return e;
    }

    /** Angle ramené entre −π et π (la voie la plus courte au balayage). */
    private static float angle(float a) {
        while (a > 3.1415927F) a -= 6.2831855F;
        while (a < -3.1415927F) a += 6.2831855F;
        return a;
    }

    /** Point en coordonnées polaires : rayon lissé, angle au plus court. */
    private static void polaire(Etat e, Plan.Grue g, float ax, float ay, float az,
                                float bx, float by, float bz, float s) {
        float pa = (float) Math.atan2(ax - g.x, az - g.z);
        float pb = (float) Math.atan2(bx - g.x, bz - g.z);
        float ra = (float) Math.hypot(ax - g.x, az - g.z);
        float rb = (float) Math.hypot(bx - g.x, bz - g.z);
        // Angle and radius are interpolated separately, so the hook follows the jib's arc rather
        // than a straight chord. angle() keeps the swing on the shorter side.
        float p = pa + angle(pb - pa) * s;
        float r = Mth.lerp(s, ra, rb);
        e.hx = g.x + Mth.sin(p) * r;
        e.hz = g.z + Mth.cos(p) * r;
        e.hy = Mth.lerp(s, ay, by);
    }

    /** Accroche le morceau sous le crochet. */
    private static void porte(Etat e, int mi, Plan.Morceau m, float lacet) {
        e.morceau = mi;
        e.elingues = true;
        e.lacet = lacet;
        // With the hook at hautTransport the piece bottom sits at hautVol. With the hook at maxY +
        // 1.6 the bottom sits at minY, so oy becomes 0 at the end of the descent.
        float bas = e.hy - 1.6F - (m.maxY - m.minY);
        e.ox = e.hx - m.cx;
        e.oy = bas - m.minY;
        e.oz = e.hz - m.cz;
    }

    /** Décalage vertical de la grue : sortie du sol au début, descente à la fin. */
    private float montee(Plan.Grue g, float t) {
        float h = 36F * g.echelle + 2F;
        float d1 = plan.duree * 0.10F, d2 = plan.duree * 0.075F;
        // h = 36·echelle + 2, for example 38 at scale 1. The crane rises from -h over the first
        // 10% of the duration. After finGrues it sinks with a squared ease-in over 7.5%.
        if (t < d1) return -(1F - sortie(t / d1)) * h;
        if (t > plan.finGrues) return -Mth.clamp((t - plan.finGrues) / d2, 0F, 1F)
                * Mth.clamp((t - plan.finGrues) / d2, 0F, 1F) * h;
        return 0F;
    }

    // =====================================================================
    //  Rendu
    // =====================================================================

    /** Une couche à rejouer, avec sa transformation figée. */
    private record Dessin(Cuit cuit, Matrix4f m, Matrix3f n, int lum, float teinte) {}

    void rendu(PoseStack pose, MultiBufferSource.BufferSource tampons, Camera camera, float pt, ClientLevel level) {
        float t = temps(level, pt);
        Vec3 cam = camera.getPosition();

        // rien n'est dessiné au-delà de 400 blocs du centre du chantier.
        double cx = base.getX() + plan.sx / 2.0 - cam.x, cz = base.getZ() + plan.sz / 2.0 - cam.z;
        // 160_000 is 400 squared, so this is a horizontal distance test only; camera height is
        // ignored.
        if (cx * cx + cz * cz > 160_000) return;

        pose.pushPose();
        pose.translate(base.getX() - cam.x, base.getY() - cam.y, base.getZ() - cam.z);
        // These are copies, because the pose stack is popped before the stored matrices are used.
        Matrix4f m0 = new Matrix4f(pose.last().pose());
        Matrix3f n0 = new Matrix3f(pose.last().normal());
        List<Dessin> dessins = new ArrayList<>();

        // anciens morceaux : soulevés, puis emportés en tournant et en rétrécissant.
        for (int i = 0; i < plan.anciens.size(); i++) {
            Plan.Morceau m = plan.anciens.get(i);
            // Old pieces are drawn for 34 ticks after t1. The first 15% lifts them 0.6 with
            // jitter, then they fly off with quadratic acceleration and shrink after the halfway
            // point.
            if (t < m.t1 || t >= m.t1 + 34) continue;
            float u = (t - m.t1) / 34F;
            float lev = u < 0.15F ? sortie(u / 0.15F) * 0.6F : 0.6F;
            float f = u < 0.15F ? 0F : (u - 0.15F) / 0.85F;
            // rnd is drawn at render time, so the shake changes every frame. The same offset is
            // applied to x and z.
            float sec = u < 0.15F ? (rnd.nextFloat() - 0.5F) * 0.08F : 0F;
            float dep = f * f;
            // The vertical term is an ease-out, 1 - (1 - f)², while the horizontal term is f²,
            // which accelerates.
            float ox = m.vx * dep + sec, oz = m.vz * dep + sec, oy = lev + m.vy * (1F - (1F - f) * (1F - f));
            float ech = f < 0.5F ? 1F : 1F - lisse((f - 0.5F) / 0.5F); // rétrécissement tardif
            if (ech <= 0.01F) continue;
            float py = (m.minY + m.maxY) / 2F;
            Quaternionf q = new Quaternionf().rotateAxis(m.angle * f, m.ax, m.ay, m.az);
            Matrix4f mm = new Matrix4f(m0).translate(m.cx + ox, py + oy, m.cz + oz)
                    .rotate(q).scale(ech).translate(-m.cx, -py, -m.cz);
            Matrix3f nn = new Matrix3f(n0).rotate(q);
            // lumière prise là où se trouve le morceau qui bouge.
            dessins.add(new Dessin(cuitAncien(level, i), mm, nn,
                    lumiere(level, m.cx + ox, m.maxY + oy + 1F, m.cz + oz), 1F));
        }

        // grues et morceaux en main
        GrueModele gm = GrueModele.get();
        List<float[]> elingues = new ArrayList<>(); // hx,hy,hz, mx,myHaut,mz
        List<Matrix4f> crochets = new ArrayList<>(); // matrices des crochets, pour les textes
        List<Integer> lumCrochets = new ArrayList<>(); // mêmes lumières, pour le texte
        for (int gi = 0; gi < plan.grues.size(); gi++) {
            Plan.Grue g = plan.grues.get(gi);
            float montee = montee(g, t);
            // This threshold is 1 above -h, so the crane is skipped only at the very start and
            // once fully sunk.
            if (montee < -(36F * g.echelle + 1F)) continue; // encore entièrement sous terre
            Etat e = etat(gi, t);
            float s = g.echelle;
            // lumière prise à mi-hauteur du mât.
            int lumG = lumiere(level, g.x, g.y + 30F * s, g.z);

            float phi = (float) Math.atan2(e.hx - g.x, e.hz - g.z);
            // rayon du chariot dans le repère du modèle, borné le long de la flèche.
            float rModele = Mth.clamp((float) Math.hypot(e.hx - g.x, e.hz - g.z) / s,
                    5F, 26.5F);
            float decal = -(rModele - gm.rayonChariot());

            Matrix4f pied = new Matrix4f(m0).translate(g.x, g.y + montee, g.z);
            Matrix4f mat = new Matrix4f(pied).scale(s).translate(-gm.pivotX, 0, -gm.pivotZ);
            dessins.add(new Dessin(gm.mat, mat, n0, lumG, 1F));
            Quaternionf qr = new Quaternionf().rotateY(phi + (float) Math.PI);
            Matrix4f rot = new Matrix4f(pied).rotate(qr).scale(s).translate(-gm.pivotX, 0, -gm.pivotZ);
            Matrix3f nrot = new Matrix3f(n0).rotate(qr);
            dessins.add(new Dessin(gm.rotation, rot, nrot, lumG, 1F));
            // partie lumineuse, toujours éclairée au maximum.
            dessins.add(new Dessin(gm.rotationLumineuse, rot, nrot, 15 << 20 | 15 << 4, 1F));
            Matrix4f chariot = new Matrix4f(rot).translate(0, 0, decal);
            dessins.add(new Dessin(gm.chariot, chariot, nrot, lumG, 1F));

            // hauteur du crochet dans le repère du modèle.
            float yCable = (e.hy + 1.4F * s - g.y - montee) / s;
            // Capped 0.3 below the cable top, so the hook never rises into the trolley.
            yCable = Math.min(yCable, gm.hautCable - 0.3F);
            for (float zo : gm.zChaines) // chaînes de levage
                for (float y = yCable; y < gm.hautCable - 0.01F; y += 1F) {
                    float h = Math.min(1F, gm.hautCable - y);
                    Matrix4f c = new Matrix4f(chariot)
                            .translate(gm.pivotX - 0.5F, y, gm.chariotZ + zo - 0.5F)
                            .scale(1F, h, 1F);
                    dessins.add(new Dessin(gm.chaine, c, nrot, lumG, 1F));
                }
            Matrix4f crochet = new Matrix4f(chariot).translate(0, yCable - gm.basCable, 0);
            dessins.add(new Dessin(gm.crochet, crochet, nrot, lumG, 1F));
            crochets.add(crochet);
            lumCrochets.add(lumG);

            // morceau en main
            if (e.morceau >= 0 && e.echelle > 0.01F) {
                Plan.Morceau m = plan.nouveaux.get(e.morceau);
                Quaternionf ql = new Quaternionf().rotateY(e.lacet);
                Matrix4f mm = new Matrix4f(m0).translate(m.cx + e.ox, m.minY + e.oy, m.cz + e.oz)
                        .rotate(ql).scale(e.echelle).translate(-m.cx, -m.minY, -m.cz);
                dessins.add(new Dessin(cuitNouveau(level, e.morceau), mm, new Matrix3f(n0).rotate(ql),
                        lumiere(level, m.cx + e.ox, m.maxY + e.oy + 1F, m.cz + e.oz), 1F));
                // Slings appear only once the growing piece is above 90% of full size.
                if (e.elingues && e.echelle > 0.9F) {
                    float haut = m.maxY + e.oy; // haut du morceau en main
                    for (int c = 0; c < 4; c++) { // les 4 coins de l'empreinte
                        float cxo = (c % 2 == 0 ? -1 : 1) * m.demiX * 0.75F;
                        float czo = (c < 2 ? -1 : 1) * m.demiZ * 0.75F;
                        // This rotates the corner offset by the piece's yaw, matching
                        // rotateY(e.lacet). The 0.75 pulls sling ends inside the footprint.
                        float rx = cxo * Mth.cos(e.lacet) + czo * Mth.sin(e.lacet);
                        float rz = -cxo * Mth.sin(e.lacet) + czo * Mth.cos(e.lacet);
                        elingues.add(new float[]{e.hx, e.hy, e.hz, m.cx + e.ox + rx, haut, m.cz + e.oz + rz});
                    }
                }
            }
        }

        // morceau posé : encore affiché 3 ticks à sa place.
        for (int i = 0; i < plan.nouveaux.size(); i++) {
            Plan.Morceau m = plan.nouveaux.get(i);
            // Drawn with the untransformed base matrix, so the piece sits at its final place for 3
            // ticks after t2.
            if (t < m.t2 || t >= m.t2 + 3) continue;
            dessins.add(new Dessin(cuitNouveau(level, i), m0, n0,
                    lumiere(level, m.cx, m.maxY + 1F, m.cz), 1F));
        }

        // élingues : un maillon de chaîne par bloc de longueur.
        for (float[] l : elingues) {
            float dx = l[3] - l[0], dy = l[4] - l[1], dz = l[5] - l[2];
            float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (len < 0.1F) continue;
            // Turns a link modelled along +Y onto the sling direction. The -0.5 shift centres the
            // unit link on the line.
            Quaternionf q = new Quaternionf().rotationTo(0, 1, 0, dx / len, dy / len, dz / len);
            int lum = lumiere(level, l[0], l[1], l[2]);
            for (float d = 0F; d < len; d += 1F) {
                float h = Math.min(1F, len - d); // le dernier maillon est raccourci
                Matrix4f c = new Matrix4f(m0).translate(l[0] + dx / len * d, l[1] + dy / len * d, l[2] + dz / len * d)
                        .rotate(q).translate(-0.5F, 0F, -0.5F).scale(1F, h, 1F);
                dessins.add(new Dessin(gm.chaine, c, new Matrix3f(n0).rotate(q), lum, 1F));
            }
        }

        // poussière : cubes gris qui retombent en tournant sur eux-mêmes.
        for (Poussiere p : poussieres) {
            float a = p.avancement(pt);
            // Shrinks quadratically with age, so at half life it is at 75% size.
            float taille = p.taille * (1F - a * a); // se dégonfle en retombant
            if (taille <= 0.01F) continue;
            Vector3f pos = p.position(pt);
            Quaternionf q = new Quaternionf().rotateAxis(p.angle(pt), p.ax, p.ay, p.az);
            Matrix4f c = new Matrix4f(m0).translate(pos.x, pos.y, pos.z)
                    .rotate(q).scale(taille).translate(-0.5F, -0.5F, -0.5F);
            dessins.add(new Dessin(gm.cube, c, new Matrix3f(n0).rotate(q), 15 << 20 | 15 << 4, p.teinte));
        }

        // un type de rendu à la fois, dans l'ordre de Cuit.ORDRE.
        for (int i = 0; i < Cuit.ORDRE.length; i++) {
            VertexConsumer vc = null;
            for (Dessin d : dessins) {
                if (d.cuit == null || d.cuit.tailles[i] == 0) continue;
                if (vc == null) vc = tampons.getBuffer(Cuit.ORDRE[i]);
                d.cuit.rejouer(i, vc, d.m, d.n, d.lum, d.teinte);
            }
            if (vc != null) tampons.endBatch(Cuit.ORDRE[i]);
        }

        // textes accrochés à chaque crochet.
        Font font = Minecraft.getInstance().font;
        for (int k = 0; k < crochets.size(); k++)
            for (GrueModele.Texte tx : gm.textes) {
                Component c = Component.literal(tx.texte()).withStyle(Style.EMPTY
                        .withColor(TextColor.fromRgb(tx.couleur())).withBold(true)
                        .withFont(tx.police()));
                int w = font.width(c);
                // The half turn plus negative scale flips the text to face outward the right way
                // up. Each font pixel is 0.025 block, and -w/2 centres the text.
                Matrix4f m = new Matrix4f(crochets.get(k)).mul(tx.matrice())
                        .rotate((float) Math.PI, 0, 1, 0)
                        .scale(-0.025F, -0.025F, -0.025F)
                        .translate(1F - w / 2F, -10F, 0F);
                font.drawInBatch(c, 0, 0, 0xFFFFFFFF, false, m, tampons,
                        Font.DisplayMode.POLYGON_OFFSET, 0, lumCrochets.get(k));
            }
        // Flushes the text batched above before the pose is popped.
        tampons.endBatch();
        pose.popPose();
    }

    /** Lumière du monde à l'endroit donné (position relative à la base). */
    private int lumiere(ClientLevel level, float x, float y, float z) {
        return LevelRenderer.getLightColor(level,
                BlockPos.containing(base.getX() + x, base.getY() + y, base.getZ() + z));
    }

    /** Grain de poussière : cube gris qui tourne en retombant. */
    private static final class Poussiere {
        float x, y, z, px, py, pz;   // position courante et précédente (lissage au rendu)
        float vx, vy, vz, ax, ay, az, rot, prot, vrot, taille, teinte;
        int age, vie;

        Poussiere(float x, float y, float z, float vx, float vy, float vz,
                  float taille, int vie, RandomSource r) {
            this.px = x; this.x = x; this.py = y; this.y = y; this.pz = z; this.z = z;
            this.vx = vx; this.vy = vy; this.vz = vz; this.taille = taille; this.vie = vie;
            float a = r.nextFloat() - 0.5F, b = r.nextFloat() - 0.5F, c = r.nextFloat() - 0.5F;
            float l = Math.max(0.001F, (float) Math.sqrt(a * a + b * b + c * c));
            // Random unit axis. The 0.001 floor avoids dividing by zero when all three draws are
            // near 0.
            this.ax = a / l; this.ay = b / l; this.az = c / l; // axe de rotation aléatoire
            this.vrot = (r.nextFloat() - 0.5F) * 0.5F;
            this.teinte = 0.82F + r.nextFloat() * 0.18F;
        }

        boolean avancer() {
            // The previous state is kept so rendering can interpolate with the partial tick.
            px = x; py = y; pz = z; prot = rot;
            x += vx; y += vy; z += vz;
            // Horizontal drag of 0.86 per tick, plus gravity of 0.006 per tick on vy.
            vx *= 0.86F; vz *= 0.86F; vy = vy * 0.86F - 0.006F;
            rot += vrot;
            // True once the lifetime is reached, which makes removeIf drop the grain.
            return ++age >= vie;
        }

        float avancement(float pt) {
            return Mth.clamp((age + pt) / vie, 0F, 1F);
        }

        Vector3f position(float pt) {
            return new Vector3f(Mth.lerp(pt, px, x), Mth.lerp(pt, py, y), Mth.lerp(pt, pz, z));
        }

        float angle(float pt) {
            return Mth.lerp(pt, prot, rot);
        }
    }
}
