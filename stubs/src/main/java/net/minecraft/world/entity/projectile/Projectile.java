// Stand-in for the game host (Minecraft 1.21.1): a thrown or shot entity.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /** What the projectile does where it hits (its tick calls it when EventHooks.onProjectileImpact lets the hit through). */
    protected void onHit(HitResult result) {
        if (result instanceof net.minecraft.world.phys.EntityHitResult e) onHitEntity(e);
        else if (result instanceof net.minecraft.world.phys.BlockHitResult b) onHitBlock(b);
    }

    private Entity owner;

    public Entity getOwner() { return owner; }
    public void setOwner(Entity owner) { this.owner = owner; }

    /** Hits an entity (nothing by default). */
    protected void onHitEntity(net.minecraft.world.phys.EntityHitResult result) { }

    /** Hits a block (nothing by default). */
    protected void onHitBlock(net.minecraft.world.phys.BlockHitResult result) { }

    /** Which entities it can hit: living ones, not spectators, not its owner in its first ticks. */
    protected boolean canHitEntity(Entity e) {
        return e.isAlive() && !e.isSpectator() && (e.isPickable() || e instanceof net.minecraft.world.entity.LivingEntity)
                && (e != owner || tickCount > 5);
    }

    /** Sets the motion along the direction at the speed, spread by the inaccuracy. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 v = new Vec3(x, y, z).normalize().add(random.nextGaussian() * 0.0075 * inaccuracy,
                random.nextGaussian() * 0.0075 * inaccuracy, random.nextGaussian() * 0.0075 * inaccuracy).scale(velocity);
        setDeltaMovement(v);
        setYRot((float) Math.toDegrees(Math.atan2(v.x, v.z)));
        setXRot((float) Math.toDegrees(Math.atan2(v.y, v.horizontalDistance())));
    }

    /** Shoots along a pitch and yaw (degrees), plus the shooter's own motion. */
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float zOffset, float velocity, float inaccuracy) {
        double r = Math.PI / 180.0;
        double x = -Math.sin(yRot * r) * Math.cos(xRot * r);
        double y = -Math.sin((xRot + zOffset) * r);
        double z = Math.cos(yRot * r) * Math.cos(xRot * r);
        shoot(x, y, z, velocity, inaccuracy);
        Vec3 m = shooter.getDeltaMovement();
        setDeltaMovement(getDeltaMovement().add(m.x, shooter.onGround() ? 0.0 : m.y, m.z));
    }

    /**
     * One step of flight (the host's own helper for the projectiles' ticks): the first block or entity on the way is
     * hit (ProjectileImpactEvent first, through EventHooks), else it moves on; then drag and gravity.
     */
    protected void fly(double gravity, double drag) {
        if (level() == null || level().isClientSide()) return;
        Vec3 from = position();
        Vec3 v = getDeltaMovement();
        Vec3 to = from.add(v);
        net.minecraft.world.phys.HitResult hit = level().clip(new net.minecraft.world.level.ClipContext(from, to,
                net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this));
        if (hit.getType() != net.minecraft.world.phys.HitResult.Type.MISS) to = hit.getLocation();
        net.minecraft.world.phys.AABB box = new net.minecraft.world.phys.AABB(from, to).inflate(1.0);
        net.minecraft.world.phys.EntityHitResult eh = ProjectileUtil.getEntityHitResult(this, from, to, box, this::canHitEntity, Double.MAX_VALUE);
        if (eh != null) hit = eh;
        if (hit.getType() != net.minecraft.world.phys.HitResult.Type.MISS
                && !net.neoforged.neoforge.event.EventHooks.onProjectileImpact(this, hit)) {
            onHit(hit);
            if (isRemoved()) return;
        }
        setPos(to.x, to.y, to.z);
        v = v.scale(drag);
        if (!isNoGravity()) v = v.add(0, -gravity, 0);
        setDeltaMovement(v);
    }
}
