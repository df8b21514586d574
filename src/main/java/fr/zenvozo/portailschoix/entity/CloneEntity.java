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
    private static final EntityDataAccessor<Optional<UUID>> OWNER = SynchedEntityData.m_135353_(CloneEntity.class, EntityDataSerializers.f_135041_);

    /** Durée de vie en ticks (3600 = 3 min). */
    public int vie = 3600;

    public CloneEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21530_();
        // Aucun drop : les équipements appartiennent au joueur.
        for (EquipmentSlot slot : EquipmentSlot.values()) this.m_21409_(slot, 0.0F);
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.32)
                .m_22268_(Attributes.f_22277_, 48.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // It starts empty, so a clone never passed to devenir has no owner and just waits in place
        // until its lifetime runs out.
        this.f_19804_.m_135372_(OWNER, Optional.empty());
    }

    public UUID getOwnerId() {
        return this.f_19804_.m_135370_(OWNER).orElse(null);
    }

    /** Lie le clone au joueur : il devient son compagnon. */
    public void devenir(Player player) {
        // Only the UUID is kept, not the Player. The tick looks the player up again each time, so
        // the link survives the owner being absent.
        this.f_19804_.m_135381_(OWNER, Optional.of(player.m_20148_()));
        this.m_6593_(null);
        this.m_20340_(false);
        copierEquipement(player);
    }

    /** Son apparence suit celle de son propriétaire (armures, objets en main…). */
    private void copierEquipement(Player player) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Every slot is rewritten from the owner's matching slot, so the clone mirrors all of
            // them on each call.
            this.m_8061_(slot, player.m_6844_(slot).m_41777_());
        }
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The countdown, owner lookup and following all run only when f_46443_ is false, so the
        // lifetime drops once per tick.
        if (this.m_9236_().f_46443_) return;
        // Jamais de nom personnalisé.
        if (this.m_8077_()) this.m_6593_(null);

        // Disparition après la durée en jeu prévue.
        if (--vie <= 0) {
            // The decrement comes before the test, so 3600 lasts exactly 3600 ticks. A saved value
            // of 0 or less ends the clone on its next tick.
            pouf();
            return;
        }
        UUID ownerId = getOwnerId();
        Player owner = ownerId == null ? null : this.m_9236_().m_46003_(ownerId);
        if (owner == null) return; // pas de propriétaire présent : il attend
        double dist = this.m_20280_(owner);
        // The thresholds are squared: 28 blocks is 784 and 3.5 is 12.25. Past 28 it jumps to the
        // owner, within ±2 on x and z at the owner's height. Between the two it paths toward the
        // owner. Closer than 3.5 it stops.
        if (dist > 28.0 * 28.0) {
            // Téléportation quand il est vraiment décroché.
            this.m_6021_(owner.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 4.0, owner.m_20186_(),
                    owner.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 4.0);
            this.m_21573_().m_26573_();
        } else if (dist > 3.5 * 3.5) {
            // A new path is requested only every 10 ticks, not every tick.
            if (this.f_19797_ % 10 == 0) this.m_21573_().m_5624_(owner, 1.25);
        } else if (this.f_19797_ % 10 == 0) {
            this.m_21573_().m_26573_();
        }
        // Suit les équipements qu'il change en cours de route.
        if (this.f_19797_ % 40 == 0) copierEquipement(owner);
        // Petit saut occasionnel pour la vivacité.
        if (this.m_20096_() && this.f_19796_.m_188503_(160) == 0) this.m_6135_();
    }

    /** Disparition discrète : un nuage de fumée et il s'éclipse. */
    public void pouf() {
        // The effects need a ServerLevel and a clone not yet removed. m_146870_ still runs in
        // every case, so a second call adds no second puff.
        if (this.m_9236_() instanceof ServerLevel server && !this.m_213877_()) {
            server.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 1.0, this.m_20189_(), 12, 0.3, 0.5, 0.3, 0.02);
            server.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_11752_, SoundSource.NEUTRAL, 0.6F, 1.4F);
        }
        this.m_146870_();
    }

    // Pas de nom affiché, pas de dégâts de chute, jamais retiré à distance.
    @Override public boolean m_6052_() { return false; }
    @Override public boolean m_142535_(float fall, float mult, DamageSource source) { return false; }
    @Override public boolean m_6785_(double dist) { return false; }
    @Override protected boolean m_6125_() { return false; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        UUID owner = getOwnerId();
        // The key is written only when an owner is set. The reader checks for it first, so a
        // missing key leaves the owner empty.
        if (owner != null) tag.m_128362_("Owner", owner);
        tag.m_128405_("Vie", vie);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Owner")) this.f_19804_.m_135381_(OWNER, Optional.of(tag.m_128342_("Owner")));
        // A tag without Vie gets the full 3600 ticks rather than vanishing on its first tick.
        vie = tag.m_128441_("Vie") ? tag.m_128451_("Vie") : 3600;
    }
}
