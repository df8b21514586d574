/*
 * Plays a camera cutscene held in one static active instance. jouer installs it, and each frame
 * poseActuelle reads the time source, takes the first plan whose window contains that time,
 * evaluates the plan's path at its 0–1 progress, and blends from the last pose when a plan with a
 * fade begins. The last computed pose feeds fov, roulis and positionCamera. enCours drops the
 * instance once time reaches fin, and passer marks it skipped, so queries report it inactive while
 * estPassee still sees it.
 */
package fr.zenvozo.frappealien.client.cine;

import java.util.List;
import java.util.function.DoubleSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Moteur de la cinématique : choisit les plans selon le temps, les enchaîne
 * par fondus, et expose l'état partagé (active/passée).
 */
public final class Cinematique {

  /**
   * Null means no cutscene; replaced by jouer and cleared by arreter or by enCours at the end.
   */
  private static Cinematique active;

  private final Sujet sujet;
  private final List<Plan> plans;
  private final DoubleSupplier temps;
  private final int fin;

  /**
   * Last pose returned; it becomes the start of a fade and is held when time falls outside every
   * plan.
   */
  private PoseCamera precedente;
  /**
   * Compared by reference to detect the first frame of a new plan.
   */
  private Plan planPrecedent;
  private PoseCamera departFondu;
  private float vitesseLignes;
  private boolean passee;

  private Cinematique(Sujet sujet, List<Plan> plans, DoubleSupplier temps, int fin) {
    this.sujet = sujet;
    this.plans = plans;
    this.temps = temps;
    this.fin = fin;
  }

  public static void jouer(Sujet sujet, List<Plan> plans, DoubleSupplier temps, int fin) {
    active = new Cinematique(sujet, plans, temps, fin);
  }

  public static void arreter() {
    active = null;
  }

  public static boolean enCours() {
    Cinematique c = active;
    if (c == null) {
      return false;
    }
    if (c.passee) {
      return false;
    }
    double t = c.temps.getAsDouble();
    // Reaching fin clears the instance, so later calls return false without reading time again.
    if (t >= c.fin) {
      active = null;
      return false;
    }
    return true;
  }

  public static void passer() {
    if (active != null) {
      active.passee = true;
    }
  }

  public static boolean estPassee() {
    return active != null && active.passee;
  }

  public static float lignesVitesse() {
    return enCours() ? active.vitesseLignes : 0f;
  }

  public static float fov() {
    return (enCours() && active.precedente != null) ? active.precedente.fov() : -1f;
  }

  public static float roulis() {
    return (enCours() && active.precedente != null) ? active.precedente.roulis() : 0f;
  }

  public static PoseCamera poseActuelle(float partial) {
    if (!enCours()) {
      return null;
    }
    Cinematique c = active;
    double t = c.temps.getAsDouble();

    Plan plan = null;
    // Windows are half-open, so at t = 50 a plan starting at 50 wins over one ending at 50.
    for (Plan p : c.plans) {
      if (t >= p.debut() && t < p.fin()) {
        plan = p;
        break;
      }
    }
    // Before the first plan or in a gap the previous pose is held, which is still null if no plan
    // has run yet.
    if (plan == null) {
      c.vitesseLignes = 0f;
      return c.precedente;
    }

    // fin is always above debut for a matched plan, so the division is safe; debut 64, fin 84, t
    // 69 gives 0.25.
    float progression = (float) Mth.clamp(
        (t - plan.debut()) / (plan.fin() - plan.debut()), 0.0, 1.0);
    PoseCamera pose = plan.trajet().pose(c.sujet, progression);

    // The start pose is captured once per plan, so the fade departs from the old plan's last frame
    // rather than from a moving point.
    if (plan != c.planPrecedent) {
      c.departFondu = c.precedente;
      c.planPrecedent = plan;
    }
    if (plan.fondu() > 0 && c.departFondu != null) {
      // Smoothstep: with a 6-tick fade, 1.5 ticks in gives 0.25, eased to 0.156.
      float fraction = (float) Mth.clamp((t - plan.debut()) / plan.fondu(), 0.0, 1.0);
      fraction = fraction * fraction * (3f - 2f * fraction);
      pose = PoseCamera.melange(c.departFondu, pose, fraction);
    }

    // Speed lines are zero at both ends of a plan and peak at vitesse when progression is 0.5.
    c.vitesseLignes = plan.vitesse() * (float) Math.sin(progression * Math.PI);
    c.precedente = pose;
    return pose;
  }

  /**
   * enCours is not checked, so after a skip the last pose is still returned; the game camera is
   * used only without any pose.
   */
  public static Vec3 positionCamera() {
    Cinematique c = active;
    if (c != null && c.precedente != null) {
      return c.precedente.position();
    }
    Minecraft mc = Minecraft.getInstance();
    return mc.gameRenderer.getMainCamera().getPosition();
  }
}
