package fr.zenvozo.frappealien.client.cine;

/** Un plan de la cinématique : fenêtre temporelle, fondu d'entrée, vitesse des lignes, trajet. */
public record Plan(int debut, int fin, int fondu, float vitesse, Trajet trajet) {

  /** Trajet de caméra : pose de la caméra à une progression (0→1) du plan. */
  @FunctionalInterface
  public interface Trajet {
    PoseCamera pose(Sujet sujet, float progression);
  }

  /**
   * Hard cut: no fade and no speed lines.
   */
  public static Plan coupe(int debut, int fin, Trajet t) {
    return new Plan(debut, fin, 0, 0f, t);
  }

  /**
   * Blends in from the previous pose over fondu time units, without speed lines.
   */
  public static Plan glisse(int debut, int fin, int fondu, Trajet t) {
    return new Plan(debut, fin, fondu, 0f, t);
  }

  /**
   * Speed lines reach full strength midway through the plan.
   */
  public static Plan fouette(int debut, int fin, int fondu, Trajet t) {
    return new Plan(debut, fin, fondu, 1f, t);
  }
}
