// Stand-in for the game host (Minecraft 1.21.1): finds the entity a segment meets first.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /** The entity in the box, accepted by the filter, whose box the segment enters nearest to from (within maxDistSqr). */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistSqr) {
        EntityHitResult best = null;
        double bestD = maxDistSqr;
        for (Entity e : shooter.level().getEntities(shooter, box, filter)) {
            AABB b = e.getBoundingBox().inflate(e.getPickRadius());
            Optional<Vec3> hit = b.contains(from) ? Optional.of(from) : b.clip(from, to);
            if (hit.isEmpty()) continue;
            double d = from.distanceToSqr(hit.get());
            if (d < bestD || bestD == 0.0) {
                best = new EntityHitResult(e, hit.get());
                bestD = d;
            }
        }
        return best;
    }
}
