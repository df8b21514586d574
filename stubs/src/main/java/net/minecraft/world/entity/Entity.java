// Stand-in for the game host (Minecraft 1.21.1): anything that lives in a level with a position.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.block.state.BlockState;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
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
    private boolean invisible, sprinting, swimming, onGround;
    private float yHeadRot;
    private boolean noGravity;
    private boolean shiftKeyDown;
    protected final net.minecraft.util.RandomSource random = net.minecraft.util.RandomSource.create();
    protected final net.minecraft.network.syncher.SynchedEntityData entityData;
    /** Where the entity was and how it faced at the previous tick (what drawing interpolates from). */
    public double xo, yo, zo;
    public float yRotO, xRotO;
    /** Ticks lived (counted by the level before each tick). */
    public int tickCount;
    /** Moves through blocks. */
    public boolean noPhysics;
    private Entity vehicle;
    private final java.util.List<Entity> passengers = new java.util.ArrayList<>();
    public float fallDistance;
    public int invulnerableTime;
    public boolean hurtMarked;
    private final java.util.Set<String> tags = new java.util.LinkedHashSet<>();
    private net.minecraft.world.phys.AABB boundingBox;
    private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder b = new SynchedEntityData.Builder(this);
        defineSynchedData(b);
        this.entityData = b.build();
    }

    /** Declares the entity's synced values with their defaults. */
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) { }

    @Override public void onSyncedDataUpdated(net.minecraft.network.syncher.EntityDataAccessor<?> accessor) { }

    public java.util.Set<String> getTags() { return tags; }

    public boolean isCrouching() { return pose == Pose.CROUCHING; }

    public Vec3 getLookAngle() { return getViewVector(1.0F); }
    public double getEyeY() { return getY() + getEyeHeight(); }

    public void setBoundingBox(net.minecraft.world.phys.AABB box) { boundingBox = box; }

    /** Drops a stack at the entity's feet as an item entity (nothing for an empty stack or on a client). */
    public net.minecraft.world.entity.item.ItemEntity spawnAtLocation(net.minecraft.world.item.ItemStack stack) {
        if (stack.isEmpty() || level == null || level.isClientSide()) return null;
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(level, getX(), getY(), getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    public net.minecraft.world.damagesource.DamageSources damageSources() { return level.damageSources(); }

    /** An attacker's hit is handled here first; true stops the attack. */
    public boolean skipAttackInteraction(Entity attacker) { return false; }

    /** Reads a saved entity: Pos, Rotation, UUID, then its own data. */
    public void load(CompoundTag tag) {
        net.minecraft.nbt.ListTag p = tag.getList("Pos", net.minecraft.nbt.Tag.TAG_DOUBLE);
        if (p.size() == 3) setPos(p.getDouble(0), p.getDouble(1), p.getDouble(2));
        net.minecraft.nbt.ListTag r = tag.getList("Rotation", net.minecraft.nbt.Tag.TAG_FLOAT);
        if (r.size() == 2) { setYRot(r.getFloat(0)); setXRot(r.getFloat(1)); }
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        for (net.minecraft.nbt.Tag t : tag.getList("Tags", net.minecraft.nbt.Tag.TAG_STRING)) tags.add(t.getAsString());
        if (tag.contains("NeoForgeData", net.minecraft.nbt.Tag.TAG_COMPOUND)) {
            CompoundTag d = tag.getCompound("NeoForgeData");
            for (String k : d.getAllKeys()) persistentData.put(k, d.get(k).copy());
        }
        if (tag.contains("NoGravity")) noGravity = tag.getBoolean("NoGravity");
        readAdditionalSaveData(tag);
    }

    /** The yaw this entity would have once turned with its structure. */
    public float rotate(net.minecraft.world.level.block.Rotation r) {
        float f = net.minecraft.util.Mth.wrapDegrees(getYRot());
        return switch (r) {
            case CLOCKWISE_180 -> f + 180.0F;
            case COUNTERCLOCKWISE_90 -> f + 270.0F;
            case CLOCKWISE_90 -> f + 90.0F;
            default -> f;
        };
    }

    /** Reads and writes the entity's own saved fields (none for a plain entity). */
    protected void readAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) { }
    protected void addAdditionalSaveData(net.minecraft.nbt.CompoundTag tag) { }

    public boolean isPickable() { return false; }

    /** Whether the entity is written with its level. */
    public boolean shouldBeSaved() { return true; }

    public boolean shouldRenderAtSqrDistance(double distance) { return distance < 64 * 64; }

    public boolean canBeCollidedWith() { return false; }
    public boolean isPushable() { return false; }
    public boolean isAttackable() { return true; }
    public boolean ignoreExplosion(net.minecraft.world.level.Explosion explosion) { return false; }

    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean b) { invisible = b; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean b) { sprinting = b; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean b) { noGravity = b; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean b) { shiftKeyDown = b; }
    public void setYHeadRot(float r) { yHeadRot = r; }
    public boolean isSwimming() { return swimming; }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean b) { onGround = b; }
    /** Whether the block at the entity's feet holds water. */
    public boolean isInWater() { return level.getFluidState(blockPosition()).is(net.minecraft.world.level.material.Fluids.WATER); }
    public boolean isPassenger() { return vehicle != null; }
    public net.minecraft.util.RandomSource getRandom() { return random; }

    public net.minecraft.sounds.SoundSource getSoundSource() { return net.minecraft.sounds.SoundSource.NEUTRAL; }

    /** Plays a sound where the entity stands (a step, a fall...). */
    public void playSound(net.minecraft.sounds.SoundEvent sound, float volume, float pitch) {
        level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    /** The item a player picking this entity gets (none by default). */
    public net.minecraft.world.item.ItemStack getPickResult() { return null; }

    public Component getName() { return Component.translatable("entity." + EntityType.getKey(type).getNamespace() + "." + EntityType.getKey(type).getPath()); }
    public Component getDisplayName() { return getName(); }

    public float getViewYRot(float partialTick) { return getYRot(); }
    public float getViewXRot(float partialTick) { return getXRot(); }

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    /** The position between the previous tick's and this one's (what drawing uses). */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (getX() - xo) * partialTick, yo + (getY() - yo) * partialTick, zo + (getZ() - zo) * partialTick);
    }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public int getBlockX() { return (int) Math.floor(getX()); }
    public int getBlockY() { return (int) Math.floor(getY()); }
    public int getBlockZ() { return (int) Math.floor(getZ()); }
    public Vec2 getRotationVector() { return new Vec2(getXRot(), getYRot()); }
    /** The horizontal direction the entity faces. */
    public Direction getDirection() { return Direction.fromYRot(getYRot()); }

    public double distanceToSqr(double px, double py, double pz) { return position().distanceToSqr(px, py, pz); }
    public double distanceToSqr(Entity e) { return position().distanceToSqr(e.position()); }
    public double distanceToSqr(Vec3 v) { return position().distanceToSqr(v); }
    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }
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
        setOldPosAndRot();
    }

    /** Remembers where the entity is and how it faces, as the previous tick's (done before each tick). */
    public void setOldPosAndRot() {
        xo = getX();
        yo = getY();
        zo = getZ();
        yRotO = getYRot();
        xRotO = getXRot();
    }

    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }

    /** One tick of the entity (the level counts its age first). */
    public void tick() { }

    public Pose getPose() { return pose; }

    public void setPose(Pose pose) {
        this.pose = pose;
        refreshDimensions();
    }

    /** The size for a pose (a listener of EntityEvent.Size may change it when it is refreshed). */
    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }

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

    /** The first block face its look meets within the distance (a miss result otherwise); blocks answer by their shapes. */
    public net.minecraft.world.phys.HitResult pick(double distance, float partialTick, boolean fluids) {
        Vec3 from = getEyePosition(partialTick), dir = getViewVector(partialTick);
        BlockPos last = BlockPos.containing(from.x, from.y, from.z);
        double step = 0.01;
        for (double t = 0; t <= distance; t += step) {
            Vec3 p = from.add(dir.scale(t));
            BlockPos bp = BlockPos.containing(p.x, p.y, p.z);
            net.minecraft.world.level.block.state.BlockState st = level().getBlockState(bp);
            if (!st.isAir() && (fluids || !st.liquid())) {
                for (net.minecraft.world.phys.AABB b : st.getShape(level(), bp).toAabbs()) {
                    if (b.move(bp).contains(p.x, p.y, p.z)) {
                        net.minecraft.core.Direction face = faceFrom(last, bp, p);
                        return new net.minecraft.world.phys.BlockHitResult(p, face, bp, false);
                    }
                }
            }
            last = bp;
        }
        Vec3 end = from.add(dir.scale(distance));
        return net.minecraft.world.phys.BlockHitResult.miss(end, net.minecraft.core.Direction.UP, BlockPos.containing(end.x, end.y, end.z));
    }

    private static net.minecraft.core.Direction faceFrom(BlockPos before, BlockPos hit, Vec3 p) {
        int dx = before.getX() - hit.getX(), dy = before.getY() - hit.getY(), dz = before.getZ() - hit.getZ();
        if (dy > 0) return net.minecraft.core.Direction.UP;
        if (dy < 0) return net.minecraft.core.Direction.DOWN;
        if (dx > 0) return net.minecraft.core.Direction.EAST;
        if (dx < 0) return net.minecraft.core.Direction.WEST;
        if (dz > 0) return net.minecraft.core.Direction.SOUTH;
        if (dz < 0) return net.minecraft.core.Direction.NORTH;
        return net.minecraft.core.Direction.UP;
    }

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
    public boolean startRiding(Entity mount) { return startRiding(mount, false); }

    /** Gets off the vehicle (which hears of it through removePassenger). */
    public void stopRiding() {
        if (vehicle == null) return;
        Entity v = vehicle;
        vehicle = null;
        v.removePassenger(this);
    }

    public boolean isRemoved() { return removed; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void remove(RemovalReason reason) {
        removed = true;
        removalReason = reason;
    }
    /** Clears the removed state, so the same entity can be added again. */
    public void revive() {
        removed = false;
        removalReason = null;
    }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }

    @Override public void sendSystemMessage(Component message) { }

    @Override public String toString() { return getClass().getSimpleName() + "[" + EntityType.getKey(type) + " #" + id + "]"; }

    // ----- added for portailschoix

    private final CompoundTag persistentData = new CompoundTag();
    private Component customName;
    private boolean customNameVisible;
    /** Set when the entity's velocity must be sent to the clients. */

    /** Data kept with the entity that mods may write (NeoForge's persistent data). */
    public CompoundTag getPersistentData() { return persistentData; }

    public void resetFallDistance() { fallDistance = 0; }

    public Component getCustomName() { return customName; }
    public void setCustomName(Component name) { customName = name; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }
    public boolean shouldShowName() { return customNameVisible && hasCustomName(); }

    /** Moves by a vector (the stand-in stops a downward move on the top of a block and then stands on it). */
    public void move(MoverType type, Vec3 v) {
        double nx = x + v.x, ny = y + v.y, nz = z + v.z;
        boolean ground = false;
        if (!noPhysics && v.y <= 0 && level != null) {
            BlockPos below = BlockPos.containing(nx, ny - 1.0E-4, nz);
            BlockState s = level.getBlockState(below);
            if (!s.getCollisionShape(level, below).isEmpty()) {
                ny = below.getY() + 1;
                ground = true;
                if (v.y < 0) deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
            }
        }
        setPos(nx, ny, nz);
        onGround = ground;
        if (ground) fallDistance = 0; else if (v.y < 0) fallDistance -= (float) v.y;
    }

    /** Lets the blocks the entity stands inside act on it (the level calls this after the entity's tick). */
    public void checkInsideBlocks() {
        AABB b = getBoundingBox().inflate(-1.0E-3);
        for (int bx = (int) Math.floor(b.minX); bx <= (int) Math.floor(b.maxX); bx++)
            for (int by = (int) Math.floor(b.minY); by <= (int) Math.floor(b.maxY); by++)
                for (int bz = (int) Math.floor(b.minZ); bz <= (int) Math.floor(b.maxZ); bz++) {
                    BlockPos p = new BlockPos(bx, by, bz);
                    level.getBlockState(p).entityInside(level, p, this);
                    if (removed) return;
                }
    }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public LivingEntity getControllingPassenger() { return null; }
    public boolean isControlledByLocalInstance() { return level == null || !level.isClientSide; }
    public boolean shouldRiderSit() { return true; }

    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this || vehicle == this.vehicle) return false;
        if (isPassenger()) stopRiding();
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        vehicle.positionRider(this);
        return true;
    }

    public void ejectPassengers() {
        for (Entity e : List.copyOf(passengers)) e.stopRiding();
    }

    protected void addPassenger(Entity passenger) { passengers.add(passenger); }
    protected void removePassenger(Entity passenger) { passengers.remove(passenger); }

    /** Puts a passenger on its seat. */
    public void positionRider(Entity passenger) {
        Vec3 a = getPassengerAttachmentPoint(passenger, EntityDimensions.scalable(getBbWidth(), getBbHeight()), 1.0F);
        passenger.setPos(x + a.x, y + a.y, z + a.z);
    }

    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return new Vec3(0, dimensions.height(), 0);
    }

    /** Where this entity sits on a vehicle, from its feet. */
    public Vec3 getVehicleAttachmentPoint(Entity vehicle) { return Vec3.ZERO; }

    // ----- damage, sounds

    // ----- saving

    /** Set when something pushed the entity this tick. */
    public boolean hasImpulse;

    /** Whether a damage source cannot hurt it. */
    public boolean isInvulnerableTo(net.minecraft.world.damagesource.DamageSource source) { return false; }

    /** The base tick every entity runs (the level counts its age). */
    public void baseTick() { }

    /**
     * Goes to a place, in this level or another one (it leaves its level and joins the other); false when it
     * cannot.
     */
    public boolean teleportTo(net.minecraft.server.level.ServerLevel level, double x, double y, double z,
                              java.util.Set<net.minecraft.world.entity.RelativeMovement> relative, float yRot, float xRot) {
        if (level != level()) {
            level.addFreshEntity(this);
        }
        moveTo(x, y, z, yRot, xRot);
        return true;
    }

    /** The box the renderer culls it by (its own box). */
    public net.minecraft.world.phys.AABB getBoundingBoxForCulling() { return getBoundingBox(); }
}
