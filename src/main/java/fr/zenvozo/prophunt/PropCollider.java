/*
 * Invisible entity whose collision box takes a width and height from synced entity data. A caller
 * first runs setup, which stores the owner UUID, writes the size and rebuilds the box on the
 * server. Clients rebuild it when the synced values arrive. On the server every fifth tick it
 * checks its owner through DisguiseService.isFrozen and by distance, and discards itself when
 * either check fails.
 */
package fr.zenvozo.prophunt;

import fr.zenvozo.prophunt.server.DisguiseService;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

/**
 * Invisible, collidable entity with a synced size that carries a frozen disguised player's hitbox.
 * It cannot be damaged, pushed or picked, and is never saved.
 */
public class PropCollider extends Entity {
    /**
     * Width and height are synced so the client's collision box matches the server's; both start
     * at 1 (see defineSynchedData).
     */
    private static final EntityDataAccessor<Float> WIDTH =
            SynchedEntityData.defineId(PropCollider.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> HEIGHT =
            SynchedEntityData.defineId(PropCollider.class, EntityDataSerializers.FLOAT);

    private UUID owner;

    public PropCollider(EntityType<? extends PropCollider> type, Level level) {
        super(type, level);
        // No physics and no gravity keep the collider exactly where it was placed.
        this.noPhysics = true;
        setNoGravity(true);
    }

    /** Set the owner and the collider's size. */
    public void setup(UUID owner, float width, float height) {
        this.owner = owner;
        entityData.set(WIDTH, width);
        entityData.set(HEIGHT, height);
        // Rebuilds the bounding box from getDimensions, which reads the values just written.
        refreshDimensions();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(WIDTH, 1f);
        builder.define(HEIGHT, 1f);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        // Without this refresh, a client would keep the 1 by 1 default box after the server
        // changes the size.
        if (WIDTH.equals(key) || HEIGHT.equals(key)) refreshDimensions();
        super.onSyncedDataUpdated(key);
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // A fixed size, so the box does not scale with any entity scale factor.
        return EntityDimensions.fixed(entityData.get(WIDTH), entityData.get(HEIGHT));
    }

    @Override
    public void tick() {
        if (level().isClientSide) return;
        // The owner check only runs on the server, on every fifth tick.
        if (tickCount % 5 != 0) return;
        // Discard the collider once its owner is gone, no longer frozen, or has moved away from it.
        Player owner = this.owner == null ? null : level().getPlayerByUUID(this.owner);
        // The squared distance allows one block: an owner 0.8 blocks away gives 0.64 and keeps the
        // collider.
        if (owner == null || !DisguiseService.isFrozen(this.owner)
                || owner.distanceToSqr(this) > 1.0) {
            discard();
        }
    }

    @Override
    public boolean canBeCollidedWith() {
        // Other entities collide with it, while isPickable returning false means it cannot be
        // targeted.
        return true;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    /** The collider itself never takes damage. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean ignoreExplosion(Explosion explosion) {
        return true;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public boolean shouldBeSaved() {
        // Not saved with the world, which matches noSave on its entity type.
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Never rendered at any distance, so only its box has an effect.
        return false;
    }
}
