// Stand-in for the game host (Minecraft 1.21.1): a mob's way to a target (here a straight line, a step each tick).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    private Entity targetEntity;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(Entity entity, double speed) {
        this.targetEntity = entity;
        this.target = null;
        this.speed = speed;
        return true;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.targetEntity = null;
        this.target = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    /** The way to a block: a straight line, always reaching it. */
    public Path createPath(BlockPos pos, int accuracy) { return new Path(pos, true); }

    public void stop() {
        targetEntity = null;
        target = null;
    }

    public boolean isDone() { return targetEntity == null && target == null; }

    /** One step toward the target at the mob's speed, facing it; done within one block (or when the entity left). */
    public void tick() {
        if (targetEntity != null && (targetEntity.isRemoved() || targetEntity.level() != mob.level())) {
            stop();
            return;
        }
        Vec3 to = targetEntity != null ? targetEntity.position() : target;
        if (to == null) return;
        Vec3 d = new Vec3(to.x - mob.getX(), 0, to.z - mob.getZ());
        if (d.length() < 1.0) {
            stop();
            return;
        }
        float yaw = (float) (Math.toDegrees(Math.atan2(d.z, d.x)) - 90.0);
        mob.setYRot(yaw);
        mob.yBodyRot = yaw;
        double step = Math.min(d.length(), speed * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        mob.move(MoverType.SELF, d.normalize().scale(step));
    }
}
