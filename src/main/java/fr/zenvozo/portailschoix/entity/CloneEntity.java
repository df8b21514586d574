package fr.zenvozo.portailschoix.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Clone compagnon : suit son propriétaire comme le ferait un loup, porte ses équipements, et s'éclipse automatiquement après une durée en
 * jeu (~3 min).
 */
public class CloneEntity extends PathfinderMob {

    /**
     * The owner is an optional UUID in synced data. Empty means no owner, and getOwnerId turns
     * that into null.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.defineId(CloneEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    /** Durée de vie en ticks (3600 = 3 min). */
    public int vie = 3600;

    public CloneEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.setPersistenceRequired();
        // Aucun drop : les équipements appartiennent au joueur.
        for (EquipmentSlot slot : EquipmentSlot.values()) this.setDropChance(slot, 0.0F);
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        // It starts empty, so a clone never passed to devenir has no owner and just waits in place
        // until its lifetime runs out.
        b.define(OWNER, Optional.empty());
    }

    public UUID getOwnerId() {
        return this.entityData.get(OWNER).orElse(null);
    }

    /** Lie le clone au joueur : il devient son compagnon. */
    public void devenir(Player player) {
        // Only the UUID is kept, not the Player. The tick looks the player up again each time, so
        // the link survives the owner being absent.
        this.entityData.set(OWNER, Optional.of(player.getUUID()));
        this.setCustomName(null);
        this.setCustomNameVisible(false);
        copierEquipement(player);
    }

    /** Son apparence suit celle de son propriétaire (armures, objets en main…). */
    private void copierEquipement(Player player) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Every slot is rewritten from the owner's matching slot, so the clone mirrors all of
            // them on each call.
            this.setItemSlot(slot, player.getItemBySlot(slot).copy());
        }
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
    }

    @Override
    public void tick() {
        super.tick();
        // The countdown, owner lookup and following all run only when isClientSide is false, so the
        // lifetime drops once per tick.
        if (this.level().isClientSide) return;
        // Jamais de nom personnalisé.
        if (this.hasCustomName()) this.setCustomName(null);

        // Disparition après la durée en jeu prévue.
        if (--vie <= 0) {
            // The decrement comes before the test, so 3600 lasts exactly 3600 ticks. A saved value
            // of 0 or less ends the clone on its next tick.
            pouf();
            return;
        }
        UUID ownerId = getOwnerId();
        Player owner = ownerId == null ? null : this.level().getPlayerByUUID(ownerId);
        if (owner == null) return; // pas de propriétaire présent : il attend
        double dist = this.distanceToSqr(owner);
        // The thresholds are squared: 28 blocks is 784 and 3.5 is 12.25. Past 28 it jumps to the
        // owner, within ±2 on x and z at the owner's height. Between the two it paths toward the
        // owner. Closer than 3.5 it stops.
        if (dist > 28.0 * 28.0) {
            // Téléportation quand il est vraiment décroché.
            this.teleportTo(owner.getX() + (this.random.nextDouble() - 0.5) * 4.0, owner.getY(),
                    owner.getZ() + (this.random.nextDouble() - 0.5) * 4.0);
            this.getNavigation().stop();
        } else if (dist > 3.5 * 3.5) {
            // A new path is requested only every 10 ticks, not every tick.
            if (this.tickCount % 10 == 0) this.getNavigation().moveTo(owner, 1.25);
        } else if (this.tickCount % 10 == 0) {
            this.getNavigation().stop();
        }
        // Suit les équipements qu'il change en cours de route.
        if (this.tickCount % 40 == 0) copierEquipement(owner);
        // Petit saut occasionnel pour la vivacité.
        if (this.onGround() && this.random.nextInt(160) == 0) this.jumpFromGround();
    }

    /** Disparition discrète : un nuage de fumée et il s'éclipse. */
    public void pouf() {
        // The effects need a ServerLevel and a clone not yet removed. discard still runs in
        // every case, so a second call adds no second puff.
        if (this.level() instanceof ServerLevel server && !this.isRemoved()) {
            server.sendParticles(ParticleTypes.POOF, this.getX(), this.getY() + 1.0, this.getZ(), 12, 0.3, 0.5, 0.3, 0.02);
            server.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.CHICKEN_EGG, SoundSource.NEUTRAL, 0.6F, 1.4F);
        }
        this.discard();
    }

    // Pas de nom affiché, pas de dégâts de chute, jamais retiré à distance.
    @Override public boolean shouldShowName() { return false; }
    @Override public boolean causeFallDamage(float fall, float mult, DamageSource source) { return false; }
    @Override public boolean removeWhenFarAway(double dist) { return false; }
    @Override protected boolean shouldDropLoot() { return false; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        UUID owner = getOwnerId();
        // The key is written only when an owner is set. The reader checks for it first, so a
        // missing key leaves the owner empty.
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putInt("Vie", vie);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) this.entityData.set(OWNER, Optional.of(tag.getUUID("Owner")));
        // A tag without Vie gets the full 3600 ticks rather than vanishing on its first tick.
        vie = tag.contains("Vie") ? tag.getInt("Vie") : 3600;
    }
}
