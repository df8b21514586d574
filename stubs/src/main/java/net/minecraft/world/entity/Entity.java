// Stand-in for the game host (Minecraft 1.21.1): anything that lives in a level with a position.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityEvent;

public class Entity implements net.minecraft.commands.CommandSource, net.minecraft.network.syncher.SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed;
    private Pose pose = Pose.STANDING;
    private EntityDimensions dimensions;
    private Entity vehicle;
    private final java.util.List<Entity> passengers = new java.util.ArrayList<>();
    public float fallDistance;
    public int invulnerableTime;
    /** Ticks lived (counted by the level before each tick). */
    public int tickCount;
    public boolean noPhysics;
    public boolean hurtMarked;
    protected final net.minecraft.util.RandomSource random = net.minecraft.util.RandomSource.create();
    protected final net.minecraft.network.syncher.SynchedEntityData entityData;
    private final java.util.Set<String> tags = new java.util.LinkedHashSet<>();
    private boolean invisible;
    private boolean shiftKeyDown;
    private net.minecraft.world.phys.AABB boundingBox;
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        net.minecraft.network.syncher.SynchedEntityData.Builder data = new net.minecraft.network.syncher.SynchedEntityData.Builder(this);
        defineSynchedData(data);
        this.entityData = data.build();
    }

    /** Declares the entity's synced values with their defaults. */
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) { }

    @Override public void onSyncedDataUpdated(net.minecraft.network.syncher.EntityDataAccessor<?> accessor) { }

    public net.minecraft.network.syncher.SynchedEntityData getEntityData() { return entityData; }

    public java.util.Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }

    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public boolean isCrouching() { return pose == Pose.CROUCHING; }

    /** The horizontal direction the entity faces. */
    public net.minecraft.core.Direction getDirection() { return net.minecraft.core.Direction.fromYRot(getYRot()); }
    public Vec3 getLookAngle() { return getViewVector(1.0F); }
    public double getEyeY() { return getY() + getEyeHeight(); }
    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.getX(), other.getY(), other.getZ()); }
    public double distanceToSqr(Vec3 v) { return distanceToSqr(v.x, v.y, v.z); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    public void setBoundingBox(net.minecraft.world.phys.AABB box) { boundingBox = box; }

    /** Drops a stack at the entity's feet as an item entity (nothing for an empty stack or on a client). */
    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(net.minecraft.world.item.ItemStack stack) {
        if (stack.isEmpty() || level == null || level.isClientSide()) return null;
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level, getX(), getY(), getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    public net.minecraft.world.damagesource.DamageSources damageSources() { return level.damageSources(); }

    /** Reads and writes the entity's own saved fields (none for a plain entity). */
    protected void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) { }
    protected void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) { }

    public boolean isPickable() { return false; }
    /** An attacker's hit is handled here first; true stops the attack. */
    public boolean skipAttackInteraction(Entity attacker) { return false; }

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float r) { yRot = r; }
    public void setXRot(float r) { xRot = r; }

    public void setPos(double x, double y, double z) {
        this.boundingBox = null;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }

    public void tick() { }

    public Pose getPose() { return pose; }

    public void setPose(Pose pose) {
        this.pose = pose;
        refreshDimensions();
    }

    /** The size for a pose (a listener of EntityEvent.Size may change it when it is refreshed). */
    public EntityDimensions getDimensions(Pose pose) {
        return type != null && type.getDimensions() != null ? type.getDimensions() : EntityDimensions.scalable(0.6F, 1.8F);
    }

    /** Computes the size again and lets the listeners of EntityEvent.Size change it. */
    public void refreshDimensions() {
        EntityDimensions old = dimensions != null ? dimensions : getDimensions(pose);
        EntityEvent.Size e = NeoForge.EVENT_BUS.post(new EntityEvent.Size(this, pose, old, getDimensions(pose)));
        dimensions = e.getNewSize();
    }

    private EntityDimensions dimensions() {
        if (dimensions == null) dimensions = getDimensions(pose);
        return dimensions;
    }

    public float getBbWidth() { return dimensions().width(); }
    public float getBbHeight() { return dimensions().height(); }
    public float getEyeHeight() { return dimensions().eyeHeight(); }

    /** A player uses a hand on this entity (after the interaction events). */
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public Vec3 getEyePosition() { return new Vec3(getX(), getY() + getEyeHeight(), getZ()); }
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }

    /** The unit vector the entity looks along (from its pitch and yaw, in degrees). */
    public Vec3 getViewVector(float partialTick) {
        double p = Math.toRadians(getXRot()), y = Math.toRadians(-getYRot());
        return new Vec3(Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    /** The box around the entity's feet position, of its width and height. */
    public net.minecraft.world.phys.AABB getBoundingBox() {
        if (boundingBox != null) return boundingBox;
        double w = getBbWidth() / 2.0;
        return new net.minecraft.world.phys.AABB(getX() - w, getY(), getZ() - w, getX() + w, getY() + getBbHeight(), getZ() + w);
    }

    public float getPickRadius() { return 0.0F; }
    public boolean isAlive() { return !removed; }
    public boolean isSpectator() { return false; }

    /** Hurts the entity; a plain entity takes no damage. */
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) { return false; }

    public Entity getVehicle() { return vehicle; }
    public java.util.List<Entity> getPassengers() { return java.util.List.copyOf(passengers); }

    /** Seats this entity on another one. */
    public boolean startRiding(Entity mount) {
        stopRiding();
        vehicle = mount;
        mount.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }

    public boolean isRemoved() { return removed; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void remove(RemovalReason reason) {
        removed = true;
        removalReason = reason;
    }
    public RemovalReason getRemovalReason() { return removalReason; }
    /** Clears the removed state, so the same entity can be added again. */
    public void revive() {
        removed = false;
        removalReason = null;
    }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    @Override public void sendSystemMessage(Component message) { }

    @Override public String toString() { return getClass().getSimpleName() + "[" + EntityType.getKey(type) + " #" + id + "]"; }
}
