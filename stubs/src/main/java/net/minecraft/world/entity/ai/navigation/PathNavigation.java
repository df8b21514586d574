// Stand-in for the game host (Minecraft 1.21.1): how a mob walks to a place or an entity: straight there, at its speed.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    private Vec3 target;
    private Entity follow;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.follow = null;
        this.speed = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        this.follow = entity;
        this.target = entity.position();
        this.speed = speed;
        return true;
    }

    public Path createPath(BlockPos pos, int accuracy) { return new Path(pos, true); }

    public void stop() {
        target = null;
        follow = null;
    }

    public boolean isDone() { return target == null; }

    public boolean isInProgress() { return target != null; }

    /** Where the mob is heading, or null. */
    public Vec3 getTargetPos() { return target; }

    /** One step toward the target (the mob's speed attribute times the asked speed, in blocks per tick, halved). */
    public void tick() {
        if (follow != null) {
            if (follow.isRemoved() || follow.level() != mob.level()) { stop(); return; }
            target = follow.position();
        }
        if (target == null) return;
        Vec3 d = target.subtract(mob.position());
        double h = Math.sqrt(d.x * d.x + d.z * d.z);
        double step = mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speed * 0.5;
        if (h <= step || d.length() < 0.1) {
            mob.setPos(target.x, target.y, target.z);
            if (follow == null) target = null;
            return;
        }
        float yaw = (float) (Math.toDegrees(Math.atan2(d.z, d.x)) - 90.0);
        mob.setYRot(yaw);
        mob.yBodyRot = yaw;
        mob.setPos(mob.getX() + d.x / h * step, mob.getY() + d.y * step / Math.max(h, step), mob.getZ() + d.z / h * step);
        mob.setDeltaMovement(d.x / h * step, 0, d.z / h * step);
    }
}
