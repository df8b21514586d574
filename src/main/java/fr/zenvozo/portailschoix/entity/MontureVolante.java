package fr.zenvozo.portailschoix.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Base commune des montures volantes (Nuage, Tapis, Vache volante) :
 * volent sans gravité, avancent dans la direction du regard du cavalier et
 * libèrent le joueur à la fin de leur timer.
 *
 * Les sous-classes définissent au minimum la vitesse.
 */
public abstract class MontureVolante extends PathfinderMob {

    /** Ticks restants avant de libérer le joueur (−1 = pas de limite de temps). */
    public int vie = -1;

    protected MontureVolante(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        // Persistence plus removeWhenFarAway returning false keeps mounts from despawning.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.3);
    }

    /** Vitesse de vol quand le joueur pousse (par tick). */
    protected abstract double vitesseMax();

    @Override protected void registerGoals() { }

    @Override
    public LivingEntity getControllingPassenger() {
        // Only a player steers. Any other passenger yields null, and travel then falls into the
        // braking branch.
        return getFirstPassenger() instanceof Player p ? p : null;
    }

    /** Hauteur du cavalier au-dessus des pieds de la monture. */
    protected double decalageCavalier() {
        return getBbHeight() * 0.75;
    }

    /**
     * Seat height is decalageCavalier − 0.35 plus the rider's own offset. With a height of 1.0
     * that is 0.75 − 0.35 = 0.40.
     */
    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passager, EntityDimensions dims, float echelle) {
        // Place le cavalier à la hauteur voulue, abaissée de 0.35.
        return new Vec3(0, decalageCavalier() - 0.35 + passager.getVehicleAttachmentPoint(this).y, 0);
    }

    @Override
    protected void tickRidden(Player p, net.minecraft.world.phys.Vec3 input) {
        super.tickRidden(p, input);
        // La monture s'aligne sur l'orientation du cavalier.
        this.setYRot(p.getYRot());
        // yRotO is matched to the new yaw so the turn snaps instead of interpolating from the old
        // value.
        this.yRotO = getYRot();
        this.setXRot(0);
        this.yBodyRot = getYRot();
        this.yHeadRot = getYRot();
    }

    @Override
    protected net.minecraft.world.phys.Vec3 getRiddenInput(Player p, net.minecraft.world.phys.Vec3 input) {
        // Vertical input is dropped; climbing comes only from the rider's pitch in travel.
        return new Vec3(p.xxa, 0, p.zza);
    }

    @Override
    protected float getRiddenSpeed(Player p) {
        return (float) vitesseMax();
    }

    @Override
    public void travel(Vec3 input) {
        // Only the side controlling the mount moves it. The other side just animates from synced
        // positions.
        if (!this.isControlledByLocalInstance()) {
            this.calculateEntityAnimation(false);
            return;
        }
        Vec3 v = this.getDeltaMovement();
        if (this.getControllingPassenger() instanceof Player p) {
            // The look vector includes pitch, so looking up climbs and looking down dives.
            Vec3 regard = Vec3.directionFromRotation(p.getXRot(), p.getYRot());
            // Yaw − 90 gives the left vector, and strafing is weighted 0.7.
            Vec3 gauche = Vec3.directionFromRotation(0f, p.getYRot() - 90f);
            Vec3 cible = regard.scale(p.zza).add(gauche.scale(p.xxa * 0.7));
            // Normalised only above length 1, so diagonals don't exceed full speed. Forward 1 plus
            // side 0.7 gives 1.22, which is brought back to 1.
            if (cible.lengthSqr() > 1.0) cible = cible.normalize();
            cible = cible.scale(vitesseMax());
            // Accélération/inertie progressive vers la cible (virages doux).
            v = v.add(cible.subtract(v).scale(0.12));
        } else {
            // Loses 10% of speed per tick.
            v = v.scale(0.9); // freine doucement si plus personne dessus
        }
        this.setDeltaMovement(v);
        this.move(MoverType.SELF, v);
        this.calculateEntityAnimation(false);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;
        // The countdown runs on the server only. A value of −1 or 0 never ends the mount.
        if (vie > 0 && --vie == 0) finir();
    }

    /** Fin de vie : libère les passagers en planant doucement, fait « pouf ». */
    public void finir() {
        // This guard stops a second call from repeating the effects once the mount is discarded.
        if (level().isClientSide || isRemoved()) return;
        for (Entity e : getPassengers()) {
            if (e instanceof LivingEntity le) {
                // Slow falling (200 ticks) is given before ejecting, so riders don't drop.
                le.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 200, 0, false, false, false));
            }
        }
        ejectPassengers();
        // Dismounting may already have ended the mount through quandOnDescend.
        if (isRemoved()) return;
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.CLOUD, getX(), getY() + getBbHeight() / 2f, getZ(),
                    30, getBbWidth() / 2f, getBbHeight() / 2f, getBbWidth() / 2f, 0.03);
            sl.playSound(null, getX(), getY(), getZ(), SoundEvents.CHICKEN_EGG, SoundSource.NEUTRAL, 1f, 1.2f);
        }
        discard();
    }

    /** Quand un joueur descend, côté serveur : délègue à quandOnDescend. */
    @Override
    protected void removePassenger(Entity e) {
        super.removePassenger(e);
        // super runs first so the passenger list is already updated. Nothing happens once the
        // mount is removed.
        if (level().isClientSide || !(e instanceof ServerPlayer p) || isRemoved()) return;
        quandOnDescend(p);
    }

    /** Par défaut : chute lente si en l'air, et 200 ticks de « pas de chute ». */
    protected void quandOnDescend(ServerPlayer p) {
        if (!p.onGround()) {
            p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 200, 0, false, false, false));
        }
        // Marque jusqu'à quand le joueur est protégé contre la chute.
        p.getPersistentData().putLong("pc_nofall", level().getGameTime() + 200);
        // Only vie = −1 keeps the mount; any vie ≥ 0 ends it on dismount.
        if (vie >= 0) finir(); // monture à usage limité -> disparaît dès qu'on en descend
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Sneaking skips mounting and falls back to default interaction.
        if (!isVehicle() && !player.isSecondaryUseActive()) {
            if (!level().isClientSide) player.startRiding(this);
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide) return false;
        // Joueur en créatif : mort instantanée (et libère l'éventuel cavalier).
        if (source.isCreativePlayer()) {
            finir();
            return true;
        }
        return false; // invulnérable sinon
    }

    @Override public boolean causeFallDamage(float d, float m, DamageSource s) { return false; }
    @Override public boolean isPushable() { return false; }
    @Override public boolean removeWhenFarAway(double dist) { return false; }
    @Override protected boolean shouldDropLoot() { return false; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Vie", vie);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing tag means −1, unlimited. No-gravity is reapplied after loading.
        vie = tag.contains("Vie") ? tag.getInt("Vie") : -1;
        this.setNoGravity(true);
    }
}
