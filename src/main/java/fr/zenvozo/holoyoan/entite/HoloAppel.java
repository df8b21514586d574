/*
 * Server-side entity tied to an owner's UUID that fades out and is removed on its own. Each server
 * tick checks that the owner is connected, alive, in the same level and within 24 blocks, and that
 * the entity is no older than AGE_MAX; if any check fails it starts the fade by storing the
 * current tick in FIN. It is discarded once DUREE_DISPARITION ticks have passed after that. Owner,
 * talk deadline and fade start are synced entity data the client can read, nothing is written to
 * save data, and a main-hand click opens the call screen client side.
 */
package fr.zenvozo.holoyoan.entite;

import fr.zenvozo.holoyoan.Registre;
import fr.zenvozo.holoyoan.client.ClientAcces;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** L'appel holographique : une entite liee a son proprietaire, qui disparait
 *  quand celui-ci s'en va, s'eloigne ou quand elle devient trop vieille. */
public class HoloAppel extends Entity {
    /**
     * Empty until setProprio is called; while empty, the server tick finds no owner and starts the
     * fade at once.
     */
    private static final EntityDataAccessor<Optional<UUID>> PROPRIO =
            SynchedEntityData.defineId(HoloAppel.class, EntityDataSerializers.OPTIONAL_UUID);
    /** L'entite parle tant que ce tick n'est pas depasse. */
    private static final EntityDataAccessor<Integer> PARLE =
            SynchedEntityData.defineId(HoloAppel.class, EntityDataSerializers.INT);
    /** -1 tant qu'il est la ; sinon le tick de sa disparition. */
    private static final EntityDataAccessor<Integer> FIN =
            SynchedEntityData.defineId(HoloAppel.class, EntityDataSerializers.INT);

    public static final int DUREE_APPARITION = 16;
    /**
     * Removal happens on the first tick where tickCount - fin exceeds 14, so 15 ticks after the
     * fade began.
     */
    public static final int DUREE_DISPARITION = 14;
    /** Age maximal en ticks avant disparition forcee. */
    private static final int AGE_MAX = 48000;

    public HoloAppel(EntityType<? extends HoloAppel> type, Level monde) {
        super(type, monde);
        // No collisions and no gravity, so the entity stays where it was placed.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder donnees) {
        donnees.define(PROPRIO, Optional.empty());
        donnees.define(PARLE, 0);
        donnees.define(FIN, -1);
    }

    public void setProprio(UUID id) { this.entityData.set(PROPRIO, Optional.ofNullable(id)); }

    public Optional<UUID> proprio() { return this.entityData.get(PROPRIO); }

    /** Allonge (jamais raccourcit) la duree de conversation a venir. */
    public void parler(int ticks) {
        // A new deadline replaces the stored one only if it is more than 10 ticks later, or if the
        // stored one has already passed. Example at tickCount 100 with PARLE 150: ticks 55 gives
        // 155, not above 160, so nothing changes; ticks 70 gives 170, so PARLE becomes 170.
        int fin = this.tickCount + ticks;
        if (fin > this.entityData.get(PARLE) + 10 || this.entityData.get(PARLE) < this.tickCount) {
            this.entityData.set(PARLE, fin);
        }
    }

    /**
     * True while the deadline is strictly after the current tick, so it turns false on the
     * deadline tick itself.
     */
    public boolean parle() { return this.entityData.get(PARLE) > this.tickCount; }

    /** Tick de la disparition, -1 s'il est encore la. */
    public int fin() { return this.entityData.get(FIN); }

    /**
     * Only the first call has any effect, because FIN is no longer negative afterwards; the sound
     * is played with no player excluded.
     */
    public void disparaitre() {
        if (this.entityData.get(FIN) < 0) {
            this.entityData.set(FIN, this.tickCount);
            this.level().playSound(null, this.getX(), this.getY() + 1, this.getZ(),
                    Registre.SON_DISPARITION.get(), SoundSource.NEUTRAL, 0.8f, 1.0f);
        }
    }

    @Override public void tick() {
        super.tick();
        // Fade and removal are decided on the server only; the client just reads FIN through
        // synced data.
        if (this.level().isClientSide) return;
        int fin = this.fin();
        if (fin >= 0) {
            if (this.tickCount - fin > DUREE_DISPARITION) this.discard();
            return;
        }
        // Looks the owner up among connected players; an empty owner or an offline player gives
        // null.
        ServerPlayer p = this.proprio()
                .map(id -> this.level().getServer() == null ? null
                        : this.level().getServer().getPlayerList().getPlayer(id))
                .orElse(null);
        // 24 * 24 = 576 is compared with the squared distance, so the limit is 24 blocks; AGE_MAX
        // is 48000 ticks of entity age.
        if (p == null || !p.isAlive() || p.level() != this.level()
                || p.distanceToSqr(this) > 24 * 24 || this.tickCount > AGE_MAX) {
            this.disparaitre();
        }
    }

    @Override public InteractionResult interact(Player player, InteractionHand main) {
        if (main != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // l'ecran de l'appel s'ouvre cote client
        if (this.level().isClientSide) ClientAcces.ouvrirAppelExistant(this.getId());
        // Returns SUCCESS on the client and CONSUME on the server, so both sides treat the click
        // as handled.
        return InteractionResult.sidedSuccess(this.level().isClientSide);
    }

    /**
     * Once the fade has started the entity can no longer be targeted or clicked.
     */
    @Override public boolean isPickable() { return this.fin() < 0; }

    @Override public boolean isPushable() { return false; }

    @Override public boolean hurt(DamageSource source, float montant) { return false; }

    @Override public boolean shouldBeSaved() { return false; }

    /**
     * d is a squared distance, so 64 * 64 = 4096 limits rendering to 64 blocks.
     */
    @Override public boolean shouldRenderAtSqrDistance(double d) { return d < 64 * 64; }

    /**
     * Nothing is read or written, so the owner and timers are never persisted.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) { }

    @Override protected void addAdditionalSaveData(CompoundTag tag) { }
}
