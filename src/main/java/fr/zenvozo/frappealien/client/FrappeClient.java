package fr.zenvozo.frappealien.client;

import fr.zenvozo.frappealien.client.cine.Cinematique;
import fr.zenvozo.frappealien.client.cine.PlansFrappe;
import fr.zenvozo.frappealien.client.cine.Sujet;
import fr.zenvozo.frappealien.net.S2CFrappe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

/**
 * État client de la frappe en cours : données reçues du serveur, position du vaisseau
 * et repère de caméra partagé par les plans de la cinématique.
 */
public final class FrappeClient {
    private static final List<FrappeClient> ACTIVES = new ArrayList<>();

    public final long debut;
    public final int tireurId;
    public final Vec3 tireurDepart;
    public final Vec3 cible;
    public final long graine;
    /** Centre du vaisseau : en retrait de la cible, à ALTITUDE au-dessus d'elle. */
    public final Vec3 centreVaisseau;
    /** Repère de caméra partagé par tous les plans. */
    public final Sujet sujet;

    private int dernierTick = -1;

    private FrappeClient(S2CFrappe p) {
        this.debut = p.debut();
        this.tireurId = p.tireur();
        this.tireurDepart = new Vec3(p.sx(), p.sy(), p.sz());
        this.cible = new Vec3(p.tx(), p.ty(), p.tz());
        this.graine = p.graine();

        // Horizontal direction from the target toward the shooter. The height is dropped so the
        // ship offset stays level.
        Vec3 d = new Vec3(tireurDepart.x - cible.x, 0, tireurDepart.z - cible.z);
        // If the shooter is within 1 block horizontally of the target, this falls back to +Z
        // rather than normalizing a near-zero vector.
        Vec3 f = d.lengthSqr() < 1.0 ? new Vec3(0, 0, 1) : d.normalize();
        // Subtracting puts the ship on the far side of the target from the shooter, RECUL_VAISSEAU
        // back and ALTITUDE up.
        this.centreVaisseau = cible.subtract(f.scale(SceneEspace.RECUL_VAISSEAU))
                .add(0, SceneEspace.ALTITUDE, 0);
        this.sujet = new Sujet(cible, tireurDepart, centreVaisseau);
    }

    /** Démarre la frappe reçue du serveur et remplace celle en cours. */
    public static void demarrer(S2CFrappe p) {
        FrappeClient f = new FrappeClient(p);
        // Only one strike is kept, so principale() always returns the latest one.
        ACTIVES.clear();
        ACTIVES.add(f);
        Minecraft mc = Minecraft.getInstance();
        // Lance la cinématique, cadencée sur le temps de la frappe.
        Cinematique.jouer(f.sujet, PlansFrappe.plans(f), () -> f.t(mc.getTimer().getGameTimeDeltaPartialTick(false)), 496);
        Sons.reinitialiser();
    }

    /** Frappe en cours, ou null s'il n'y en a pas. */
    public static FrappeClient principale() {
        return ACTIVES.isEmpty() ? null : ACTIVES.get(0);
    }

    /** Arrête la frappe et la cinématique. */
    public static void toutArreter() {
        ACTIVES.clear();
        Cinematique.arreter();
    }

    /** Temps écoulé depuis le début de la frappe, en ticks. */
    public double t(float partial) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return 0;
        // This is negative while the client's game time is still before debut.
        return (mc.level.getGameTime() - debut) + partial;
    }

    public boolean finie() {
        return t(0) > 536.0;
    }

    public static void tick() {
        if (ACTIVES.isEmpty()) return;
        FrappeClient f = ACTIVES.get(0);
        // dernierTick starts at -1, so the first pass plays from tick 0.
        int t = (int) Math.floor(f.t(0));
        if (t != f.dernierTick) {
            // Every tick since the last call is played in order, so a frame gap does not drop a
            // sound. If time goes back, nothing plays and dernierTick moves back.
            for (int k = f.dernierTick + 1; k <= t; k++) {
                Sons.tick(f, k);
            }
            f.dernierTick = t;
        }
        // The strike is removed only after its last ticks have been sounded.
        if (f.finie()) ACTIVES.remove(0);
    }

}
