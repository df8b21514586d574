/*
 * Builds the strike cutscene as a list of camera plans. A chain of tick marks starting at 20 sets
 * the windows, and each plan gets a lambda that places the camera in the Sujet frame, relative to
 * the ship, the ground around the target or the shooter, from progress k between 0 and 1. The
 * windows abut from tick 20 to 496, so no gap leaves Cinematique holding a stale pose. Plans 11
 * and 12 ask SceneEspace for the muzzle and firing direction at the matching absolute tick so the
 * camera follows the shot.
 */
package fr.zenvozo.frappealien.client.cine;

import fr.zenvozo.frappealien.client.FrappeClient;
import fr.zenvozo.frappealien.client.SceneEspace;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * La réalisation : les 18 plans de la frappe, avec leurs trajets de caméra.
 */
public final class PlansFrappe {

  private PlansFrappe() {}

  /**
   * Linear interpolation: l(0.5, -46, -34) gives -40; k = 0 gives a and k = 1 gives b.
   */
  private static double l(float k, double a, double b) {
    return a + (b - a) * k;
  }

  /**
   * Same interpolation cast to float, used for fov and roll.
   */
  private static float lf(float k, double a, double b) {
    return (float) (a + (b - a) * k);
  }

  public static List<Plan> plans(FrappeClient client) {
    List<Plan> p = new ArrayList<>();

    // Each mark is offset from the previous one, so lengthening one step shifts every later plan;
    // the trailing numbers are the resulting ticks.
    int debut = 20;
    int arrivee = debut + 30; // 50
    int eclair = arrivee + 14; // 64
    int pose = eclair + 40; // 104
    int souffle = pose + 42; // 146
    int chute = souffle + 50; // 196
    int feu = chute + 50; // 246
    int plan = feu + 16; // 262
    int depart = plan + 44; // 306
    int impact = depart + 20; // 326
    int fondu = impact + 100; // 426
    int brume = fondu + 30; // 456
    int fin = brume + 40; // 496

    // [0] de l'épaule du tireur vers le vaisseau, le regard passe de la cible au vaisseau
    p.add(Plan.fouette(debut, arrivee, 0, (s, k) -> {
      // Starts 1.4 along the target-to-shooter axis from the shooter, 0.7 to the right and 1.7 up.
      Vec3 epaule = s.tireur(1.4, 0.7, 1.7);
      Vec3 haut = s.vaisseau(-46, 26 + 0, 14);
      // At k = 0.5 the camera has covered only a quarter of the way.
      float kk = k * k; // départ lent, puis accélération
      Vec3 pos = epaule.lerp(haut, kk);
      // k^1.4 gives about 0.38 at k = 0.5, so the gaze turns toward the ship ahead of the camera's
      // move.
      Vec3 regard = s.cible.add(0, 1, 0).lerp(s.centreVaisseau, (float) Math.pow(k, 1.4));
      return new PoseCamera(pos, regard, lf(k, 70, 80), 0f);
    }));

    // [1] le vaisseau tout entier, caméra fixe
    p.add(Plan.coupe(arrivee, eclair, (s, k) -> new PoseCamera(
        s.vaisseau(-46, 26, 14),
        s.centreVaisseau, 62, 0f)));

    // [2] rapprochement en glissant vers le vaisseau
    p.add(Plan.glisse(eclair, eclair + 20, 6, (s, k) -> new PoseCamera(
        s.vaisseau(l(k, -46, -34), l(k, 26, 22), l(k, 14, 8)),
        s.centreVaisseau.add(0, -1 + 2 * k, 0), 58, 0f)));

    // [3] vue de l'autre côté, avec roulis
    p.add(Plan.coupe(eclair + 20, eclair + 34, (s, k) -> new PoseCamera(
        s.vaisseau(l(k, 34, 30), l(k, -22, -26), -6),
        s.vaisseau(4, 0, l(k, 0, 1)), 54, lf(k, 1.5, -1.5))));

    // [4]
    p.add(Plan.coupe(eclair + 34, eclair + 54, (s, k) -> new PoseCamera(
        s.vaisseau(l(k, 24, 22.5), 7, 0.4),
        s.vaisseau(13.5, 0, -1.4), 44, 0f)));

    // [5]
    p.add(Plan.glisse(eclair + 54, souffle, 5, (s, k) -> new PoseCamera(
        s.vaisseau(l(k, 25, 23), l(k, -4, -2.5), l(k, 0.5, -0.5)),
        s.vaisseau(12.5, 1, -1.5), 46, 0f)));

    // [6]
    p.add(Plan.coupe(souffle, souffle + 26, (s, k) -> new PoseCamera(
        s.vaisseau(l(k, 21.5, 24), 6.5, -0.6),
        s.vaisseau(l(k, 10.5, 15.5), 0.2, -1.8), 50, 0f)));

    // [7]
    p.add(Plan.coupe(souffle + 26, chute, (s, k) -> new PoseCamera(
        s.vaisseau(28, l(k, -5, -3.5), l(k, -3, -2.4)),
        s.vaisseau(19.5, 0.3, -1.6), 56, 0f)));

    // [8]
    p.add(Plan.glisse(chute, chute + 30, 6, (s, k) -> new PoseCamera(
        s.vaisseau(l(k, 28.5, 27.5), l(k, 6.5, 5.5), l(k, -1.5, -2.5)),
        s.vaisseau(21, 0, -2.5), 52, 0f)));

    // [9]
    p.add(Plan.coupe(chute + 30, feu, (s, k) -> new PoseCamera(
        s.vaisseau(l(k, 12, 13), 26, -6),
        s.vaisseau(17, 0, -3), 60, 0f)));

    // [10]
    p.add(Plan.coupe(feu, plan, (s, k) -> new PoseCamera(
        s.vaisseau(l(k, 13, 15), l(k, 26, 24), l(k, -4, -8)),
        s.vaisseau(l(k, 20, 24), 0, l(k, -6, -14)), lf(k, 64, 68), 0f)));

    // [11] vue lointaine sur la ligne de tir
    p.add(Plan.glisse(plan, depart, 10, (s, k) -> {
      // Maps k back to the absolute tick across the 44-tick window from plan to depart, keeping
      // the muzzle and direction in step with the shot; 44 must match depart - plan.
      double t = plan + k * 44;
      Vec3 bouche = SceneEspace.bouche(client, t);
      Vec3 dir = SceneEspace.directionTir(client, t);
      Vec3 pos = s.vaisseau(l(k, 70, 55), l(k, 150, 135), l(k, 30, 15));
      // The look point slides from 350 to 520 blocks down the line of fire while fov narrows from
      // 62 to 56.
      return new PoseCamera(pos, bouche.add(dir.scale(l(k, 350, 520))), lf(k, 62, 56), 0f);
    }));

    // [12] la caméra suit le tir depuis la bouche
    p.add(Plan.fouette(depart, impact, 0, (s, k) -> {
      // Same mapping over the 20 ticks from depart to impact.
      double t = depart + k * (impact - depart);
      Vec3 bouche = SceneEspace.bouche(client, t);
      Vec3 dir = SceneEspace.directionTir(client, t);
      // The camera rides from 3 to 43 blocks ahead of the muzzle, 2.2 to the ship's right and 1
      // up, looking 80 to 120 blocks ahead; fov widens to 92 and roll reaches 6.
      Vec3 pos = bouche.add(dir.scale(3 + 40 * k))
          .add(s.droiteVaisseau.scale(2.2))
          .add(0, 1, 0);
      return new PoseCamera(pos, bouche.add(dir.scale(80 + 40 * k)),
          lf(k, 74, 92), lf(k, 0, 6));
    }));

    // [13] vue au sol sur la cible
    p.add(Plan.coupe(impact, impact + 30, (s, k) -> new PoseCamera(
        s.sol(l(k, 104, 98), 32, 5),
        s.sol(0, 0, l(k, 34, 18)), 62, 0f)));

    // [14] orbite de 60° autour de la cible
    p.add(Plan.glisse(impact + 30, impact + 65, 10, (s, k) -> new PoseCamera(
        Sujet.orbite(s.sol(125, 0, 78), s.cible, -30 + 60 * k),
        s.sol(0, 0, 14), 66, 0f)));

    // [15]
    p.add(Plan.coupe(impact + 65, fondu, (s, k) -> new PoseCamera(
        s.sol(62, l(k, -20, -12), 7),
        s.sol(0, 0, l(k, 32, 22)), 72, lf(k, 3, -3))));

    // [16]
    p.add(Plan.coupe(fondu, brume, (s, k) -> new PoseCamera(
        s.sol(l(k, 84, 80), 18, l(k, 54, 46)),
        s.sol(0, 0, l(k, 8, 2)), 60, 0f)));

    // [17] retour vers les yeux du tireur
    p.add(Plan.glisse(brume, fin, 14, (s, k) -> {
      // Smoothstep eases both ends: k = 0.25 gives about 0.156, k = 0.5 gives 0.5; the same value
      // drives position and fov.
      float kk = k * k * (3f - 2f * k);
      // The end point is 1.62 above the shooter's position, matching the plan's return to the
      // shooter's eyes.
      Vec3 pos = s.sol(72, 12, 26).lerp(s.tireur.add(0, 1.62, 0), kk);
      return new PoseCamera(pos, s.sol(0, 0, 2), lf(kk, 60, 70), 0f);
    }));

    // Plans are in time order; Cinematique takes the first whose window contains the time, which
    // matters only if windows overlap.
    return p;
  }
}
