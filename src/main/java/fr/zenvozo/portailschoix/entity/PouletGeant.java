package fr.zenvozo.portailschoix.entity;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Poulet géant volant qui poursuit un joueur (celui désigné par UUID, sinon le
 * plus proche) pour lui donner des coups de bec. Hérite du Chicken pour le
 * visuel mais remplace son comportement par une traque gérée à la main.
 */
public class PouletGeant extends Chicken {

    /**
     * null means the nearest player within 40 blocks is chased.
     */
    public UUID cible;           // joueur chassé, persisté
    /**
     * −1 never expires.
     */
    public int vie = -1;         // décompte avant de s'éclipser
    private int coupBec;         // petite pause entre deux becotages

    public PouletGeant(EntityType<? extends Chicken> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.setPersistenceRequired();
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder attributs() {
        return Chicken.createAttributes().add(Attributes.MAX_HEALTH, 40.0);
    }

    @Override protected void registerGoals() { /* traque gérée à la main dans customServerAiStep */ }

    /** Repousse sans cesse le timer de ponte pour qu'il ne ponde jamais. */
    @Override
    public void aiStep() {
        // Reset before super each tick so the egg timer never reaches zero.
        eggTime = 999999;
        super.aiStep();
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();

        // The lifetime is checked before any target search. A value of −1 or 0 never triggers.
        if (vie > 0 && --vie == 0) {
            finir();
            return;
        }

        // If a set target is not found in this level, the result is null and the chicken hovers.
        // It does not fall back to the nearest player.
        Player p = cible != null ? level().getPlayerByUUID(cible) : level().getNearestPlayer(this, 40);
        if (p == null || p.isSpectator() || !p.isAlive()) {
            // pas de cible : flotte sur place.
            setDeltaMovement(getDeltaMovement().scale(0.8).add(0, Math.sin(tickCount * 0.1) * 0.01, 0));
            return;
        }

        Vec3 but = p.position().add(0, p.getBbHeight() * 0.5, 0);
        // Aims from 0.4 of its own height to the middle of the player.
        Vec3 d = but.subtract(position().add(0, getBbHeight() * 0.4, 0));
        double dist = d.length();
        if (dist > 1.5) {
            // Steers toward 0.42 blocks per tick, closing 12% of the gap each tick.
            Vec3 v = getDeltaMovement().add(d.normalize().scale(0.42).subtract(getDeltaMovement()).scale(0.12));
            setDeltaMovement(v);
        } else {
            // Brakes inside 1.5 blocks, which is still within the 2.6 strike range.
            setDeltaMovement(getDeltaMovement().scale(0.7));
        }
        // atan2(−x, z) matches Minecraft's yaw convention.
        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;

        // Becotage : un demi-cœur, recul net, cri à chaque frappe (cooldown court).
        if (coupBec > 0) coupBec--;
        // Cooldown is 20 ticks (1 s). Damage 1.0 is half a heart.
        if (dist < 2.6 && coupBec == 0) {
            coupBec = 20;
            p.hurt(damageSources().mobAttack(this), 1.0F);
            Vec3 recul = new Vec3(d.x, 0, d.z).normalize().scale(1.1);
            // This replaces the player's velocity rather than adding to it. d points from the
            // chicken to the player, so the push is away.
            p.setDeltaMovement(recul.x, 0.45, recul.z);
            p.hurtMarked = true;
            playSound(SoundEvents.CHICKEN_HURT, 3f, 0.5f);
        }
        // Cri de temps en temps pour se signaler de loin.
        if (tickCount % 50 == 0) playSound(SoundEvents.CHICKEN_AMBIENT, 4f, 0.5f);
    }

    @Override
    public void travel(Vec3 input) {
        if (!this.isControlledByLocalInstance()) {
            this.calculateEntityAnimation(false);
            return;
        }
        // Moves by the velocity set in customServerAiStep, then keeps 91% of it.
        this.move(MoverType.SELF, this.getDeltaMovement());
        this.setDeltaMovement(this.getDeltaMovement().scale(0.91));
        this.calculateEntityAnimation(false);
    }

    /** Disparaît dans un nuage de fumée. */
    public void finir() {
        if (level() instanceof ServerLevel sl && !isRemoved()) {
            sl.sendParticles(ParticleTypes.POOF, getX(), getY() + 1.4, getZ(), 40, 0.8, 1.2, 0.8, 0.05);
            sl.playSound(null, getX(), getY(), getZ(), SoundEvents.CHICKEN_EGG, SoundSource.NEUTRAL, 2f, 0.6f);
        }
        discard();
    }

    // Voix plus grave.
    @Override public float getVoicePitch() { return 0.5F; }
    @Override protected float getSoundVolume() { return 3.0f; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide) return false;
        if (source.isCreativePlayer()) { finir(); return true; }
        return false; // invulnérable (seuls les joueurs en créatif peuvent le faire disparaître)
    }

    @Override public boolean causeFallDamage(float d, float m, DamageSource s) { return false; }
    /** Aucune nourriture ne l'attire. */
    @Override public boolean isFood(ItemStack s) { return false; }
    /**
     * null offspring means no breeding.
     */
    @Override public Chicken getBreedOffspring(ServerLevel l, AgeableMob o) { return null; }
    @Override public boolean removeWhenFarAway(double dist) { return false; }
    @Override protected boolean shouldDropLoot() { return false; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Vie", vie);
        if (cible != null) tag.putUUID("Cible", cible);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        vie = tag.contains("Vie") ? tag.getInt("Vie") : -1;
        // A missing tag means −1 and no fixed target.
        cible = tag.hasUUID("Cible") ? tag.getUUID("Cible") : null;
        this.setNoGravity(true);
    }
}
