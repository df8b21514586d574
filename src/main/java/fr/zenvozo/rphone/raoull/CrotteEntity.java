package fr.zenvozo.rphone.raoull;

import fr.zenvozo.rphone.net.Net;
import fr.zenvozo.rphone.net.S2CSplash;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Le <b>projectile de la crotte</b>.
 *
 * <p>En vol, c'est un <b>projectile réel</b> : à l'impact, il fait 1 point de dégât à l'entité
 * touchée et plaque une tache sur elle ou sur la face du bloc touché. <b>Posée</b>, c'est un
 * <b>item‑tas</b> : elle reste au sol {@value #DUREE_AU_SOL} ticks, et un joueur peut la ramasser
 * d'un clic.</p>
 */
public class CrotteEntity extends ThrowableItemProjectile {

    /** État : en l'air (projectile classique) / au sol (item-tas ramassable). */
    private static final EntityDataAccessor<Boolean> POSEE =
            SynchedEntityData.defineId(CrotteEntity.class, EntityDataSerializers.BOOLEAN);

    /** 60 s au sol : passé, la crotte disparaît (comme tout item au sol). */
    private static final int DUREE_AU_SOL = 20 * 60;
    /** Taille de la tache plaquée à l'impact. */
    private static final float TAILLE_TACHE = 0.5F;

    public CrotteEntity(EntityType<? extends CrotteEntity> type, Level level) {
        super(type, level);
    }

    /** Tir depuis l'objet, lancé par {@code lanceur}. */
    public CrotteEntity(Level level, LivingEntity lanceur) {
        // The thrower becomes the owner, who is credited for the damage in onHitEntity.
        super(Raoull.CROTTE_ENTITE.get(), lanceur, level);
    }

    /** Une crotte <b>posée</b> d'avance, directement en item‑tas. */
    public static CrotteEntity poser(ServerLevel sl, Vec3 où) {
        CrotteEntity c = new CrotteEntity(Raoull.CROTTE_ENTITE.get(), sl);
        // The small lift keeps the spawn point out of the floor block, and the yaw is random.
        c.moveTo(où.x, où.y + 0.01, où.z, sl.random.nextFloat() * 360.0F, 0);
        c.setNoGravity(true);              // déjà au sol : ne doit pas s'enfoncer dans le plancher
        c.setDeltaMovement(Vec3.ZERO);
        c.entityData.set(POSEE, true);     // AVANT spawn : les clients le voient dès le 1er suivi
        sl.addFreshEntity(c);
        return c;
    }

    /** {@code false} = en vol (projectile), {@code true} = au sol (item-tas). */
    public boolean estPosee() {
        return entityData.get(POSEE);
    }

    @Override
    protected Item getDefaultItem() {
        return Raoull.CROTTE.get();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults to in flight. Only poser and a reload from save set it to true.
        builder.define(POSEE, false);
    }

    @Override
    public void tick() {
        if (!estPosee()) {
            super.tick();        // mécanique de projectile d'origine (gravité, traînée, impact)
            // 30 s en l'air au maximum
            if (!level().isClientSide && tickCount > 20 * 30) discard();
            return;
        }
        // ── au sol : item-tas
        baseTick();              // tick de base, sans la mécanique de projectile
        if (!onGround()) {       // pas encore au sol : elle tombe
            Vec3 v = getDeltaMovement();
            // Manual fall at 0.04 per tick, capped at -0.6, with horizontal speed zeroed. This
            // ignores the no-gravity flag set in poser. From rest it reaches -0.2 after 5 ticks.
            setDeltaMovement(0, Math.max(-0.6, v.y - 0.04), 0);
            move(MoverType.SELF, getDeltaMovement());
        } else {
            setDeltaMovement(Vec3.ZERO);
        }
        if (!level().isClientSide && tickCount > DUREE_AU_SOL) discard();
    }

    @Override
    protected boolean canHitEntity(Entity e) {
        // les crottes ne se touchent pas entre elles
        return !(e instanceof CrotteEntity) && super.canHitEntity(e);
    }

    /** Posée : on peut la viser et la cliquer. */
    @Override
    public boolean isPickable() {
        return estPosee();
    }

    @Override
    public float getPickRadius() {
        // petite marge de visée seulement quand elle est posée
        return estPosee() ? 0.15F : 0.0F;
    }

    @Override
    public InteractionResult interact(Player joueur, InteractionHand main) {
        // Posée : un clic la ramasse, le serveur fait autorité.
        if (!estPosee()) return super.interact(joueur, main);
        // Only the server picks it up. The client still reports success so the hand swings.
        if (!level().isClientSide) ramasser(joueur);
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    /** Entre dans l'inventaire du joueur (ou, plein, tombe à ses pieds) et disparaît du monde. */
    private void ramasser(Player joueur) {
        // discard marks the entity removed at once, so a second click in the same tick cannot give
        // a second item.
        if (isRemoved()) return;
        ItemStack crotte = new ItemStack(Raoull.CROTTE.get());
        if (!joueur.getInventory().add(crotte)) joueur.drop(crotte, false);
        // Petit "pop" discret + collecte animée pour les autres.
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS,
                0.5F, 0.8F + level().random.nextFloat() * 0.3F);
        // Plays the collect animation toward the player; it must run before discard.
        joueur.take(this, 1);
        discard();
    }

    /** Lavée : la crotte disparaît, avec une gerbe d'eau si {@code effets}. */
    public void laver(boolean effets) {
        if (isRemoved()) return;
        if (effets && level() instanceof net.minecraft.server.level.ServerLevel sl) {
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.SPLASH,
                    getX(), getY() + 0.1, getZ(), 10, 0.15, 0.05, 0.15, 0.05);
            sl.playSound(null, getX(), getY(), getZ(), SoundEvents.GENERIC_SPLASH, SoundSource.NEUTRAL, 0.4F, 1.3F);
        }
        discard();
    }

    // ══════════ IMPACTS — le projectile

    @Override
    protected void onHitEntity(EntityHitResult res) {
        super.onHitEntity(res);
        if (level().isClientSide) return;
        Entity cible = res.getEntity();
        // One point of thrown damage. The source carries the owner, which may be null.
        cible.hurt(damageSources().thrown(this, getOwner()), 1.0F);
        // En pleine figure d'un joueur : le client reçoit une éclaboussure à l'écran.
        if (cible instanceof ServerPlayer sp && enPleineFigure(sp, res.getLocation()))
            Net.toPlayer(sp, new S2CSplash(
                    random.nextFloat() * 100.0F,
                    (random.nextFloat() - 0.5F) * 0.24F,
                    random.nextFloat() * 0.14F - 0.02F));
        Vec3 où = res.getLocation();
        net.minecraft.world.phys.AABB boite = cible.getBoundingBox();   // taches collées À L'IMPACT
        // The offset is relative to the target's position, and its height is clamped inside the
        // hitbox. A hit at y 65.3 on a target at y 64 gives 1.3.
        Vec3 décalé = new Vec3(où.x - cible.getX(),
                Mth.clamp(où.y, boite.minY, boite.maxY) - cible.getY(), où.z - cible.getZ());
        TacheEntity.collerSur((net.minecraft.server.level.ServerLevel) level(), cible, décalé, 0, TAILLE_TACHE);
        // eclater discards the projectile, so it cannot hit anything else.
        eclater(où);
    }

    @Override
    protected void onHitBlock(BlockHitResult res) {
        super.onHitBlock(res);
        if (level().isClientSide) return;
        // la tache se pose sur la face touchée, quelle qu'elle soit
        Direction face = res.getDirection();
        Vec3 où = res.getLocation();
        TacheEntity.poserSurFace((net.minecraft.server.level.ServerLevel) level(), où, face, 0, TAILLE_TACHE);
        eclater(où);
    }

    /** Vrai quand le choc est au VISAGE (et que la victime regarde un peu le tireur). */
    private boolean enPleineFigure(Player p, Vec3 où) {
        // For eyes at 65.62, any impact below 65.17 is not the face.
        if (où.y < p.getEyeY() - 0.45) return false;                    // torse/pieds
        // Pitch is forced to 0 and the velocity's y is dropped, so only the horizontal directions
        // are compared.
        Vec3 regard = Vec3.directionFromRotation(0, p.getYRot());       // plan horizontal
        Vec3 venue = getDeltaMovement().multiply(1, 0, 1);
        if (venue.lengthSqr() < 1.0e-4) return true;                    // sans vitesse horizontale : compte comme de face
        // A dot product near 1 means the crotte travels the same way the player looks, so it came
        // from behind. Below 0.3 means more than about 72° from the gaze.
        return venue.normalize().dot(regard) < 0.3;                     // arrive plutôt de face
    }

    /** L'impact sonore/visuel : la crotte éclate en particules, puis disparaît. */
    private void eclater(Vec3 où) {
        // This cast holds because both callers return earlier on the client.
        net.minecraft.server.level.ServerLevel sl = (net.minecraft.server.level.ServerLevel) level();
        sl.playSound(null, où.x, où.y, où.z, SoundEvents.SLIME_BLOCK_FALL,
                SoundSource.PLAYERS, 0.9F, 0.7F);
        sl.sendParticles(new net.minecraft.core.particles.ItemParticleOption( // le débris s'éparpille
                        net.minecraft.core.particles.ParticleTypes.ITEM,
                        new ItemStack(Raoull.CROTTE.get())),
                où.x, où.y, où.z, 14, 0.1, 0.1, 0.1, 0.08);
        discard();
    }

    // ══════════ SAUVEGARDE — l'état posé et l'âge survivent au redémarrage

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(POSEE, tag.getBoolean("Posee"));
        // Restoring the age keeps both lifetimes from restarting after a reload.
        tickCount = tag.getInt("Age");                  // le compte-à-rebours continue où il était
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Posee", estPosee());
        tag.putInt("Age", tickCount);
    }
}
