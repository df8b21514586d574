package fr.zenvozo.frappealien.client.cine;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Pose de la caméra : position, point regardé, champ de vision et roulis ;
 * le lacet et le tangage s'en déduisent.
 */
public record PoseCamera(Vec3 position, Vec3 regarde, float fov, float roulis) {

  /**
   * Degrees; looking along +Z gives 0, and looking along +X gives -90.
   */
  public float lacet() {
    Vec3 dir = regarde.subtract(position);
    return (float) (Mth.atan2(-dir.x, dir.z) * (180 / Math.PI));
  }

  /**
   * Degrees, negative when the point looked at is above the position.
   */
  public float tangage() {
    Vec3 dir = regarde.subtract(position);
    double h = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
    return (float) (-Mth.atan2(dir.y, h) * (180 / Math.PI));
  }

  /**
   * k = 0 gives a and k = 1 gives b; each field is interpolated linearly.
   */
  public static PoseCamera melange(PoseCamera a, PoseCamera b, float k) {
    return new PoseCamera(
        a.position.lerp(b.position, k),
        a.regarde.lerp(b.regarde, k),
        Mth.lerp(k, a.fov, b.fov),
        Mth.lerp(k, a.roulis, b.roulis));
  }
}
