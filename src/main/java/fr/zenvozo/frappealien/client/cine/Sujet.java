package fr.zenvozo.frappealien.client.cine;

import net.minecraft.world.phys.Vec3;

/**
 * Repère de la scène : la cible au sol, le tireur et le vaisseau, avec un axe
 * avant horizontal orienté de la cible vers le tireur.
 */
public final class Sujet {

  public final Vec3 cible;
  public final Vec3 tireur;
  public final Vec3 avant;
  public final Vec3 droite;
  public final Vec3 centreVaisseau;
  public final Vec3 avantVaisseau;
  public final Vec3 droiteVaisseau;

  public Sujet(Vec3 cible, Vec3 tireur, Vec3 centreVaisseau) {
    this.cible = cible;
    this.tireur = tireur;
    // Y is dropped so the forward axis stays horizontal even when the shooter stands higher than
    // the target.
    Vec3 decalage = new Vec3(tireur.x - cible.x, 0, tireur.z - cible.z);
    // tireur presque sur la cible : axe +Z par défaut
    this.avant = decalage.lengthSqr() < 1 ? new Vec3(0, 0, 1) : decalage.normalize();
    // Forward turned a quarter turn in the horizontal plane: forward +Z gives right -X.
    this.droite = new Vec3(-avant.z, 0, avant.x);
    this.centreVaisseau = centreVaisseau;
    // The ship frame shares the ground axes, so vaisseau offsets read like sol offsets.
    this.avantVaisseau = avant;
    this.droiteVaisseau = new Vec3(-avantVaisseau.z, 0, avantVaisseau.x);
  }

  /** Position relative à la cible : devant, côté et altitude. */
  public Vec3 sol(double devant, double cote, double haut) {
    // For example, sol(0, 0, 14) is 14 above the target.
    return cible.add(avant.scale(devant)).add(droite.scale(cote)).add(0, haut, 0);
  }

  /** Position relative au vaisseau, même repère avant/droite. */
  public Vec3 vaisseau(double devant, double cote, double haut) {
    return centreVaisseau.add(avantVaisseau.scale(devant)).add(droiteVaisseau.scale(cote))
        .add(0, haut, 0);
  }

  /** Position relative au tireur. */
  public Vec3 tireur(double devant, double cote, double haut) {
    return tireur.add(avant.scale(devant)).add(droite.scale(cote)).add(0, haut, 0);
  }

  /** Orbite autour d'un pivot, à altitude constante. */
  public static Vec3 orbite(Vec3 point, Vec3 centre, double degres) {
    // Rotates the horizontal offset around the pivot, keeping its distance; the height comes from
    // point, not from centre.
    double rad = Math.toRadians(degres);
    double dx = point.x - centre.x;
    double dz = point.z - centre.z;
    double cosRad = Math.cos(rad);
    double sinRad = Math.sin(rad);
    return new Vec3(centre.x + dx * cosRad - dz * sinRad,
        point.y,
        centre.z + dx * sinRad + dz * cosRad);
  }
}
