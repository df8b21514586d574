/*
 * Runs a tamable, GeckoLib-animated dog mob whose server tick works through a queue of spoken
 * orders, while vanilla-style goals handle roaming, following and fetching whenever it is free.
 * ordonner fills the queue. Each tick pops one order, demarrer sets up the shared per-order fields
 * once, and executer calls that action's routine every tick until it returns true, after which
 * terminerOrdre resets the shared state. Poses, aiming, alertness and posture flags live in synced
 * entity data, which the client reads in animCorps to pick looping animations; one-shot animations
 * go through the "actions" controller. Only a few posture flags and the follow target are saved;
 * queued and running orders are not.
 */
package fr.zenvozo.rphone.raoull;

import fr.zenvozo.rphone.raoull.client.RaoullClient;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.FMLEnvironment;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Takes no damage except from damage types tagged to bypass invulnerability. It is never despawned
 * for distance, never takes fall damage and never breeds, so it stays until its owner turns it
 * back into an item.
 */
public class RaoullEntity extends TamableAnimal implements GeoEntity {

    // poses synchronisées serveur -> clients
    public static final int POSE_NORMALE = 0, POSE_CACA = 1, POSE_PIPI = 2, POSE_CREUSE = 3,
            POSE_CALIN = 4, POSE_DANSE = 5, POSE_HURLE = 6, POSE_DODO = 7, POSE_PEUR = 8,
            POSE_BEAU = 9, POSE_MANGE = 10;
    /**
     * Kinds of stream held in the synced JET value. pipi and caca set JET_PIPI or JET_CACA partway
     * through their timeline and reset it to JET_AUCUN before they finish; terminerOrdre also
     * resets it when an order is cut short.
     */
    public static final int JET_AUCUN = 0, JET_PIPI = 1, JET_CACA = 2;

    /**
     * Holds one of the POSE_ constants and is written only through setPose2. animCorps checks it
     * after playing dead, lying down and sitting, so those postures win over any pose.
     */
    private static final EntityDataAccessor<Integer> POSE = SynchedEntityData.defineId(RaoullEntity.class, EntityDataSerializers.INT);
    // oreille dressée : il écoute (décompte en ticks)
    private static final EntityDataAccessor<Integer> ALERTE = SynchedEntityData.defineId(RaoullEntity.class, EntityDataSerializers.INT);
    /**
     * Ticks left of the head-tilt after an order was not understood. perplexe sets it to 40 and
     * tick counts it down by one. While it is above zero he keeps looking at the speaker, but
     * unlike ALERTE it does not make libre false.
     */
    private static final EntityDataAccessor<Integer> PERPLEXE = SynchedEntityData.defineId(RaoullEntity.class, EntityDataSerializers.INT);
    /**
     * Synced so clients can draw the stream; only the JET_ constants are written to it.
     */
    private static final EntityDataAccessor<Integer> JET = SynchedEntityData.defineId(RaoullEntity.class, EntityDataSerializers.INT);
    /**
     * Lying down, set by the COUCHE order and cleared by debout4. It is saved with the entity, and
     * it makes libre false, so passive goals stay off until something stands him up.
     */
    private static final EntityDataAccessor<Boolean> COUCHE = SynchedEntityData.defineId(RaoullEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Playing dead. The MORT order sets it together with a 140-tick countdown in mortTicks; tick
     * clears it once that countdown runs out while no order is running. It is not saved.
     */
    private static final EntityDataAccessor<Boolean> MORT = SynchedEntityData.defineId(RaoullEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Standing on two legs. Weapons, the DEUX_PATTES order and ranged combat set it; debout4
     * clears it and debout4Si keeps it. It is saved and chooses the upright animations in
     * animCorps.
     */
    private static final EntityDataAccessor<Boolean> DEUX_PATTES = SynchedEntityData.defineId(RaoullEntity.class, EntityDataSerializers.BOOLEAN);
    // vrai quand il vise une cible à distance (bras armé tendu) : pilote l'anim "vise"
    private static final EntityDataAccessor<Boolean> VISE = SynchedEntityData.defineId(RaoullEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Per-entity GeckoLib animation state, handed back by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // ---- IA d'ordres ----
    private final Deque<Ordre> file = new ArrayDeque<>();
    /**
     * The order now running, or null. tick takes the next one from file only while this is null,
     * so orders run strictly one after another.
     */
    @Nullable private Ordre ordre;
    /**
     * Sub-step of a multi-stage order (approach, act, bring back). It starts at 0 for each order;
     * stage handlers reset ticks whenever they change phase, so ticks always counts from the start
     * of the current phase.
     */
    private int phase;
    /**
     * Ticks spent in the current order or phase. tick increments it before calling executer, so
     * the first executer call sees 1; timelines such as pipi depend on that.
     */
    private int ticks;
    /**
     * Player who gave the latest orders. It is stored as a UUID and turned back into a player each
     * tick through joueur, so a player who has logged off simply becomes null for the order
     * handlers.
     */
    @Nullable private UUID parleur;
    /**
     * Player SuivreGoal and the roaming goal follow in place of the owner. The SUIS order sets it
     * and RESTE clears it; it is saved, so the choice outlasts a reload.
     */
    @Nullable private UUID suivre;
    /**
     * Set by RESTE and cleared by debout4. While true, libre is false, so he neither roams nor
     * follows; debout4Si keeps it through one-shot tricks.
     */
    private boolean reste;
    /**
     * Ticks left before playing dead ends. It is only decremented while no order runs, so queued
     * orders can extend the act.
     */
    private int mortTicks;

    // état par ordre
    @Nullable private LivingEntity proie;
    /**
     * Friendly target of the current order: who he hugs, kisses, guards, finds, gives to or steals
     * from, and who he hides behind in PEUR.
     */
    @Nullable private LivingEntity ami;
    /**
     * Centre point of the FOU frenzy; each random run target is picked 3 to 7 blocks around it.
     */
    @Nullable private Vec3 centreFou;
    /**
     * Box of the house named by a "maison:" order; when it is null the house order ends on its
     * first executer call.
     */
    @Nullable private AABB maisonBoite;
    /**
     * Tick at which the house trip last made real progress; allerMaison teleports him once more
     * than 240 ticks pass without any.
     */
    private int progresTicks;
    /**
     * Closest distance to the goal seen so far on a house trip; it only improves when he gets more
     * than one block closer.
     */
    private double meilleureDistance;
    /**
     * Lower half of the wooden door he opened, kept so ouvrirPortes can close it after he has
     * walked away from it.
     */
    @Nullable private BlockPos porteOuverte;
    /**
     * Ticks since porteOuverte was opened; the door is not closed before 16.
     */
    private int porteTicks;
    /**
     * Block targeted by CASSE. terminerOrdre uses it to remove the crack overlay if the order is
     * cut off midway.
     */
    @Nullable private BlockPos blocVise;
    /**
     * Where a CHERCHE dig or a house trip is headed; null in chercher sends him straight to
     * digging.
     */
    @Nullable private Vec3 destination;
    /**
     * Item he will "dig up" and bring back in CHERCHE, VOLE and house orders; EMPTY when there is
     * nothing to bring. terminerOrdre leaves it as it is.
     */
    private ItemStack aRapporter = ItemStack.EMPTY;
    /**
     * Current angle in radians of his position around the TOURNE centre, measured with atan2 of z
     * over x.
     */
    private double angleTour;
    /**
     * Radians covered so far in TOURNE; the circle ends at 4π, which is two laps.
     */
    private double tourFait;
    @Nullable private UUID regardeVers; // joueur qu'il fixe
    /**
     * NaN means no forced heading. tenirCap does nothing until PIPI or CACA sets an angle.
     */
    private float cap = Float.NaN; // cap tenu pendant pipi/caca

    // joueurs qu'il écoute, en plus du vrai proprio
    private final java.util.Set<UUID> ecoutants = new java.util.HashSet<>();

    /**
     * Listeners are the owner plus anyone added by an empty-handed right click in mobInteract.
     * That set is not saved, so after a reload only the owner is listened to.
     */
    public boolean peutEcouter(UUID id) { return id.equals(this.getOwnerUUID()) || this.ecoutants.contains(id); }

    /** On lui parle : il lève l'oreille. */
    public void ecouter(ServerPlayer qui) {
        // 100 ticks is five seconds of raised ear. During that time libre is false, so passive
        // goals stop and tick keeps him looking at the player.
        this.entityData.set(ALERTE, 100);
        this.regardeVers = qui.getUUID();
        // Only the roaming or following walk is stopped; a real order in progress keeps its path.
        if (this.ordre == null || this.ordre.action() == Ordre.Action.SUIS) this.getNavigation().stop();
        this.playSound(SoundEvents.WOLF_WHINE, 0.5f, 1.7f);
    }

    /** Pas compris : il penche la tête de côté. */
    public void perplexe(ServerPlayer qui) {
        // Dropping the alert right away lowers the ear, so the head tilt is what the client shows
        // next.
        this.entityData.set(ALERTE, 0);
        this.entityData.set(PERPLEXE, 40);
        this.regardeVers = qui.getUUID();
        this.triggerAnim("actions", "perplexe");
        this.playSound(SoundEvents.WOLF_WHINE, 0.8f, 1.35f);
    }

    /** Remplace ses ordres en cours par ceux du joueur ; aucun ordre = perplexe. */
    public void ordonner(ServerPlayer qui, List<Ordre> ordres) {
        // An empty parse leaves the current queue and the running order untouched; he only shows
        // that he did not understand.
        if (ordres.isEmpty()) {
            perplexe(qui);
            return;
        }
        this.entityData.set(ALERTE, 0);
        // terminerOrdre runs first so the order in progress is abandoned cleanly, with its crack
        // overlay, pose and stream cleared, before the new list replaces the queue.
        terminerOrdre();
        file.clear();
        file.addAll(ordres);
        // The speaker is recorded for the whole list, so every order in it goes back to, follows
        // or looks at this player.
        this.parleur = qui.getUUID();
        this.regardeVers = qui.getUUID();
    }

    public RaoullEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
        // Keeps the world from despawning him; removeWhenFarAway below also returns false.
        this.setPersistenceRequired();
        // Lets ground pathing route through doors. ouvrirPortes additionally opens wooden doors
        // himself during house trips.
        if (this.getNavigation() instanceof GroundPathNavigation nav) nav.setCanOpenDoors(true);
    }

    /**
     * Base stats: 20 health, speed 0.32, 6 attack damage (the bite strength combattre uses) and a
     * 40-block follow range.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return TamableAnimal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.32D)
                .add(Attributes.ATTACK_DAMAGE, 6.0D)
                .add(Attributes.FOLLOW_RANGE, 40.0D);
    }

    /**
     * Every accessor declared above needs a default defined here before any get or set call; the
     * defaults describe a standing, idle dog.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(POSE, POSE_NORMALE);
        builder.define(VISE, false);
        builder.define(ALERTE, 0);
        builder.define(PERPLEXE, 0);
        builder.define(JET, JET_AUCUN);
        builder.define(COUCHE, false);
        builder.define(MORT, false);
        builder.define(DEUX_PATTES, false);
    }

    // ---- lectures côté client (prédicats d'animation) ----
    public int getPose2() { return this.entityData.get(POSE); }
    public boolean vise() { return this.entityData.get(VISE); }
    public int getAlerte() { return this.entityData.get(ALERTE); }
    public int getPerplexe() { return this.entityData.get(PERPLEXE); }
    public int getJet() { return this.entityData.get(JET); }
    public boolean estCouche() { return this.entityData.get(COUCHE); }
    public boolean faitLeMort() { return this.entityData.get(MORT); }
    public boolean surDeuxPattes() { return this.entityData.get(DEUX_PATTES); }

    /**
     * Private so only server-side order code changes the pose; clients read it through getPose2.
     */
    private void setPose2(int p) { this.entityData.set(POSE, p); }

    private void setJet(int j) { this.entityData.set(JET, j); }

    // ---- IA passive ----

    @Override
    protected void registerGoals() {
        // Lower numbers win, and a running goal blocks any lower-priority goal that shares a flag.
        // OccupeGoal at priority 1 therefore shuts out following, roaming and the look goals
        // whenever he is busy, while FloatGoal at 0 still keeps him swimming.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // This goal does nothing itself; holding the MOVE, LOOK and JUMP flags keeps order code in
        // charge of movement and gaze.
        this.goalSelector.addGoal(1, new OccupeGoal());
        this.goalSelector.addGoal(2, new CadeauGoal());
        this.goalSelector.addGoal(3, new SuivreGoal());
        this.goalSelector.addGoal(6, new PromenadeGoal());
        this.goalSelector.addGoal(7, new net.minecraft.world.entity.ai.goal.LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(8, new net.minecraft.world.entity.ai.goal.RandomLookAroundGoal(this));
    }

    /** Bloque mouvement, regard et saut des autres goals tant qu'il n'est pas libre. */
    private class OccupeGoal extends Goal {
        /**
         * All three flags are claimed so that no lower goal can steer, turn the head or jump while
         * an order or posture holds.
         */
        OccupeGoal() { this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.JUMP)); }
        @Override public boolean canUse() { return !libre(); }
        @Override public boolean canContinueToUse() { return !libre(); }
        /**
         * Checking every tick lets the block lift on the very tick he becomes free, so roaming can
         * start without delay.
         */
        @Override public boolean requiresUpdateEveryTick() { return true; }
    }

    /**
     * Free means no running or queued order, not ordered to sit, not lying, not playing dead, not
     * told to stay and not listening. Every passive goal checks this, except CadeauGoal, which
     * uses a looser test.
     */
    private boolean libre() {
        return ordre == null && file.isEmpty() && !this.isOrderedToSit() && !estCouche() && !faitLeMort()
                && !reste && this.getAlerte() <= 0;
    }

    /**
     * Random walk when free. When the owner or follow target is within 16 blocks it aims behind
     * that player; otherwise it picks a nearby random spot.
     */
    private class PromenadeGoal extends Goal {
        PromenadeGoal() { this.setFlags(EnumSet.of(Goal.Flag.MOVE)); }
        @Override public boolean canUse() {
            // A 1-in-160 roll keeps strolls rare; nothing else is computed until it passes.
            if (!libre() || getRandom().nextInt(160) != 0) return false;
            Vec3 v = destinationPromenade();
            if (v == null) return false;
            // Returning the moveTo result means the goal only starts when a path was actually
            // found.
            return getNavigation().moveTo(v.x, v.y, v.z, 0.8);
        }
        /**
         * Any order or posture ends the stroll at once, and stop() drops the path.
         */
        @Override public boolean canContinueToUse() { return libre() && !getNavigation().isDone(); }
        @Override public void stop() { getNavigation().stop(); }
    }

    /** Balade : tout seul il flâne au hasard ; près de son maître il reste derrière lui, un peu de côté. */
    @Nullable private Vec3 destinationPromenade() {
        // 256 is 16 blocks squared: beyond that, or in another dimension, he wanders freely
        // instead.
        Player m = maitreASuivre();
        if (m != null && !m.isSpectator() && m.level() == this.level() && this.distanceToSqr(m) < 256) {
            // The player's yaw plus or minus up to 60 degrees, in radians, so the spot fans out
            // behind the player.
            double a = (m.getYRot() + (getRandom().nextDouble() - 0.5) * 120) * Mth.DEG_TO_RAD;
            double d = 2.5 + getRandom().nextDouble() * 2.5;
            // In Minecraft's yaw convention forward is (-sin, cos), so adding (sin, -cos) goes
            // backwards. Example: player yaw 0 (facing +z), a=0, d=3 gives a point 3 blocks toward
            // -z, straight behind.
            return new Vec3(m.getX() + Math.sin(a) * d, m.getY(), m.getZ() - Math.cos(a) * d);
        }
        // Random reachable spot within 6 blocks horizontally and 3 vertically, or null, in which
        // case canUse gives up.
        return DefaultRandomPos.getPos(this, 6, 3);
    }

    /** Suit son maître ; se téléporte derrière lui s'il est trop loin. */
    private class SuivreGoal extends Goal {
        /**
         * Player being followed; set in canUse and cleared in stop.
         */
        @Nullable private Player cible;
        /**
         * Countdown between path refreshes, so a new path is computed every 10 ticks, not every
         * tick.
         */
        private int recalcul;

        SuivreGoal() { this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }

        @Override public boolean canUse() {
            if (!libre()) return false;
            Player p = maitreASuivre();
            if (p == null || p.isSpectator() || p.level() != level()) return false;
            // It only starts beyond 6 blocks (36 is 6 squared) but keeps going until within 2.5
            // blocks (6.25). That gap stops it from toggling on and off at the edge.
            if (distanceToSqr(p) < 36) return false; // déjà collé
            cible = p;
            return true;
        }

        @Override public boolean canContinueToUse() {
            // Any loss of freedom, a dead player or a dimension change ends the follow
            // immediately.
            return cible != null && libre() && cible.isAlive() && cible.level() == level() && distanceToSqr(cible) > 6.25;
        }

        @Override public void tick() {
            if (cible == null) return;
            getLookControl().setLookAt(cible, 10f, getMaxHeadXRot());
            // Looking happens every tick; the rest waits for the countdown.
            if (--recalcul > 0) return;
            recalcul = 10;
            // Beyond 24 blocks he teleports rather than walks, so he cannot be left far behind.
            if (distanceToSqr(cible) > 24 * 24) {
                // trop loin : il se téléporte juste derrière lui
                Vec3 v = cible.position().add(cible.getLookAngle().multiply(-1.5, 0, -1.5));
                // The target point is 1.5 blocks opposite the player's look direction (x and z
                // flipped, y ignored), set at the player's own height.
                teleportTo(v.x, cible.getY(), v.z);
                getNavigation().stop();
            } else {
                // Faster pace (1.5) beyond 12 blocks, normal 1.15 closer in.
                getNavigation().moveTo(cible, distanceToSqr(cible) > 12 * 12 ? 1.5 : 1.15);
            }
        }

        @Override public void stop() { cible = null; getNavigation().stop(); }
    }

    private class CadeauGoal extends Goal {
        /**
         * Dropped item he is heading for; it is cleared once picked up or when the goal stops.
         */
        @Nullable private net.minecraft.world.entity.item.ItemEntity cible;
        /**
         * duree counts ticks spent chasing the item (capped at 200); attente throttles the search
         * to once per 10 calls.
         */
        private int duree, attente;

        CadeauGoal() { this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }

        @Override public boolean canUse() {
            // Looser than libre: sitting, lying, reste and raised ear do not block the search
            // here. That lets a sitting dog spot a toy and stand up for it.
            boolean dispo = ordre == null && file.isEmpty() && !faitLeMort() && getAlerte() <= 0;
            if (!dispo) return false;
            // recherche toutes les 10 ticks
            if (--attente > 0) return false;
            // A full search runs only after 10 calls with a countdown, to spare entity queries.
            attente = 10;
            net.minecraft.world.entity.item.ItemEntity meilleur = null;
            double d = Double.MAX_VALUE;
            // Searches 10 blocks around horizontally and 4 vertically.
            for (net.minecraft.world.entity.item.ItemEntity ie : level()
                    .getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                            getBoundingBox().inflate(10, 4, 10))) {
                // Items older than 600 ticks (30 seconds) are ignored, so only freshly dropped
                // things draw him.
                if (ie.getAge() > 600 || ie.getItem().isEmpty()) continue;
                // The forbidden set also covers creerObjet, so he can neither pick up nor conjure
                // those items.
                if (INTERDITS.contains(ie.getItem().getItem())) continue; // il ne gobe pas un bloc de commandes
                // lancé par quelqu'un qu'il écoute, ou tombé récemment près du maître
                boolean jete = ie.getOwner() instanceof Player lanceur && peutEcouter(lanceur.getUUID());
                // An item counts if a listener threw it. Otherwise it must have no thrower, be
                // under 200 ticks old and lie within 4.5 blocks of the owner.
                Player maitre = getOwner() instanceof Player p ? p : null;
                if (!jete && !(ie.getOwner() == null && ie.getAge() < 200 && maitre != null
                        && ie.distanceToSqr(maitre) < 4.5 * 4.5)) continue;
                double dd = distanceToSqr(ie);
                // Keeps the nearest accepted item.
                if (dd < d) { d = dd; meilleur = ie; }
            }
            // When a target is found but he is not free (sitting, lying, staying), debout4 stands
            // him up and the goal declines. Ten calls later the search repeats, and by then libre
            // can hold.
            cible = meilleur;
            duree = 0;
            // pas libre : il se relève d'abord, la prise se fera à un prochain essai
            if (cible != null && !libre()) { debout4(); return false; }
            return cible != null;
        }

        @Override public boolean canContinueToUse() {
            // Gives up after 200 ticks of chasing, or when the item vanishes or an order arrives.
            return cible != null && cible.isAlive() && !cible.isRemoved() && libre() && duree < 200;
        }

        @Override public void tick() {
            if (cible == null) return;
            duree++;
            getLookControl().setLookAt(cible, 30f, 30f);
            // 1.7 blocks counts as in reach of the mouth.
            if (distanceToSqr(cible) < 1.7 * 1.7) {
                prendre(cible);
                cible = null;
                return;
            }
            // The path is renewed on the first tick and then every 10 ticks, following an item
            // that is still sliding.
            if (duree % 10 == 1) getNavigation().moveTo(cible, 1.35);
        }

        @Override public void stop() { cible = null; getNavigation().stop(); }
    }

    /** Ramasse un objet au sol : une arme le dresse sur deux pattes, la nourriture se mange,
     *  un jouet est rapporté à qui l'a lancé. */
    private void prendre(net.minecraft.world.entity.item.ItemEntity ie) {
        // With no player thrower, the owner counts as the one to return a toy to.
        UUID lanceur = ie.getOwner() instanceof Player pl ? pl.getUUID() : this.getOwnerUUID();
        // Working on a copy means the ground entity keeps its full stack until setItem or discard
        // below.
        ItemStack tas = ie.getItem().copy();
        // The old item is dropped first so it is not overwritten and lost.
        if (!getMainHandItem().isEmpty()) lacher(null); // lâche ce qu'il tenait
        ItemStack pris = tas.split(1);
        // Exactly one item is taken. Example: a stack of 5 bones leaves 4 on the ground and puts 1
        // in his mouth.
        if (tas.isEmpty()) ie.discard(); else ie.setItem(tas);
        this.setItemSlot(EquipmentSlot.MAINHAND, pris);
        // A drop chance of 0 keeps vanilla equipment drops from duplicating the held item.
        this.setDropChance(EquipmentSlot.MAINHAND, 0f);
        // Checked in this order: a weapon stands him up, food queues a MANGE, a toy queues a
        // delivery back to the thrower. Anything else is simply held.
        if (Armes.arme(Armes.genre(pris))) {
            // arme : il se dresse sur deux pattes
            debout4Si();
            this.entityData.set(DEUX_PATTES, true);
        } else if (pris.has(net.minecraft.core.component.DataComponents.FOOD)) {
            // la nourriture se mange
            file.add(Ordre.simple(Ordre.Action.MANGE));
        } else if (lanceur != null && jouet(pris)) {
            // un jouet est rapporté à qui l'a lancé
            file.add(new Ordre(Ordre.Action.DONNE_A, "", Ordre.Cible.JOUEUR, lanceur, "", null, -1));
            parleur = lanceur;
        }
        this.playSound(SoundEvents.ITEM_PICKUP, 0.8f, 1.0f);
        this.triggerAnim("actions", "content");
    }

    /** Des trucs à lui lancer pour s'amuser. */
    private static boolean jouet(ItemStack s) {
        // Fixed vanilla toys first, then a substring match on the registry path. Example: an id
        // path "tennis_ball" contains "ball" and counts.
        if (s.is(Items.STICK) || s.is(Items.BONE) || s.is(Items.SNOWBALL) || s.is(Items.SLIME_BALL)
                || s.is(Items.BLAZE_ROD) || s.is(Items.MAGMA_CREAM) || s.is(Items.HEART_OF_THE_SEA)) return true;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(s.getItem());
        // With no registry key the path is empty and no substring matches, so the item is not a
        // toy.
        String n = id == null ? "" : id.getPath();
        return n.contains("ball") || n.contains("balle") || n.contains("stick") || n.contains("baton")
                || n.contains("bone") || n.contains("frisbee") || n.contains("toy") || n.contains("jouet");
    }

    @Nullable private Player maitreASuivre() {
        // Returns null on the client, so goals calling it there never move.
        if (this.level().isClientSide) return null;
        UUID id = suivre != null ? suivre : this.getOwnerUUID();
        // Only players in this same level are found; one in another dimension gives null.
        return id == null ? null : this.level().getPlayerByUUID(id);
    }

    /**
     * Looks the player up across the whole server, so callers must still compare levels before
     * pathing to them.
     */
    @Nullable private ServerPlayer joueur(@Nullable UUID id) {
        if (id != null && this.level() instanceof ServerLevel sl) {
            return sl.getServer().getPlayerList().getPlayer(id);
        }
        return null;
    }

    // =====================================================================
    //                         EXÉCUTION DES ORDRES
    // =====================================================================

    private void terminerOrdre() {
        // CASSE draws a crack overlay keyed by this entity's id; progress -1 removes it so an
        // interrupted break leaves no cracks behind.
        if (ordre != null && ordre.action() == Ordre.Action.CASSE && blocVise != null) {
            this.level().destroyBlockProgress(this.getId(), blocVise, -1);
        }
        this.ordre = null;
        this.phase = 0;
        this.ticks = 0;
        this.cap = Float.NaN; // plus de cap forcé une fois l'ordre passé

        // Every per-order field goes back to neutral. Sitting, lying, upright, reste, suivre and
        // aRapporter are left alone so postures outlast the order that set them.
        this.entityData.set(VISE, false);
        this.proie = null;
        this.ami = null;
        this.centreFou = null;
        this.maisonBoite = null;
        this.blocVise = null;
        this.destination = null;
        setPose2(POSE_NORMALE);
        setJet(JET_AUCUN);
        this.setTarget(null);
    }

    @Override
    public void tick() {
        super.tick();
        // Clients only copy the yaw into body and head during pipi and caca so the forced heading
        // does not wobble; all order logic runs on the server.
        if (this.level().isClientSide) {
            int pose = getPose2();
            if (pose == POSE_PIPI || pose == POSE_CACA) { // corps et tête suivent le cap pendant pipi/caca
                this.yBodyRot = this.getYRot();
                this.yHeadRot = this.getYRot();
            }
            return;
        }

        // Both timers count down once per tick; ALERTE reaching 0 makes him free again.
        if (getAlerte() > 0) this.entityData.set(ALERTE, getAlerte() - 1);
        if (getPerplexe() > 0) this.entityData.set(PERPLEXE, getPerplexe() - 1);

        // The countdown is only decremented while no order is running, because the &&
        // short-circuits. Example: after MORT it ends 140 ticks after the order itself finished.
        if (faitLeMort() && ordre == null && --mortTicks <= 0) {
            this.entityData.set(MORT, false);
        }

        // regard : il fixe le joueur qui lui parle
        if (regardeVers != null && (getAlerte() > 0 || getPerplexe() > 0 || ordre == null)) {
            // The speaker is only watched within 32 blocks and in the same level.
            Player p = this.level().getPlayerByUUID(regardeVers);
            if (p != null && p.level() == this.level() && this.distanceToSqr(p) < 32 * 32) {
                this.getLookControl().setLookAt(p, 30f, 30f);
            }
            // The stare target is dropped once the alert, the tilt and any order are all over.
            if (getAlerte() <= 0 && getPerplexe() <= 0 && ordre == null) regardeVers = null;
        }

        // At most one order starts per tick, and only after the previous one was finished by
        // terminerOrdre.
        if (ordre == null && !file.isEmpty()) {
            ordre = file.poll();
            phase = 0;
            ticks = 0;
            demarrer();
        }

        // If demarrer rejected the order (perplexe and return), the handler usually ends on this
        // first executer call because its target field stayed null.
        if (ordre != null) {
            ticks++;
            if (executer()) terminerOrdre();
        }
    }

    private void demarrer() {
        // Resolved once here; executer resolves it again each tick.
        ServerPlayer p = joueur(parleur);
        // ---- ordres visant une maison ----
        if (ordreMaison()) {
            // House orders are checked before the switch so VOLE, CHERCHE and TROUVE aimed at a
            // "maison:" target never reach their plain cases.
            debout4();
            // The part after "maison:" is passed to Maisons.boite; a null box cancels the trip
            // with a head tilt.
            maisonBoite = Maisons.boite(ordre.cibleType().substring("maison:".length()));
            if (maisonBoite == null) { if (p != null) perplexe(p); return; }
            // TROUVE only leads the way and brings nothing. The other house orders bring the named
            // item, or random loot when the name gives nothing valid.
            aRapporter = ordre.action() == Ordre.Action.TROUVE
                    ? ItemStack.EMPTY : creerObjet(ordre.objet(), null);
            if (aRapporter.isEmpty() && ordre.action() != Ordre.Action.TROUVE) aRapporter = butinAuHasard();
            destination = Maisons.sol(level(), maisonBoite);
            // Progress tracking restarts so the teleport fallback waits a full 240 ticks from now.
            meilleureDistance = Double.MAX_VALUE;
            progresTicks = 0;
            aboyer(1f);
            return;
        }
        switch (ordre.action()) {
            // Sitting is set and left in place. The order ends on the next tick through executer's
            // default, and terminerOrdre does not clear it.
            case ASSIS -> {
                debout4();
                this.setOrderedToSit(true);
                this.setInSittingPose(true);
                this.getNavigation().stop();
                aboyer(0.6f);
            }
            case DEBOUT -> {
                // déjà sur ses pattes : il se dresse ; assis, couché ou immobile : il se relève
                if (!this.isOrderedToSit() && !estCouche() && !faitLeMort() && !reste) {
                    this.entityData.set(DEUX_PATTES, true);
                } else debout4();
                aboyer(0.6f);
            }
            case COUCHE -> {
                debout4();
                this.entityData.set(COUCHE, true);
                this.getNavigation().stop();
            }
            // 20 * 7 = 140 ticks of playing dead, counted only after this order and any queued
            // ones are done.
            case MORT -> {
                debout4();
                this.entityData.set(MORT, true);
                this.mortTicks = 20 * 7;
                this.getNavigation().stop();
                this.playSound(SoundEvents.WOLF_WHINE, 0.9f, 1.1f);
            }
            // Unlike debout4, this keeps him still: reste makes libre false and clearing suivre
            // stops any follow.
            case RESTE -> {
                this.setOrderedToSit(false);
                this.setInSittingPose(false);
                this.reste = true;
                this.suivre = null;
                this.getNavigation().stop();
            }
            // SuivreGoal and the roaming goal read suivre through maitreASuivre, so from now on he
            // follows the speaker rather than the owner.
            case SUIS -> {
                debout4();
                this.suivre = parleur;
                aboyer(0.7f);
            }
            // Clears queued orders only. The order itself ends through executer's default, and
            // postures such as sitting or reste remain.
            case STOP -> {
                file.clear();
                this.getNavigation().stop();
                this.setTarget(null);
                this.entityData.set(MORT, false);
            }
            // Explicit upright stance, kept until debout4 or a trick that lowers it.
            case DEUX_PATTES -> {
                debout4();
                this.entityData.set(DEUX_PATTES, true);
                this.playSound(SoundEvents.ARMOR_EQUIP_LEATHER.value(), 0.6f, 1.4f);
            }
            // debout4 already clears DEUX_PATTES, which is the whole effect of this order.
            case QUATRE_PATTES -> {
                debout4();
                aboyer(0.5f);
            }
            // Throws the held item toward the speaker; with no speaker online it just drops in
            // front of him.
            case LACHE -> lacher(p);
            case PRENDS -> {
                // With no valid item name he takes an iron sword. A forbidden or unknown name that
                // yields nothing makes him tilt his head.
                ItemStack s = creerObjet(ordre.objet(), Items.IRON_SWORD);
                if (s.isEmpty()) { if (p != null) perplexe(p); return; }
                lacher(null);
                debout4Si();
                this.setItemSlot(EquipmentSlot.MAINHAND, s);
                if (Armes.arme(Armes.genre(s))) this.entityData.set(DEUX_PATTES, true);
                this.setDropChance(EquipmentSlot.MAINHAND, 0f);
                this.playSound(SoundEvents.ITEM_PICKUP, 0.8f, 1.0f);
                pouf(6);
            }
            case CONTENT -> {
                this.triggerAnim("actions", "content");
                this.playSound(SoundEvents.WOLF_PANT, 0.8f, getVoicePitch());
                coeurs();
            }
            case ABOIE -> {
                debout4Si();
                this.triggerAnim("actions", "aboie");
                aboyer(1f);
            }
            // DEUX_PATTES is cleared so the flip plays on four legs; debout4Si keeps reste.
            case SALTO -> {
                debout4Si();
                this.entityData.set(DEUX_PATTES, false);
                this.triggerAnim("actions", "salto");
                this.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 0.6f, 1.6f);
            }
            case SAUTE -> {
                debout4Si();
                this.entityData.set(DEUX_PATTES, false);
                this.triggerAnim("actions", "saute");
            }
            // Circles the speaker when present in the same level, otherwise circles his own
            // starting point.
            case TOURNE -> {
                debout4();
                LivingEntity c = p != null && p.level() == this.level() ? p : this;
                // Starting angle is his current bearing from the centre, so the circle begins
                // where he already stands.
                angleTour = Math.atan2(getZ() - c.getZ(), getX() - c.getX());
                tourFait = 0;
            }
            // Both stand still; the heading below is then held by tenirCap in pipi and caca.
            case PIPI, CACA -> {
                debout4();
                this.getNavigation().stop();
                // joueur proche : il se campe de profil par rapport à lui, sinon il garde son cap
                cap = p == null || p.level() != level() || distanceToSqr(p) >= 24 * 24
                        ? this.getYRot()
                        : (float) (Mth.atan2(p.getZ() - this.getZ(), p.getX() - this.getX()) * Mth.RAD_TO_DEG);
            }
            // The block comes from the order, or else from what the speaker is looking at.
            case CASSE -> {
                debout4();
                blocVise = ordre.bloc();
                if (blocVise == null && p != null) blocVise = blocRegarde(p);
                BlockState etat = blocVise == null ? null : this.level().getBlockState(blocVise);
                // Rejects air, unbreakable blocks (destroy speed below 0) and blocks more than 40
                // blocks away (compared squared). blocVise is then cleared, so casser ends at
                // once.
                if (etat == null || etat.isAir() || etat.getDestroySpeed(this.level(), blocVise) < 0
                        || blocVise.distSqr(this.blockPosition()) > 40 * 40) {
                    blocVise = null;
                    if (p != null) perplexe(p);
                    return;
                }
            }
            case CHERCHE -> {
                debout4();
                // CHERCHE needs a named item; unlike PRENDS there is no default.
                aRapporter = creerObjet(ordre.objet(), null);
                if (aRapporter.isEmpty()) { if (p != null) perplexe(p); return; }
                // Picks a reachable digging spot 8 to 12 blocks away, on the side away from the
                // speaker.
                destination = trouverCoinDeFouille(p);
                aboyer(0.8f);
            }
            case ATTAQUE -> {
                debout4Si();
                // No valid prey leaves proie null, so attaquer ends on its first call.
                proie = choisirProie(p);
                if (proie == null) { if (p != null) perplexe(p); return; }
                this.setTarget(proie);
                this.playSound(SoundEvents.WOLF_GROWL, 1f, 1.35f);
            }
            // Both approach the speaker in their handlers; here he only stands up.
            case AU_PIED, PATTE -> debout4();
            // The target must be another living entity in his level; anything else clears ami so
            // the handler ends at once.
            case CALIN, BISOU, TROUVE, GARDE -> {
                debout4Si();
                ami = cibleOrdre(p);
                if (ami == null || ami == this || ami.level() != this.level()) {
                    ami = null;
                    if (p != null) perplexe(p);
                    return;
                }
                if (ordre.action() == Ordre.Action.GARDE) {
                    this.playSound(SoundEvents.WOLF_GROWL, 1f, 1.3f);
                    aboyer(0.9f);
                } else if (ordre.action() == Ordre.Action.TROUVE) {
                    this.playSound(SoundEvents.FOX_SNIFF, 0.8f, 1.3f);
                }
            }
            // He must already hold something. A failed check leaves ami null, which donnerA treats
            // as lost.
            case DONNE_A -> {
                ami = cibleOrdre(p);
                if (getMainHandItem().isEmpty() || ami == null || ami == this || ami.level() != this.level()) {
                    ami = null;
                    if (p != null) perplexe(p);
                }
            }
            // The victim is chosen like attack prey, so MOI, JOUEUR, TYPE, aimed or nearest all
            // work.
            case VOLE -> {
                debout4Si();
                ami = choisirProie(p);
                if (ami == null) { if (p != null) perplexe(p); return; }
                this.playSound(SoundEvents.FOX_SNIFF, 0.8f, 1.2f);
            }
            case DANSE -> {
                debout4();
                this.getNavigation().stop();
                setPose2(POSE_DANSE);
            }
            case HURLE -> {
                debout4();
                this.getNavigation().stop();
                setPose2(POSE_HURLE);
            }
            case BEAU -> {
                debout4();
                this.getNavigation().stop();
                setPose2(POSE_BEAU);
            }
            case DODO -> {
                debout4();
                this.getNavigation().stop();
                setPose2(POSE_DODO);
                this.playSound(SoundEvents.WOLF_WHINE, 0.4f, 1.2f);
            }
            // The speaker is who he hides behind; if nobody is online, peur only whines until its
            // time runs out.
            case PEUR -> {
                debout4();
                ami = p; // plaqué dans le dos de celui qui parle
                setPose2(POSE_PEUR);
                this.playSound(SoundEvents.WOLF_WHINE, 0.9f, 1.5f);
            }
            // The frenzy is anchored where he stands now.
            case FOU -> {
                debout4();
                centreFou = this.position();
                aboyer(1f);
            }
            // MANGE only makes sense with food already in his mouth, for example after prendre
            // queued it.
            case MANGE -> {
                if (!getMainHandItem().has(net.minecraft.core.component.DataComponents.FOOD)) { if (p != null) perplexe(p); return; }
                debout4();
                this.getNavigation().stop();
                setPose2(POSE_MANGE);
            }
            default -> { }
        }
    }

    /** @return true quand l'ordre est terminé. */
    private boolean executer() {
        // Resolved every tick, so a speaker who logs off mid-order becomes null and handlers take
        // their fallback.
        ServerPlayer p = joueur(parleur);

        if (ordreMaison()) {
            // A house order with no box ends immediately; otherwise allerMaison drives all its
            // phases.
            return maisonBoite == null || allerMaison(p);
        }

        return switch (ordre.action()) {
            // Plain tricks end on a tick count. Example: CONTENT lasts 24 ticks, about 1.2
            // seconds.
            case CONTENT -> ticks >= 24;
            case ABOIE -> {
                // A second bark at tick 7, then done at 12.
                if (ticks == 7) aboyer(1f);
                yield ticks >= 12;
            }
            case SALTO -> {
                if (ticks == 3) {
                    // At tick 3 he gets an impulse of 0.18 forward along his yaw and 0.62 upward,
                    // which carries the flip animation.
                    Vec3 avant = Vec3.directionFromRotation(0, this.getYRot()).scale(0.18);
                    this.setDeltaMovement(avant.x, 0.62, avant.z);
                    this.hasImpulse = true;
                }
                if (ticks == 16) aboyer(0.8f);
                yield ticks >= 20;
            }
            case SAUTE -> {
                // The jump comes at tick 2, leaving time for the landing before the end at 14.
                if (ticks == 2) this.jumpFromGround();
                yield ticks >= 14;
            }
            case TOURNE -> tourner(p);
            case PIPI -> pipi();
            case CACA -> caca();
            case CASSE -> casser();
            case CHERCHE -> chercher(p);
            case ATTAQUE -> attaquer();
            case AU_PIED -> auPied(p);
            case PATTE -> patte(p);
            case CALIN -> calin();
            case BISOU -> bisou();
            case TROUVE -> trouver(p);
            case GARDE -> garder();
            case DONNE_A -> donnerA(p);
            case VOLE -> voler(p);
            case DANSE -> danser();
            case HURLE -> hurler();
            case BEAU -> beau(p);
            // Sleeps 12000 ticks (10 minutes) unless a new order replaces it.
            case DODO -> ticks > 20 * 60 * 10;
            case PEUR -> peur();
            case FOU -> fou();
            case MANGE -> manger();
            // Any action without a handler, such as ASSIS, STOP or PRENDS, is finished after its
            // demarrer setup.
            default -> true;
        };
    }

    /**
     * Runs two laps of radius 2.6 around the speaker, or around himself when the speaker is gone
     * or elsewhere.
     */
    private boolean tourner(@Nullable ServerPlayer p) {
        LivingEntity c = p == null || p.level() != this.level() ? (LivingEntity) this : p;
        double r = 2.6;
        // 0.11 radians per tick, so two laps (4π) take about 115 ticks; the 220-tick cap ends it
        // if he lags.
        angleTour += 0.11;
        tourFait += 0.11;
        double x = c.getX() + Math.cos(angleTour) * r;
        double z = c.getZ() + Math.sin(angleTour) * r;
        // The path goes to a point on the circle just ahead and is renewed every 3 ticks, which
        // draws the curve.
        if (ticks % 3 == 1) getNavigation().moveTo(x, c.getY(), z, 1.7);
        if (ticks % 25 == 0) aboyer(0.6f);
        return tourFait >= Math.PI * 4 || ticks > 20 * 11;
    }

    /**
     * Timeline: pose at tick 1, stream from 18 to 58, splash sounds at 27, 36, 45 and 54, a puddle
     * at 36, end at 66.
     */
    private boolean pipi() {
        tenirCap();
        if (ticks == 1) setPose2(POSE_PIPI);
        if (ticks == 18) {
            setJet(JET_PIPI);
            this.playSound(SoundEvents.BUCKET_EMPTY, 0.35f, 1.7f); // premier filet au sol
        }
        if (ticks > 18 && ticks < 58 && ticks % 9 == 0) this.playSound(SoundEvents.GENERIC_SPLASH, 0.15f, 1.8f);
        // The puddle goes 0.35 to his left and 0.45 behind, measured from the body yaw by cote.
        if (ticks == 36) poserTache(1, cote(0.35, -0.45)); // flaque, un peu sur le côté
        if (ticks == 58) setJet(JET_AUCUN);
        return ticks >= 66;
    }

    /**
     * Timeline: pose at 1, stream from 20 to 54 with squish sounds at 24, 30, 36, 42 and 48, mark
     * at 32, pose back at 66, end at 74.
     */
    private boolean caca() {
        tenirCap();
        if (ticks == 1) setPose2(POSE_CACA);
        if (ticks == 20) setJet(JET_CACA);
        if (ticks >= 20 && ticks < 54 && ticks % 6 == 0) this.playSound(SoundEvents.SLIME_SQUISH_SMALL, 0.6f, 0.7f + random.nextFloat() * 0.2f);
        // The mark lands 0.7 straight behind him.
        if (ticks == 32) poserTache(0, cote(0.0, -0.7)); // derrière lui
        if (ticks == 54) {
            setJet(JET_AUCUN);
            this.playSound(SoundEvents.HONEY_BLOCK_FALL, 0.8f, 0.6f);
        }
        if (ticks == 66) { // sortie de pose, petit jappement
            setPose2(POSE_NORMALE);
            aboyer(0.6f);
        }
        return ticks >= 74;
    }

    /** Tourne progressivement vers le cap fixé, s'il y en a un. */
    private void tenirCap() {
        // NaN means no forced heading, so outside pipi and caca this returns at once.
        if (Float.isNaN(cap)) return;
        // At most 30 degrees per tick. Example: turning from 0 to 90 degrees takes three ticks.
        float r = Mth.approachDegrees(this.getYRot(), cap, 30);
        this.setYRot(r);
        this.yBodyRot = r;
        this.yHeadRot = r;
    }

    /**
     * Phase 0 walks to within 2 blocks (4 is 2 squared) or gives up after 5 seconds. Phase 1 plays
     * the paw animation and ends 36 ticks later.
     */
    private boolean patte(@Nullable ServerPlayer p) {
        if (phase == 0) {
            if (p == null || p.level() != this.level() || distanceToSqr(p) < 4 || ticks > 20 * 5) {
                getNavigation().stop();
                phase = 1;
                ticks = 0;
                this.triggerAnim("actions", "patte");
                this.playSound(SoundEvents.WOLF_PANT, 0.6f, getVoicePitch());
            } else if (ticks % 8 == 1) getNavigation().moveTo(p, 1.2);
            return false;
        }
        if (p != null) this.getLookControl().setLookAt(p, 30f, 30f); // le regarde en donnant la patte
        return ticks >= 36;
    }

    /**
     * Comes to sit right in front of the speaker, facing him. With nobody to come to, the order
     * ends at once.
     */
    private boolean auPied(@Nullable ServerPlayer p) {
        if (p == null) return true;
        if (phase == 0) {
            // Beyond 40 blocks or in another dimension he does not walk: he teleports in front of
            // the speaker and sits at once.
            if (p.level() != this.level() || distanceToSqr(p) > 40 * 40) { // perdu de vue -> téléport devant lui
                Vec3 devant = devant(p, 1.6);
                pouf(10);
                this.playSound(SoundEvents.FOX_TELEPORT, 0.7f, 1.4f);
                this.setOrderedToSit(true);
                this.setInSittingPose(true);
                ServerLevel sl = (ServerLevel) p.level();
                // Using the speaker's level lets this teleport cross dimensions; yaw + 180 turns
                // him to face the player.
                this.teleportTo(sl, devant.x, devant.y, devant.z, java.util.Set.of(), p.getYRot() + 180, 0f);
                return true; // déjà assis, face à lui
            }
            phase = 1;
        }
        // sa place : juste devant le joueur
        Vec3 place = devant(p, 1.5);
        // The target spot is 1.5 blocks in front of the player, lifted over solid blocks by
        // devant.
        double resteA = this.position().distanceToSqr(place);
        // à portée OU déjà collé depuis un moment : la navigation boude souvent la dernière position exacte
        boolean arrive = resteA < 0.45 * 0.45 || (resteA < 1.6 * 1.6 && ticks > 6 * 20)
                || (distanceToSqr(p) < 2.6 * 2.6 && ticks > 8 * 20);
        // Arrived: stop, then fall through to turn, sit and bark.
        if (arrive) {
            getNavigation().stop();
        } else if (resteA < 2.2 * 2.2) {
            getNavigation().stop();
            getMoveControl().setWantedPosition(place.x, place.y, place.z, 1.0);
            return false;
        } else if (ticks <= 15 * 20) {
            if (ticks % 6 == 1) getNavigation().moveTo(place.x, place.y, place.z, distanceToSqr(p) > 10 * 10 ? 1.6 : 1.25);
            return false;
        } else getNavigation().stop();
        // atan2 gives the bearing to the player and minus 90 converts it to a yaw. Example: player
        // due east (+x) gives 0 then -90, which is the yaw that faces +x.
        float face = (float) (Mth.atan2(p.getZ() - this.getZ(), p.getX() - this.getX()) * Mth.RAD_TO_DEG) - 90f;
        this.setYRot(face);
        this.yBodyRot = face;
        this.yHeadRot = face;
        this.setOrderedToSit(true);
        this.setInSittingPose(true);
        this.getLookControl().setLookAt(p, 30f, 30f);
        aboyer(0.6f);
        return true;
    }

    /**
     * Walks to the block, then spends 36 ticks breaking it with growing cracks, and finally
     * destroys it with drops.
     */
    private boolean casser() {
        if (blocVise == null) return true;
        BlockState etat = this.level().getBlockState(blocVise);
        // If the block disappeared meanwhile, the order ends without breaking anything.
        if (etat.isAir()) return true;
        Vec3 centre = Vec3.atCenterOf(blocVise);
        if (phase == 0) {
            // Starts breaking when within 2.3 blocks of the centre, when pathing stopped after 3
            // seconds, or after 12 seconds anyway.
            if (this.position().distanceToSqr(centre) < 2.3 * 2.3 || ticks > 60 && this.getNavigation().isDone() || ticks > 12 * 20) {
                getNavigation().stop();
                phase = 1;
                ticks = 0;
                setPose2(POSE_CREUSE);
            } else if (ticks % 8 == 1) getNavigation().moveTo(centre.x, centre.y, centre.z, 1.3);
            return false;
        }
        this.getLookControl().setLookAt(centre.x, centre.y, centre.z);
        if (ticks % 5 == 0) {
            // Crack stage is ticks/4 capped at 9; on the ticks that update it, 5, 10 … 35, that
            // gives stages 1 to 8.
            this.level().destroyBlockProgress(this.getId(), blocVise, Math.min(9, ticks / 4));
            this.playSound(etat.getSoundType().getHitSound(), 0.8f, 1.0f);
            ((ServerLevel) this.level()).sendParticles(new net.minecraft.core.particles.BlockParticleOption(
                    ParticleTypes.BLOCK, etat), centre.x, centre.y, centre.z, 6, 0.3, 0.3, 0.3, 0.05);
        }
        if (ticks >= 36) {
            this.level().destroyBlockProgress(this.getId(), blocVise, -1);
            // Destroyed with drops, credited to him as the breaker; the overlay was cleared just
            // before.
            this.level().destroyBlock(blocVise, true, this);
            aboyer(0.8f);
            return true;
        }
        return false;
    }

    /**
     * Three phases: walk to the digging spot, dig for 44 ticks and "find" aRapporter, then bring
     * it to the speaker.
     */
    private boolean chercher(@Nullable ServerPlayer p) {
        // Nothing to bring means nothing to do.
        if (aRapporter.isEmpty()) return true;
        switch (phase) {
            case 0 -> {
                // Digging starts on arrival within 1.5 blocks, when pathing ended after 2 seconds,
                // or after 11 seconds regardless.
                if (destination == null || this.position().distanceToSqr(destination) < 1.5 * 1.5 || ticks > 40 && this.getNavigation().isDone() || ticks > 11 * 20) {
                    getNavigation().stop();
                    phase = 1;
                    ticks = 0;
                    setPose2(POSE_CREUSE);
                } else if (ticks % 10 == 1) getNavigation().moveTo(destination.x, destination.y, destination.z, 1.45);
                return false;
            }
            case 1 -> {
                // Particles and sound use the block under his feet; over air they fall back to
                // dirt and gravel.
                BlockState sol = this.level().getBlockState(this.blockPosition().below());
                if (ticks % 4 == 0) {
                    Vec3 nez = this.position().add(Vec3.directionFromRotation(0, this.getYRot()).scale(0.6));
                    ((ServerLevel) this.level()).sendParticles(new net.minecraft.core.particles.BlockParticleOption(
                            ParticleTypes.BLOCK, sol.isAir() ? net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState() : sol),
                            nez.x, this.getY() + 0.1, nez.z, 8, 0.25, 0.15, 0.25, 0.15);
                    this.playSound(sol.isAir() ? SoundEvents.GRAVEL_HIT : sol.getSoundType().getHitSound(), 0.9f, 1.0f);
                }
                // 36 + 8 = 44 ticks of digging before the item appears.
                if (ticks >= 36 + 8) {
                    setPose2(POSE_NORMALE);
                    lacher(null); // lâche ce qu'il tenait
                    // A copy is held so aRapporter still holds the item until the handover.
                    this.setItemSlot(EquipmentSlot.MAINHAND, aRapporter.copy());
                    this.setDropChance(EquipmentSlot.MAINHAND, 0f);
                    this.playSound(SoundEvents.ITEM_PICKUP, 0.9f, 1.2f);
                    aboyer(0.8f);
                    phase = 2;
                    ticks = 0;
                }
                return false;
            }
            case 2 -> {
                // With the speaker gone or elsewhere, the find is dropped on the spot.
                if (p == null || p.level() != this.level()) {
                    lacher(null); // personne à qui rapporter : il pose la trouvaille
                    return true;
                }
                // Handed over within 2.2 blocks, or after 20 seconds from wherever he is.
                if (this.distanceToSqr(p) < 2.2 * 2.2 || ticks > 20 * 20) {
                    getNavigation().stop();
                    getLookControl().setLookAt(p, 30f, 30f);
                    donner(p);
                    this.triggerAnim("actions", "content");
                    coeurs();
                    aRapporter = ItemStack.EMPTY;
                    return true;
                }
                // Lost beyond 30 blocks, he teleports 3 blocks in front of the speaker.
                if (this.distanceToSqr(p) > 30 * 30) { // perdu -> téléport devant le joueur
                    Vec3 v = devant(p, 3.0);
                    this.teleportTo(v.x, v.y, v.z);
                }
                if (ticks % 8 == 1) getNavigation().moveTo(p, 1.45);
                return false;
            }
            default -> { return true; }
        }
    }

    private boolean attaquer() {
        // Ends when the prey dies, leaves his level or after 20 seconds.
        if (proie == null || !proie.isAlive() || proie.level() != this.level() || ticks > 20 * 20) {
            this.setTarget(null);
            return true;
        }
        // A creative or spectator player is only harassed for 10 seconds.
        if (proie instanceof Player pl && (pl.isCreative() || pl.isSpectator()) && ticks > 10 * 20) return true;
        combattre();
        return false;
    }

    /** Combat sur la durée : au corps à corps, ou à distance selon l'arme tenue. */
    private void combattre() {
        this.getLookControl().setLookAt(proie, 30f, 30f);
        Armes.Genre genre = Armes.genre(this.getMainHandItem());
        // Bows, crossbows, tridents and the other ranged kinds go to the ranged routine;
        // everything else fights in melee.
        if (Armes.aDistance(genre)) {
            attaquerDeLoin(genre);
            return;
        }
        // Weapon reach only applies when he is upright and holding something: 2.3 blocks, against
        // 1.7 for a bite.
        boolean arme = surDeuxPattes() && !this.getMainHandItem().isEmpty();
        double portee = arme ? 2.3 : 1.7;
        double d = this.distanceToSqr(proie);
        if (d > portee * portee) {
            // Out of reach: the path is renewed every 5 ticks at a charge.
            if (ticks % 5 == 1) getNavigation().moveTo(proie, 1.55);
            return;
        }
        getNavigation().stop();
        // One blow every 10 ticks at the ATTACK_DAMAGE attribute, 6 unless changed.
        if (ticks % 10 == 0) {
            this.triggerAnim("actions", arme ? "frappe" : "attaque");
            mordre(proie, (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE));
            this.playSound(arme ? SoundEvents.PLAYER_ATTACK_STRONG : SoundEvents.WOLF_GROWL, 0.9f, arme ? 1.0f : 1.5f);
        }
    }

    /** Attaque à distance : garde ses distances, vise et tire à la cadence de l'arme. */
    private boolean attaquerDeLoin(Armes.Genre g) {
        // Holding a ranged weapon always brings him upright first.
        if (!surDeuxPattes()) this.entityData.set(DEUX_PATTES, true); // il brandit l'arme, il se lève
        // Real distance in blocks, unlike the squared values used elsewhere.
        double d = Math.sqrt(this.distanceToSqr(proie));
        boolean vu = this.hasLineOfSight(proie);
        // trop loin ou hors de vue : il se rapproche
        if (d > 14 || !vu) {
            // Not aiming while he closes in, so the client drops the aiming animation.
            this.entityData.set(VISE, false);
            if (ticks % 5 == 1) getNavigation().moveTo(proie, 1.3);
            return false;
        }
        // Under 4 blocks he backs off 3 blocks directly away from the prey, once per 10 ticks.
        // Between 4 and 14 blocks he stands still and shoots.
        if (d < 4 && ticks % 10 == 1) {
            Vec3 fuite = this.position().subtract(proie.position()).normalize().scale(3).add(this.position());
            getNavigation().moveTo(fuite.x, fuite.y, fuite.z, 1.2);
        } else if (d >= 4) getNavigation().stop();
        // se tourne vers la cible
        double dx = proie.getX() - this.getX(), dz = proie.getZ() - this.getZ();
        // Minus 90 turns the atan2 bearing into a facing yaw; he turns at most 25 degrees per
        // tick.
        float lacet = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90f;
        this.setYRot(Mth.approachDegrees(this.getYRot(), lacet, 25));
        this.yBodyRot = this.getYRot();
        this.yHeadRot = this.getYRot();
        this.getLookControl().setLookAt(proie, 30f, 30f);
        this.entityData.set(VISE, true); // bras armé tendu, le temps de viser
        // Ticks between shots per kind; any other kind fires every 9.
        int cadence = switch (g) { case ARC -> 26; case ARBALETE -> 32; case TRIDENT -> 40; case LASER -> 14; default -> 9; };
        // The first 12 ticks never fire. Example: with a bow (26) shots fall at 26, 52, 78; with
        // the default 9 the first shot is at 18.
        if (ticks > 12 && ticks % cadence == 0) tirer(g);
        return false;
    }

    /** Tire selon l'arme : flèche, trident, ou tir à impact instantané (balle ou laser). */
    private void tirer(Armes.Genre g) {
        // Only the server spawns shots, and only with a living prey field.
        if (!(this.level() instanceof ServerLevel sl) || proie == null) return;
        this.triggerAnim("actions", "tir");
        Vec3 cible = proie.getEyePosition().add(0, -0.25, 0); // en visant le torse, sinon ça passe au-dessus
        // point de départ : devant lui, un peu décalé sur le côté
        float corps = this.yBodyRot * Mth.DEG_TO_RAD;
        // Forward is (-sin, cos) of the body yaw and right is (-cos, -sin). Example: facing +z,
        // right points to -x.
        Vec3 devant = new Vec3(-Mth.sin(corps), 0, Mth.cos(corps));
        Vec3 droite = new Vec3(-Mth.cos(corps), 0, -Mth.sin(corps));
        // Muzzle: 0.95 up, 0.55 forward and 0.15 to the right of his feet.
        Vec3 bouche = this.position().add(0, 0.95, 0).add(devant.scale(0.55)).add(droite.scale(0.15));
        Vec3 dir = cible.subtract(bouche);
        switch (g) {
            case ARC, ARBALETE -> {
                // The held weapon copy is passed as the arrow's firing weapon.
                Arrow fleche = new Arrow(sl, this, new ItemStack(Items.ARROW), this.getMainHandItem().copy());
                fleche.setPos(bouche.x, bouche.y, bouche.z);
                double h = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
                // Aim is raised by 0.12 × horizontal distance to offset drop. Example: a target 10
                // blocks away adds 1.2 to dy. Speed is 2 for a bow, 3 for a crossbow.
                fleche.shoot(dir.x, dir.y + h * 0.12, dir.z, g == Armes.Genre.ARC ? 2f : 3f, 1.5f);
                fleche.setBaseDamage(g == Armes.Genre.ARC ? 2.5 : 3.0);
                fleche.pickup = AbstractArrow.Pickup.DISALLOWED; // ses propres flèches ne se ramassent pas
                sl.addFreshEntity(fleche);
                this.playSound(g == Armes.Genre.ARC ? SoundEvents.ARROW_SHOOT : SoundEvents.CROSSBOW_SHOOT, 1f, 1f);
            }
            case TRIDENT -> {
                // The thrown trident carries a copy of the held item; the one in his hand is not
                // used up.
                net.minecraft.world.entity.projectile.ThrownTrident t =
                        new net.minecraft.world.entity.projectile.ThrownTrident(sl, this, this.getMainHandItem().copy());
                t.setPos(bouche.x, bouche.y, bouche.z);
                double h = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
                // Trident lift is 0.1 × horizontal distance, at speed 2.4.
                t.shoot(dir.x, dir.y + h * 0.1, dir.z, 2.4f, 1f);
                t.pickup = AbstractArrow.Pickup.DISALLOWED;
                sl.addFreshEntity(t);
                this.playSound(SoundEvents.TRIDENT_THROW.value(), 1f, 1f);
            }
            // Every other ranged kind is an instant hit drawn with particles.
            default -> balle(sl, bouche, cible, g == Armes.Genre.LASER);
        }
    }

    /** Tir à impact instantané : tracé de particules, impact, détonation. */
    private void balle(ServerLevel sl, Vec3 bouche, Vec3 cible, boolean laser) {
        // petit écart aléatoire
        Vec3 visee = cible.add((random.nextDouble() - 0.5) * 0.3, (random.nextDouble() - 0.5) * 0.3, (random.nextDouble() - 0.5) * 0.3);
        // Only block colliders are traced, fluids are ignored, and he is the excluded entity; the
        // shot stops at the first block.
        BlockHitResult mur = sl.clip(new ClipContext(bouche, visee, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        // A hit means no block was in the way. Damage then goes straight to proie, and the trace
        // ends at the aimed point.
        boolean touche = mur.getType() == HitResult.Type.MISS;
        Vec3 fin = touche ? visee : mur.getLocation();
        // pointillé le long du tir (continu pour le laser)
        Vec3 pas = fin.subtract(bouche);
        // About three particle steps per block, never fewer than 2. Example: a 5-block shot gives
        // 15 steps, 16 points, of which the non-laser trace draws the 8 even ones.
        int n = Math.max(2, (int) (pas.length() * 3));
        for (int i = 0; i <= n; i++) {
            Vec3 p = bouche.add(pas.scale(i / (double) n));
            if (laser) sl.sendParticles(new net.minecraft.core.particles.DustParticleOptions(
                            new org.joml.Vector3f(0.35f, 1f, 0.45f), 0.9f), p.x, p.y, p.z, 1, 0, 0, 0, 0);
            else if (i % 2 == 0) sl.sendParticles(ParticleTypes.CRIT, p.x, p.y, p.z, 1, 0, 0, 0, 0);
        }
        // départ aux couleurs du tir
        sl.sendParticles(laser ? ParticleTypes.END_ROD : ParticleTypes.SMALL_FLAME,
                bouche.x, bouche.y, bouche.z, 4, 0.05, 0.05, 0.05, 0.02);
        sl.sendParticles(ParticleTypes.SMOKE, bouche.x, bouche.y, bouche.z, 3, 0.05, 0.05, 0.05, 0.01);
        // impact
        sl.sendParticles(laser ? ParticleTypes.ELECTRIC_SPARK : ParticleTypes.CRIT,
                fin.x, fin.y, fin.z, 8, 0.1, 0.1, 0.1, 0.2);
        if (laser) {
            this.playSound(SoundEvents.BEACON_POWER_SELECT, 0.9f, 2f);
        } else {
            this.playSound(net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE.value(), 0.35f, 1.9f);
            this.playSound(SoundEvents.FIREWORK_ROCKET_BLAST, 0.9f, 1.6f);
        }
        // 7 damage for a laser, 6 for a bullet, through mordre.
        if (touche && proie != null) mordre(proie, laser ? 7f : 6f);
    }

    /** @return true quand il est assez près de QUI. */
    private boolean rejoindre(LivingEntity qui, double pres, double vitesse) {
        // In range: stop and report arrival; callers pass the distance and speed.
        if (this.distanceToSqr(qui) < pres * pres) {
            getNavigation().stop();
            return true;
        }
        // Otherwise the path is renewed every 8 ticks, based on the shared ticks counter.
        if (ticks % 8 == 1) getNavigation().moveTo(qui, vitesse);
        return false;
    }

    /**
     * Turns toward the entity by at most 20 degrees per tick and syncs body and head, while the
     * look control turns the eyes.
     */
    private void faceA(Entity e) {
        float lacet = (float) (Mth.atan2(e.getZ() - this.getZ(), e.getX() - this.getX()) * Mth.RAD_TO_DEG) - 90f;
        this.setYRot(Mth.approachDegrees(this.getYRot(), lacet, 20));
        this.yBodyRot = this.getYRot();
        this.yHeadRot = this.getYRot();
        this.getLookControl().setLookAt(e, 30f, 30f);
    }

    private boolean perdu(@Nullable LivingEntity e) {
        // Null, dead or in another level all count as lost; every friendly handler checks this
        // first.
        return e == null || !e.isAlive() || e.level() != this.level();
    }

    /**
     * Phase 0 joins the friend (1.3 blocks, or gives up after 12 seconds). Phase 1 hugs for 72
     * ticks.
     */
    private boolean calin() {
        if (perdu(ami)) return true;
        if (phase == 0) {
            if (rejoindre(ami, 1.3, 1.3) || ticks > 20 * 12) {
                phase = 1;
                ticks = 0;
                setPose2(POSE_CALIN);
                this.playSound(SoundEvents.WOLF_WHINE, 0.7f, 1.6f);
            }
            return false;
        }
        faceA(ami);
        // Hearts and panting every 12 ticks.
        if (ticks % 12 == 0) {
            coeurs();
            this.playSound(SoundEvents.WOLF_PANT, 0.6f, getVoicePitch());
        }
        if (ticks == 20) ami.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 0, false, false, true));
        if (ticks >= 72) {
            setPose2(POSE_NORMALE);
            this.triggerAnim("actions", "content");
            return true;
        }
        return false;
    }

    /**
     * Same approach as calin, then three kisses at ticks 6, 11 and 15 and an end at 22.
     */
    private boolean bisou() {
        if (perdu(ami)) return true;
        if (phase == 0) {
            if (rejoindre(ami, 1.3, 1.35) || ticks > 20 * 12) {
                phase = 1;
                ticks = 0;
                this.triggerAnim("actions", "bisou");
            }
            return false;
        }
        faceA(ami); // trois bisous
        if (ticks == 6 || ticks == 11 || ticks == 15) {
            this.playSound(SoundEvents.HONEY_DRINK, 0.6f, 1.8f + random.nextFloat() * 0.2f);
            if (this.level() instanceof ServerLevel sl) sl.sendParticles(ParticleTypes.HEART,
                    ami.getX(), ami.getEyeY(), ami.getZ(), 1, 0.25, 0.15, 0.25, 0.0);
        }
        if (ticks >= 22) {
            coeurs();
            return true;
        }
        return false;
    }

    // mélodie jouée en dansant (hauteurs de note)
    private static final float[] AIR = {0.749f, 0.943f, 1.122f, 0.943f, 1f, 1.189f, 1.335f, 1.189f, 1f, 0.89f, 0.749f, 0.89f};

    /**
     * Plays the 12-note tune, one note per 6 ticks; 144 ticks is the tune twice.
     */
    private boolean danser() {
        if (ticks % 6 == 0) { // une note toutes les 6 ticks
            // Index of the current note. Example: tick 18 gives (18/6) % 12 = 3, pitch 0.943.
            int n = (ticks / 6) % AIR.length;
            this.playSound(net.minecraft.sounds.SoundEvents.NOTE_BLOCK_BELL.value(), 0.6f, AIR[n]);
            // With a count of 0, sendParticles spawns one particle and uses the offsets as its
            // motion; for note particles the first offset sets the colour, here n/24, so each note
            // gets its own hue.
            if (this.level() instanceof ServerLevel sl) sl.sendParticles(ParticleTypes.NOTE,
                    this.getX(), this.getY() + 1.5, this.getZ(), 0, n / 24.0, 0, 0, 1);
        }
        // Every 48 ticks, if on the ground, he hops and turns half around.
        if (ticks % 48 == 47 && this.onGround()) {
            this.jumpFromGround();
            this.setYRot(this.getYRot() + 180);
            this.yBodyRot = this.getYRot();
        }
        if (ticks >= 144) {
            aboyer(0.8f);
            this.triggerAnim("actions", "content");
            return true;
        }
        return false;
    }

    private boolean hurler() {
        // One howl at tick 6, with notes at 6, 20, 34 and 48, then done at 70.
        if (ticks == 6) this.playSound(SoundEvents.WOLF_HOWL, 1.6f, 1.35f);
        if (ticks % 14 == 6 && ticks < 60 && this.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.NOTE, this.getX(), this.getY() + 1.4, this.getZ(), 0, random.nextDouble(), 0, 0, 1);
        }
        return ticks >= 70;
    }

    /** Reste près de celui qu'il garde et grogne ; une menace qui l'attaque ou rôde autour y passe. */
    private boolean garder() {
        // Guards for up to 2 minutes, or until the guarded one is lost.
        LivingEntity qui = ami;
        if (perdu(qui) || ticks > 20 * 120) {
            proie = null;
            this.setTarget(null);
            this.entityData.set(VISE, false);
            aboyer(0.7f);
            return true;
        }
        // A threat that dies or is more than 24 blocks from the guarded is dropped.
        if (proie != null && (perdu(proie) || proie.distanceToSqr(qui) > 24 * 24)) {
            proie = null;
            this.setTarget(null);
            this.entityData.set(VISE, false);
        }
        // New threats are looked for every 10 ticks, only while he has none.
        if (proie == null && ticks % 10 == 0) {
            proie = menace(qui);
            if (proie != null) {
                this.setTarget(proie);
                this.playSound(SoundEvents.WOLF_GROWL, 1f, 1.3f);
            }
        }
        if (proie != null) {
            combattre();
            return false;
        }
        double d = this.distanceToSqr(qui);
        // Beyond 30 blocks he teleports 1.5 blocks behind the guarded; between 3 and 30 blocks he
        // walks, faster beyond 10.
        if (d > 30 * 30) { // reparti trop loin : il le rejoint d'un bond
            Vec3 v = qui.position().add(qui.getLookAngle().multiply(-1.5, 0, -1.5));
            this.teleportTo(v.x, qui.getY(), v.z);
            getNavigation().stop();
        } else if (d > 3 * 3) {
            if (ticks % 8 == 1) getNavigation().moveTo(qui, d > 10 * 10 ? 1.5 : 1.2);
        } else getNavigation().stop();
        // Low growl: at most once every 90 ticks, on a coin flip.
        if (ticks % 90 == 45 && random.nextBoolean()) this.playSound(SoundEvents.WOLF_GROWL, 0.5f, 1.4f);
        return false;
    }

    @Nullable
    private LivingEntity menace(LivingEntity qui) {
        // The guarded one's attacker comes first if it struck within the last 200 ticks, is not
        // him or another of his kind, and is still present.
        LivingEntity a = qui.getLastHurtByMob();
        if (a != null && a != this && !(a instanceof RaoullEntity) && !perdu(a)
                && qui.tickCount - qui.getLastHurtByMobTimestamp() < 200) return a;
        // sinon le monstre visible le plus proche
        return level().getEntitiesOfClass(net.minecraft.world.entity.Mob.class, qui.getBoundingBox().inflate(12, 6, 12),
                        m -> m instanceof net.minecraft.world.entity.monster.Enemy && m.isAlive()
                                && !(m instanceof RaoullEntity) && hasLineOfSight(m))
                .stream().min(java.util.Comparator.comparingDouble(m -> m.distanceToSqr(qui))).orElse(null);
    }

    /** Vole un objet à sa cible, puis le rapporte à celui qui a donné l'ordre. */
    private boolean voler(@Nullable ServerPlayer p) {
        // Phase 0 reaches the victim and takes the item; phase 3 digs it up instead; phase 1
        // brings it to the speaker.
        if (phase == 0) {
            if (perdu(ami)) return true;
            if (rejoindre(ami, 1.7, 1.6)) {
                // objet précis demandé : il le prend chez la cible
                ItemStack voulu = creerObjet(ordre.objet(), null);
                // A named item is taken from the victim's hands or inventory; with no name,
                // whatever the victim holds in the main hand is taken.
                if (!voulu.isEmpty()) {
                    // Takes a single item out of the victim's stack.
                    ItemStack pris = arracher(ami, voulu.getItem());
                    if (pris.isEmpty()) {
                        // If the victim has none, he digs the item up on the spot for 40 ticks
                        // instead.
                        aRapporter = voulu; // la cible ne l'a pas : il le déterre
                        setPose2(POSE_CREUSE);
                        phase = 3;
                        ticks = 0;
                        return false;
                    }
                    lacher(null); // lâche ce qu'il tenait
                    this.setItemSlot(EquipmentSlot.MAINHAND, pris);
                    this.setDropChance(EquipmentSlot.MAINHAND, 0f);
                    this.triggerAnim("actions", "attaque");
                    this.playSound(SoundEvents.ITEM_PICKUP, 1f, 1.3f);
                    // The victim gets a translated action-bar notice.
                    if (ami instanceof ServerPlayer victime) victime.displayClientMessage(Component.translatable("rphone.raoull.vol"), true);
                    phase = 1;
                    ticks = 0;
                    return false;
                }
                // sinon il prend ce que la cible a en main, sauf l'objet Raoull
                ItemStack vol = ami.getMainHandItem();
                // The Raoull item itself is never stolen; he barks and gives up.
                if (vol.isEmpty() || vol.is(Raoull.OBJET.get())) {
                    this.triggerAnim("actions", "aboie");
                    aboyer(1f);
                    return true;
                }
                lacher(null);
                // The victim's hand is emptied and he keeps a copy, so the whole held stack moves
                // to him.
                ami.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                this.setItemSlot(EquipmentSlot.MAINHAND, vol.copy());
                this.setDropChance(EquipmentSlot.MAINHAND, 0f);
                this.triggerAnim("actions", "attaque");
                this.playSound(SoundEvents.ITEM_PICKUP, 1f, 1.3f);
                if (ami instanceof ServerPlayer victime) victime.displayClientMessage(Component.translatable("rphone.raoull.vol"), true);
                phase = 1;
                ticks = 0;
            } else if (ticks > 20 * 20) return true;
            return false;
        }
        if (phase == 3) { // il creuse et déterre l'objet voulu
            if (ticks % 4 == 0 && this.level() instanceof ServerLevel sl) {
                BlockState sol = this.level().getBlockState(this.blockPosition().below());
                Vec3 nez = this.position().add(Vec3.directionFromRotation(0, this.getYRot()).scale(0.6));
                sl.sendParticles(new net.minecraft.core.particles.BlockParticleOption(
                        ParticleTypes.BLOCK, sol.isAir() ? net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState() : sol),
                        nez.x, this.getY() + 0.1, nez.z, 8, 0.25, 0.15, 0.25, 0.15);
                this.playSound(sol.isAir() ? SoundEvents.GRAVEL_HIT : sol.getSoundType().getHitSound(), 0.9f, 1.0f);
            }
            // 36 + 4 = 40 ticks of digging.
            if (ticks >= 36 + 4) {
                setPose2(POSE_NORMALE);
                lacher(null);
                this.setItemSlot(EquipmentSlot.MAINHAND, aRapporter.copy());
                this.setDropChance(EquipmentSlot.MAINHAND, 0f);
                aRapporter = ItemStack.EMPTY;
                this.playSound(SoundEvents.ITEM_PICKUP, 0.9f, 1.2f);
                aboyer(0.8f);
                phase = 1;
                ticks = 0;
            }
            return false;
        }
        // Return leg: with no speaker online in this level the item stays in his mouth.
        if (p == null || p.level() != this.level()) return true;
        // Handed over within 2.2 blocks or after 20 seconds.
        if (this.distanceToSqr(p) < 2.2 * 2.2 || ticks > 20 * 20) {
            getNavigation().stop();
            getLookControl().setLookAt(p, 30f, 30f);
            donner(p);
            this.triggerAnim("actions", "content");
            coeurs();
            return true;
        }
        if (ticks % 8 == 1) getNavigation().moveTo(p, 1.7);
        return false;
    }

    private boolean donnerA(@Nullable ServerPlayer p) {
        // Phase 0 carries the item to ami (up to 60 seconds); phase 1 walks back to the speaker.
        if (phase == 0) {
            if (perdu(ami) || getMainHandItem().isEmpty()) return true;
            if (rejoindre(ami, 1.8, 1.6) || ticks > 20 * 60) {
                faceA(ami);
                donner(ami);
                this.triggerAnim("actions", "content");
                aboyer(0.8f);
                coeurs();
                // If there is no speaker, or the speaker is the recipient, the order ends right
                // after the handover.
                if (p == null || p == ami || p.level() != this.level()) return true;
                phase = 1;
                ticks = 0;
                return false;
            }
            // il aboie pour appeler le destinataire
            if (ticks % 40 == 20 && this.distanceToSqr(ami) < 12 * 12) aboyer(0.9f);
            // Barks every 40 ticks when the recipient is within 12 blocks.
            return false;
        }
        // puis il revient vers celui qui a donné l'ordre
        if (p == null || p.level() != this.level()) return true;
        // Back within 2.5 blocks, or after 45 seconds.
        if (this.distanceToSqr(p) < 2.5 * 2.5 || ticks > 20 * 45) {
            getNavigation().stop();
            getLookControl().setLookAt(p, 30f, 30f);
            triggerAnim("actions", "content");
            return true;
        }
        if (ticks % 8 == 1) getNavigation().moveTo(p, 1.7);
        return false;
    }

    /**
     * A player receives the stack through a real pickup; any other entity gets it thrown at its
     * feet by lacher.
     */
    private void donner(LivingEntity qui) {
        ItemStack s = this.getMainHandItem();
        if (s.isEmpty()) return;
        if (qui instanceof Player pl) {
            // l'objet est posé devant sa gueule et aussitôt remis au joueur
            Component nom = s.getHoverName().copy();
            // The name was taken first because the pickup below can use up the stack object.
            this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
            Vec3 bouche = this.position().add(Vec3.directionFromRotation(0, this.getYRot()).scale(0.7)).add(0, 0.45, 0);
            net.minecraft.world.entity.item.ItemEntity ie = new net.minecraft.world.entity.item.ItemEntity(
                    this.level(), bouche.x, bouche.y, bouche.z, s);
            // With no pickup delay and an immediate playerTouch, the item normally lands in the
            // player's inventory this same tick.
            ie.setThrower(this);
            ie.setNoPickUpDelay(); // ramassable tout de suite
            this.level().addFreshEntity(ie);
            // Uses the normal pickup path, so a full inventory leaves the item on the ground.
            ie.playerTouch(pl); // le joueur le ramasse aussitôt
            if (pl instanceof ServerPlayer sp) sp.displayClientMessage(Component.translatable("rphone.raoull.cadeau",
                    nom), true);
        } else lacher(qui);
    }

    /**
     * Leads to ami, barks three times and sits.
     */
    private boolean trouver(@Nullable ServerPlayer p) {
        if (perdu(ami)) return true;
        if (phase == 0) {
            // Arrival within 2.6 blocks, or after 60 seconds.
            if (this.distanceToSqr(ami) < 2.6 * 2.6 || ticks > 20 * 60) {
                getNavigation().stop();
                phase = 1;
                ticks = 0;
            } else {
                // celui qui parle est resté loin : il l'attend en aboyant
                if (p != null && p != ami && p.level() == this.level()
                        && distanceToSqr(p) > 20 * 20 && distanceToSqr(ami) > 8 * 8) {
                    // When the speaker is over 20 blocks away and ami still over 8, he stops and
                    // waits, barking every 30 ticks.
                    getNavigation().stop();
                    getLookControl().setLookAt(p, 30f, 30f);
                    if (ticks % 30 == 0) aboyer(1f);
                } else {
                    if (ticks % 8 == 1) getNavigation().moveTo(ami, 1.5);
                    if (ticks % 40 == 20) this.playSound(SoundEvents.FOX_SNIFF, 0.6f, 1.3f);
                }
            }
            return false;
        }
        getLookControl().setLookAt(ami, 30f, 30f); // se campe devant
        // Three barks at ticks 2, 12 and 22, sitting at 30 and done at 34.
        if (ticks == 2 || ticks == 12 || ticks == 22) {
            this.triggerAnim("actions", "aboie");
            aboyer(1f);
        }
        if (ticks == 30) {
            this.setOrderedToSit(true);
            this.setInSittingPose(true);
        }
        return ticks >= 34;
    }

    /**
     * Runs for 140 ticks to random points 3 to 7 blocks around the centre, at speed 2.1.
     */
    private boolean fou() {
        if (centreFou == null) centreFou = this.position();
        // A new point every 14 ticks or whenever the last path ends.
        if (ticks % 14 == 1 || this.getNavigation().isDone()) {
            double a = random.nextDouble() * Math.PI * 2;
            double d = 3 + random.nextDouble() * 4;
            this.getNavigation().moveTo(centreFou.x + Math.cos(a) * d, centreFou.y, centreFou.z + Math.sin(a) * d, 2.1);
        }
        // Random hops, about one chance in 25 per tick on the ground.
        if (this.onGround() && random.nextInt(25) == 0) this.jumpFromGround();
        if (ticks % 20 == 0 && random.nextBoolean()) aboyer(0.8f);
        if (ticks % 4 == 0 && this.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.POOF, this.getX(), this.getY() + 0.1, this.getZ(), 1, 0.1, 0, 0.1, 0.01);
        }
        if (ticks >= 20 * 7) {
            getNavigation().stop();
            this.playSound(SoundEvents.WOLF_PANT, 0.9f, getVoicePitch());
            this.triggerAnim("actions", "content");
            return true;
        }
        return false;
    }

    /** Se cache dans le dos du joueur, en le suivant quand il bouge. */
    private boolean peur() {
        LivingEntity m = ami;
        if (!perdu(m)) {
            // The hiding spot is 1.2 blocks behind the player's facing.
            Vec3 dos = m.position().add(Vec3.directionFromRotation(0, m.getYRot()).scale(-1.2));
            // Within 0.7 blocks he stops and turns to match the player's facing.
            if (this.position().distanceToSqr(dos) > 0.7 * 0.7) {
                if (ticks % 6 == 1) getNavigation().moveTo(dos.x, dos.y, dos.z, 1.6);
            } else {
                getNavigation().stop();
                this.setYRot(Mth.approachDegrees(this.getYRot(), m.getYRot(), 20));
                this.yBodyRot = this.getYRot();
            }
        }
        // Whines every 16 ticks and ends after 120 ticks, whether or not anyone was there.
        if (ticks % 16 == 0) this.playSound(SoundEvents.WOLF_WHINE, 0.6f, 1.6f);
        return ticks >= 20 * 6;
    }

    /** Fait le beau en regardant le joueur. */
    private boolean beau(@Nullable ServerPlayer p) {
        // Only faces the speaker when present in this level; it lasts 80 ticks either way.
        if (p != null && p.level() == this.level()) faceA(p);
        if (ticks % 20 == 5) this.playSound(SoundEvents.WOLF_WHINE, 0.6f, 1.7f);
        if (ticks >= 20 * 4) {
            coeurs();
            return true;
        }
        return false;
    }

    /** Il croque ce qu'il a en main ; s'il ne tient rien de mangeable, l'ordre s'arrête. */
    private boolean manger() {
        ItemStack s = getMainHandItem();
        // If the food is gone or swapped, the order ends without eating.
        if (s.isEmpty() || !s.has(net.minecraft.core.component.DataComponents.FOOD)) return true;
        if (ticks % 4 == 0 && this.level() instanceof ServerLevel sl) {
            Vec3 bouche = this.position().add(Vec3.directionFromRotation(0, this.getYRot()).scale(0.7)).add(0, 0.25, 0);
            sl.sendParticles(new net.minecraft.core.particles.ItemParticleOption(
                            ParticleTypes.ITEM, s), bouche.x, bouche.y, bouche.z, 4, 0.1, 0.05, 0.1, 0.05);
            this.playSound(SoundEvents.GENERIC_EAT, 0.6f, 1.2f + random.nextFloat() * 0.3f);
        }
        // 44 ticks of chewing. The whole held stack is removed, not just one item, and he heals 4
        // health.
        if (ticks >= 22 * 2) {
            this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
            this.playSound(SoundEvents.PLAYER_BURP, 0.7f, 1.5f);
            this.heal(4);
            coeurs();
            this.triggerAnim("actions", "content");
            return true;
        }
        return false;
    }

    /** Arrache à la cible un exemplaire de l'objet voulu (mains puis inventaire) ; vide si elle n'en a pas. */
    private static ItemStack arracher(LivingEntity qui, net.minecraft.world.item.Item quoi) {
        // Main hand, then off hand, then every inventory slot of a player.
        for (InteractionHand main : InteractionHand.values()) {
            ItemStack s = qui.getItemInHand(main);
            // split(1) shrinks the victim's own stack in place and returns the single item.
            if (s.is(quoi)) return s.split(1);
        }
        if (qui instanceof Player pl) {
            net.minecraft.world.entity.player.Inventory inv = pl.getInventory();
            for (int i = 0; i < inv.getContainerSize(); i++) {
                ItemStack s = inv.getItem(i);
                if (s.is(quoi)) {
                    ItemStack un = s.split(1);
                    // Marks the inventory changed after editing a slot stack in place.
                    inv.setChanged();
                    return un;
                }
            }
        }
        return ItemStack.EMPTY;
    }

    /** Ouvre une porte en bois proche sur son chemin, et la referme une fois qu'il s'en est éloigné. */
    private void ouvrirPortes(Vec3 vers) {
        // A door he opened is closed once 16 ticks have passed and he is over 2.5 blocks from it.
        if (porteOuverte != null) {
            porteTicks++;
            BlockState st = this.level().getBlockState(porteOuverte);
            boolean ouverte = st.getBlock() instanceof DoorBlock && st.getValue(DoorBlock.OPEN);
            if (porteTicks > 15 && this.distanceToSqr(Vec3.atCenterOf(porteOuverte)) > 2.5 * 2.5) {
                if (ouverte) ((DoorBlock) st.getBlock()).setOpen(this, this.level(), st, porteOuverte, false);
                porteOuverte = null;
            } else if (ouverte) return;
            else porteOuverte = null;
        }
        double moi = this.position().distanceToSqr(vers);
        BlockPos ici = this.blockPosition();
        // Scans a 5 × 3 × 5 box around him.
        for (BlockPos q : BlockPos.betweenClosed(ici.offset(-2, -1, -2), ici.offset(2, 1, 2))) {
            BlockState st = this.level().getBlockState(q);
            // Only closed, lower halves of wooden doors are opened.
            if (!(st.getBlock() instanceof DoorBlock porte) || !DoorBlock.isWoodenDoor(st)
                    || st.getValue(DoorBlock.OPEN) || st.getValue(DoorBlock.HALF) != DoubleBlockHalf.LOWER) continue;
            // A door must lie within 2 blocks, and its squared distance to the goal must stay
            // below his own plus 1, so doors behind him are ignored.
            Vec3 c = Vec3.atBottomCenterOf(q);
            // porte toute proche, et pas dans le sens opposé à son but
            if (c.distanceToSqr(this.position()) > 2 * 2 || c.distanceToSqr(vers) >= moi + 1) continue;
            // immutable is needed because betweenClosed reuses one mutable position.
            BlockPos pos = q.immutable();
            getLookControl().setLookAt(Vec3.atCenterOf(pos));
            porte.setOpen(this, this.level(), st, pos, true);
            this.triggerAnim("actions", "porte");
            porteOuverte = pos;
            porteTicks = 0;
            // He pauses while the door swings; the next path refresh starts him again.
            getNavigation().stop(); // il s'arrête le temps de l'ouvrir
            return;
        }
    }

    private boolean ordreMaison() {
        // Only VOLE, CHERCHE and TROUVE take a house target.
        return ordre != null && ordre.cibleType() != null && ordre.cibleType().startsWith("maison:")
                && (ordre.action() == Ordre.Action.VOLE || ordre.action() == Ordre.Action.CHERCHE
                || ordre.action() == Ordre.Action.TROUVE);
    }

    /** Un objet au hasard quand aucun objet valable n'est demandé. */
    private ItemStack butinAuHasard() {
        // Eight fixed items with equal odds.
        net.minecraft.world.item.Item[] choix = {Items.DIAMOND, Items.GOLD_INGOT, Items.EMERALD, Items.COOKIE,
                Items.CAKE, Items.BONE, Items.APPLE, Items.BOOK};
        return new ItemStack(choix[random.nextInt(choix.length)]);
    }

    /** Va à la maison (portes, téléport de secours), y creuse ou aboie, puis rapporte l'objet
     *  à celui qui l'a envoyé. */
    private boolean allerMaison(@Nullable ServerPlayer p) {
        // Phase 0 goes to the house, phase 1 digs (or barks for TROUVE), phase 2 brings the find
        // to the speaker.
        switch (phase) {
            case 0 -> {
                ouvrirPortes(destination);
                double d = this.position().distanceTo(destination);
                // Inside the box shrunk by 1.5 horizontally, arriving within 3.5 blocks is enough.
                boolean dedans = maisonBoite.deflate(1.5, 0, 1.5).contains(this.position());
                if (d < 1.5 || dedans && d < 3.5) {
                    getNavigation().stop();
                    phase = 1; ticks = 0;
                    if (ordre.action() != Ordre.Action.TROUVE) setPose2(POSE_CREUSE);
                    return false;
                }
                // pas de progrès depuis un moment : téléport à destination
                if (d < meilleureDistance - 1) { meilleureDistance = d; progresTicks = ticks; }
                // If the best distance has not improved by over a block for 240 ticks, he
                // teleports to the destination. Example: with a best of 20, reaching 19.5 does not
                // reset the clock; 18.9 does.
                if (ticks - progresTicks > 12 * 20) {
                    pouf(10);
                    this.playSound(SoundEvents.FOX_TELEPORT, 0.7f, 1.4f);
                    this.teleportTo(destination.x, destination.y, destination.z);
                    getNavigation().stop();
                    progresTicks = ticks;
                    return false;
                }
                if (ticks % 10 == 1) getNavigation().moveTo(destination.x, destination.y, destination.z, 1.6);
                if (ticks % 40 == 20) this.playSound(SoundEvents.FOX_SNIFF, 0.6f, 1.3f);
                return false;
            }
            case 1 -> {
                // TROUVE ends at the house like trouver does: three barks, then he sits.
                if (ordre.action() == Ordre.Action.TROUVE) {
                    if (ticks == 2 || ticks == 12 || ticks == 22) {
                        this.triggerAnim("actions", "aboie");
                        aboyer(1f);
                    }
                    if (ticks == 30) {
                        this.setOrderedToSit(true);
                        this.setInSittingPose(true);
                    }
                    return ticks >= 34;
                }
                if (ticks % 4 == 0 && this.level() instanceof ServerLevel sl) {
                    BlockState sol = this.level().getBlockState(this.blockPosition().below());
                    Vec3 nez = this.position().add(Vec3.directionFromRotation(0, this.getYRot()).scale(0.6));
                    sl.sendParticles(new net.minecraft.core.particles.BlockParticleOption(
                            ParticleTypes.BLOCK, sol.isAir() ? net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState() : sol),
                            nez.x, this.getY() + 0.1, nez.z, 8, 0.25, 0.15, 0.25, 0.15);
                    this.playSound(sol.isAir() ? SoundEvents.GRAVEL_HIT : sol.getSoundType().getHitSound(), 0.9f, 1.0f);
                }
                // 50 ticks of digging.
                if (ticks >= 50) {
                    setPose2(POSE_NORMALE);
                    lacher(null);
                    this.setItemSlot(EquipmentSlot.MAINHAND, aRapporter.copy());
                    this.setDropChance(EquipmentSlot.MAINHAND, 0f);
                    aRapporter = ItemStack.EMPTY;
                    this.playSound(SoundEvents.ITEM_PICKUP, 0.9f, 1.2f);
                    aboyer(0.9f);
                    phase = 2;
                    ticks = 0;
                    // Progress tracking restarts for the return leg.
                    meilleureDistance = Double.MAX_VALUE; progresTicks = 0;
                }
                return false;
            }
            case 2 -> {
                if (p == null || p.level() != this.level()) return true;
                ouvrirPortes(p.position());
                double d = Math.sqrt(this.distanceToSqr(p));
                // Handed over within 2.2 blocks or after 2 minutes.
                if (d < 2.2 || ticks > 20 * 120) {
                    getNavigation().stop();
                    getLookControl().setLookAt(p, 30f, 30f);
                    donner(p);
                    this.triggerAnim("actions", "content");
                    coeurs();
                    return true;
                }
                if (d < meilleureDistance - 1) { meilleureDistance = d; progresTicks = ticks; }
                // Stuck for 240 ticks, he teleports 2.5 blocks in front of the player.
                if (ticks - progresTicks > 12 * 20) {
                    Vec3 v = devant(p, 2.5);
                    pouf(10);
                    this.teleportTo(v.x, v.y, v.z);
                    getNavigation().stop();
                    progresTicks = ticks;
                    meilleureDistance = 2.5;
                    return false;
                }
                if (ticks % 10 == 1) getNavigation().moveTo(p, 1.7);
                return false;
            }
            default -> { return true; }
        }
    }

    @Nullable
    private LivingEntity cibleOrdre(@Nullable ServerPlayer p) {
        // A named player comes by UUID; aimed, type and nearest targets use choisirProie; MOI and
        // AUCUNE mean the speaker.
        Ordre.Cible c = ordre.cible();
        if (c == Ordre.Cible.JOUEUR) return joueur(ordre.cibleJoueur());
        if (c == Ordre.Cible.VISE || c == Ordre.Cible.TYPE || c == Ordre.Cible.PROCHE) return choisirProie(p);
        // AUCUNE / MOI
        return p;
    }

    /**
     * Custom damage type used only against invulnerable players.
     */
    private static final ResourceKey<DamageType> MORSURE = ResourceKey.create(Registries.DAMAGE_TYPE,
            ResourceLocation.fromNamespaceAndPath("rphone", "morsure"));

    /** Mord (ou frappe) la cible ; un joueur invulnérable reçoit des dégâts de type morsure. */
    private void mordre(LivingEntity cible, float degats) {
        DamageSource source;
        // Invulnerable players are hit with the custom morsure type; if it cannot be resolved, the
        // normal mob attack is used.
        if (cible instanceof Player pl && pl.getAbilities().invulnerable) {
            try {
                source = new DamageSource(this.level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                        .getHolderOrThrow(MORSURE), this);
            } catch (Exception e) {
                source = this.damageSources().mobAttack(this);
            }
        } else {
            source = this.damageSources().mobAttack(this);
        }
        // Knockback, enchantment post-attack effects and last-hurt bookkeeping only follow damage
        // that landed.
        if (cible.hurt(source, degats)) {
            cible.knockback(0.45, this.getX() - cible.getX(), this.getZ() - cible.getZ());
            if (this.level() instanceof ServerLevel sl) EnchantmentHelper.doPostAttackEffects(sl, cible, source);
            this.setLastHurtMob(cible);
        }
    }

    /** Le remet debout sur ses quatre pattes, libre de bouger. */
    private void debout4() {
        // Stands him fully up: no sitting, lying, playing dead, two legs or reste.
        this.setOrderedToSit(false);
        this.setInSittingPose(false);
        this.entityData.set(COUCHE, false);
        this.entityData.set(MORT, false);
        this.entityData.set(DEUX_PATTES, false);
        this.reste = false;
    }

    /** Comme debout4, mais garde « reste » et la posture sur deux pattes. */
    private void debout4Si() {
        // Saves reste and the upright flag, runs debout4, then restores both, so tricks do not
        // cancel "stay" or standing on two legs.
        boolean r = reste;
        boolean d = surDeuxPattes();
        debout4();
        this.reste = r;
        this.entityData.set(DEUX_PATTES, d);
    }

    /** Cible par type (ou par nom approché), visée, sinon la plus proche à portée. */
    @Nullable
    private LivingEntity choisirProie(@Nullable ServerPlayer p) {
        // Target kinds are tried in order; only VISE with no valid entity returns null without
        // searching.
        Ordre.Cible c = ordre.cible();
        // Searches 24 blocks around him.
        AABB zone = this.getBoundingBox().inflate(24);
        java.util.function.Predicate<LivingEntity> ok =
                e -> e != this && e.isAlive() && !(e instanceof RaoullEntity)
                        && !(e instanceof net.minecraft.world.entity.decoration.ArmorStand)
                        && !e.isSpectator();
        // MOI and JOUEUR bypass the range and the ok filter.
        if (c == Ordre.Cible.MOI) return p;
        if (c == Ordre.Cible.JOUEUR) return joueur(ordre.cibleJoueur());
        if (c == Ordre.Cible.TYPE && !ordre.cibleType().isEmpty()) {
            // un identifiant mal noté ne trouve personne ; un type inconnu ne compte que par son chemin
            ResourceLocation rl = ResourceLocation.tryParse(ordre.cibleType());
            // An id that does not parse finds no one.
            if (rl == null) return null;
            net.minecraft.world.entity.EntityType<?> t = BuiltInRegistries.ENTITY_TYPE.getOptional(rl).orElse(null);
            LivingEntity trouve = t == null ? null : level().getEntitiesOfClass(LivingEntity.class, zone,
                            e -> ok.test(e) && e.getType() == t).stream()
                    .min(java.util.Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
            if (trouve != null) return trouve;
            // aucun de ce type exact : on compare le seul chemin de l'identifiant
            String chemin = rl.getPath();
            // With no entity of the exact registered type, only the id path is compared. Example:
            // "mymod:zombie" would still match a vanilla zombie.
            return level().getEntitiesOfClass(LivingEntity.class, zone,
                            e -> ok.test(e) && chemin.equals(net.minecraft.world.entity.EntityType
                                    .getKey(e.getType()).getPath())).stream()
                    .min(java.util.Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
        }
        if (c == Ordre.Cible.VISE || c == Ordre.Cible.AUCUNE) {
            // A negative aimed id means none; a valid aimed entity must pass ok, not be the
            // speaker and be within 48 blocks.
            Entity e = ordre.entiteVisee() >= 0 ? level().getEntity(ordre.entiteVisee()) : null;
            if (e instanceof LivingEntity le && ok.test(le) && le != p && le.distanceToSqr(this) < 48 * 48) return le;
            // VISE stops here; AUCUNE, PROCHE and TYPE with an empty name go on to the nearest
            // target.
            if (c == Ordre.Cible.VISE) return null;
        }
        // repli : le joueur le plus proche (ni le maître, ni celui qui parle), sinon n'importe quelle créature
        UUID maitre = this.getOwnerUUID();
        // The owner and the speaker are never picked as the nearest target.
        java.util.function.Predicate<LivingEntity> pasLesSiens =
                e -> ok.test(e) && e != p
                        && (maitre == null || !maitre.equals(e.getUUID()));
        // Players come first; other creatures are considered only when no eligible player is in
        // range.
        LivingEntity joueurProche = level().getEntitiesOfClass(Player.class, zone, pasLesSiens).stream()
                .min(java.util.Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
        if (joueurProche != null) return joueurProche;
        return level().getEntitiesOfClass(LivingEntity.class, zone, pasLesSiens).stream()
                .min(java.util.Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
    }

    /** Objets qu'il ne ramasse ni ne crée jamais. */
    private static final Set<net.minecraft.world.item.Item> INTERDITS = Set.of(
            Items.COMMAND_BLOCK, Items.CHAIN_COMMAND_BLOCK, Items.REPEATING_COMMAND_BLOCK,
            Items.COMMAND_BLOCK_MINECART, Items.STRUCTURE_BLOCK, Items.STRUCTURE_VOID,
            Items.JIGSAW, Items.BARRIER, Items.LIGHT, Items.DEBUG_STICK);

    /** Crée l'objet nommé ; rien de valable -> {@code parDefaut}. Jamais un objet interdit. */
    private static ItemStack creerObjet(String id, @Nullable net.minecraft.world.item.Item parDefaut) {
        // Parses the id; anything that does not resolve gives null or AIR, which the next lines
        // treat alike.
        net.minecraft.world.item.Item item = null;
        if (id != null && !id.isEmpty()) {
            ResourceLocation rl = ResourceLocation.tryParse(id);
            if (rl != null) item = BuiltInRegistries.ITEM.get(rl);
        }
        // The fallback is used only when nothing valid was named.
        if ((item == null || item == Items.AIR) && parDefaut != null) item = parDefaut;
        // The forbidden check runs after the fallback, so no path yields those items.
        if (item == null || item == Items.AIR || INTERDITS.contains(item)) return ItemStack.EMPTY;
        return new ItemStack(item);
    }

    /** Lâche l'objet tenu, un peu lancé vers {@code vers} s'il est donné. */
    private void lacher(@Nullable Entity vers) {
        // Empty-handed: nothing happens.
        ItemStack s = this.getMainHandItem();
        if (s.isEmpty()) return;
        this.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        // The item appears 0.7 blocks ahead of him and 0.45 up.
        Vec3 bouche = this.position().add(Vec3.directionFromRotation(0, this.getYRot()).scale(0.7)).add(0, 0.45, 0);
        net.minecraft.world.entity.item.ItemEntity ie = new net.minecraft.world.entity.item.ItemEntity(
                this.level(), bouche.x, bouche.y, bouche.z, s);
        if (vers != null) {
            // A toward-target toss: 0.18 horizontal speed and 0.2 upward.
            Vec3 v = vers.position().subtract(bouche).normalize().scale(0.18);
            ie.setDeltaMovement(v.x, 0.2, v.z);
        }
        // A 10-tick pickup delay for everyone.
        ie.setPickUpDelay(10);
        ie.setThrower(this);
        this.level().addFreshEntity(ie);
    }

    // ---- interactions ----

    @Override
    public InteractionResult mobInteract(Player joueur, InteractionHand main) {
        // Branches in order: open the order screen, give him an item, vanilla handling for other
        // items, owner petting, then toggling a listener.
        ItemStack enMain = joueur.getItemInHand(main);
        // Only listeners open the order screen, by sneaking or holding the Raoull item.
        if ((joueur.isShiftKeyDown() || enMain.is(Raoull.OBJET.get())) && peutEcouter(joueur.getUUID())) {
            // accroupi ou objet en main : ouvre l'écran des ordres
            if (level().isClientSide) {
                // The client call is guarded by the physical side, so a dedicated server never
                // invokes the client class.
                if (FMLEnvironment.dist.isClient()) RaoullClient.ouvrirOrdres();
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.CONSUME;
        }
        if (!enMain.isEmpty() && !enMain.is(Raoull.OBJET.get()) && peutEcouter(joueur.getUUID())) {
            // un joueur qu'il écoute lui donne un objet
            if (level().isClientSide) return InteractionResult.SUCCESS;
            // Passing the giver makes lacher throw the old item toward them.
            if (!getMainHandItem().isEmpty()) lacher(joueur instanceof ServerPlayer sp ? sp : null); // pose la précédente, zéro perte
            // In creative, a one-item copy is given and the player's stack is untouched.
            ItemStack donne = joueur.getAbilities().instabuild ? enMain.copyWithCount(1) : enMain.split(1);
            this.setItemSlot(EquipmentSlot.MAINHAND, donne);
            this.setDropChance(EquipmentSlot.MAINHAND, 0f);
            if (Armes.arme(Armes.genre(donne))) {
                debout4Si();
                this.entityData.set(DEUX_PATTES, true); // arme remise : il se dresse
            }
            this.playSound(SoundEvents.ITEM_PICKUP, 0.8f, 1.0f);
            this.triggerAnim("actions", "content");
            return InteractionResult.CONSUME;
        }
        // Non-listeners holding something fall through to vanilla behaviour.
        if (!enMain.isEmpty()) return super.mobInteract(joueur, main);
        // The owner's empty-hand click only pets him.
        if (joueur.getUUID().equals(this.getOwnerUUID())) {
            // caresse du maître
            if (level().isClientSide) return InteractionResult.SUCCESS;
            triggerAnim("actions", "content");
            coeurs();
            playSound(SoundEvents.WOLF_PANT, 0.8f, getVoicePitch());
            return InteractionResult.CONSUME;
        }
        // Any other empty-handed player toggles the client microphone state on their side.
        if (level().isClientSide) {
            if (FMLEnvironment.dist.isClient()) RaoullClient.basculerMicro(this);
            return InteractionResult.SUCCESS;
        }
        // On the server the same click toggles whether he listens to that player.
        if (ecoutants.remove(joueur.getUUID())) {
            // il ne l'écoute plus
            playSound(SoundEvents.WOLF_WHINE, 0.5f, 1.4f);
        } else {
            // il l'écoute désormais
            ecoutants.add(joueur.getUUID());
            // The new listener also becomes who he looks at.
            regardeVers = joueur.getUUID();
            triggerAnim("actions", "content");
            playSound(SoundEvents.WOLF_PANT, 0.8f, getVoicePitch());
        }
        return InteractionResult.CONSUME;
    }

    /**
     * Turns him back into the item: drops what he held, adds one Raoull item only if the inventory
     * has none, then removes the entity.
     */
    private void reprendre(Player joueur) {
        lacher(null);
        pouf(8);
        playSound(SoundEvents.WOLF_WHINE, 0.6f, 1.6f);
        if (!joueur.getInventory().contains(new ItemStack(Raoull.OBJET.get()))) {
            joueur.getInventory().add(new ItemStack(Raoull.OBJET.get()));
        }
        this.discard();
    }

    /**
     * Returning true cancels the hit; only the owner while sneaking triggers the recall.
     */
    @Override
    public boolean skipAttackInteraction(Entity attaquant) {
        // frappé par son maître accroupi : il redevient l'objet dans l'inventaire
        if (attaquant instanceof Player j && j.isShiftKeyDown() && j.getUUID().equals(getOwnerUUID())) {
            // The client only skips the attack; the server does the recall.
            if (!level().isClientSide) reprendre(j);
            return true;
        }
        return super.skipAttackInteraction(attaquant);
    }

    /**
     * Blocks every damage type except those tagged as bypassing invulnerability.
     */
    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // invulnérable, sauf aux dégâts qui ignorent l'invulnérabilité
        return !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public boolean causeFallDamage(float distance, float mult, DamageSource source) {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    /**
     * Never food, so vanilla feeding and breeding by item never trigger.
     */
    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    /**
     * No offspring, even if breeding were started.
     */
    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) {
        return null;
    }

    // ---- sauvegarde ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Only lying, upright, reste and suivre are saved; play-dead, timers, listeners and the
        // order queue start fresh after a load.
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Couche", estCouche());
        tag.putBoolean("DeuxPattes", surDeuxPattes());
        tag.putBoolean("Reste", reste);
        if (suivre != null) tag.putUUID("Suivre", suivre);
        // les files et ordres en cours ne sont pas persistés
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Reads with the tag's defaults, so a tag without these keys loads a standing, free dog.
        this.entityData.set(COUCHE, tag.getBoolean("Couche"));
        this.entityData.set(DEUX_PATTES, tag.getBoolean("DeuxPattes"));
        this.reste = tag.getBoolean("Reste");
        this.suivre = tag.hasUUID("Suivre") ? tag.getUUID("Suivre") : null;
    }

    /**
     * Tames him for this player and names him Raoull.
     */
    public void adopter(Player maitre) {
        this.setTame(true, true);
        this.setOwnerUUID(maitre.getUUID());
        this.setCustomName(Component.literal("Raoull"));
    }

    // ---- sons ----

    @Override
    protected SoundEvent getAmbientSound() {
        // Silent while playing dead. Otherwise a pant one time in three, a bark one in six, and
        // silence the other half.
        if (faitLeMort()) return null;
        return random.nextInt(3) == 0 ? SoundEvents.WOLF_PANT : (random.nextInt(4) == 0 ? SoundEvents.WOLF_AMBIENT : null);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.WOLF_HURT;
    }

    private void aboyer(float volume) {
        // All barks use the same high pitch plus a little randomness.
        this.playSound(SoundEvents.WOLF_AMBIENT, volume, getVoicePitch());
    }

    /** Petits aboiements en voix aiguë : pitch haut + un peu d'aléa. */
    public float getVoicePitch() {
        // Pitch between 1.375 and 1.525.
        return 1.45f + (random.nextFloat() - 0.5f) * 0.15f;
    }

    // ---- effets ----

    private void coeurs() {
        // Four heart particles about 0.9 above his feet, server only.
        if (this.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.HEART, this.getX(), this.getY() + 0.9, this.getZ(), 4, 0.35, 0.2, 0.35, 0.0);
        }
    }

    // ---- navigation ----

    /** Point à {@code d} devant le joueur, remonté au-dessus des blocs solides (4 au plus). */
    private static Vec3 devant(Player p, double d) {
        // Forward direction from the player's yaw only, ignoring pitch.
        Vec3 dir = Vec3.directionFromRotation(0, p.getYRot());
        Vec3 v = p.position().add(dir.scale(d));
        net.minecraft.core.BlockPos b = net.minecraft.core.BlockPos.containing(v);
        Level l = p.level();
        // Climbs up to four blocks while the spot collides. Example: a spot inside a 2-high wall
        // is raised 2 blocks. The returned y is the block's y, not the player's.
        for (int i = 0; i < 4 && !l.getBlockState(b).getCollisionShape(l, b).isEmpty(); i++) b = b.above();
        return new Vec3(v.x, b.getY(), v.z);
    }

    /** Le bloc que le joueur regarde (24 blocs, sans les liquides), sinon null. */
    @Nullable
    private BlockPos blocRegarde(Player p) {
        // Traces 24 blocks from the player's eyes without fluids; misses and entity hits give
        // null.
        net.minecraft.world.phys.HitResult hit = p.pick(24, 1f, false);
        return hit instanceof BlockHitResult bh && hit.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK
                ? bh.getBlockPos() : null;
    }

    /** Coin de fouille à 8-12 blocs, du côté opposé au joueur, qu'il sait atteindre ;
     *  à défaut, un point tout proche. */
    private Vec3 trouverCoinDeFouille(@Nullable Player p) {
        // Starts from the bearing away from the speaker, or a random one without a speaker.
        Vec3 base = this.position();
        double depart = p != null ? Math.atan2(getZ() - p.getZ(), getX() - p.getX())
                : random.nextDouble() * Math.PI * 2;
        for (int essai = 0; essai < 10; essai++) {
            // Spread of 1.2 radians on the first try, growing to 4.8 by the tenth.
            double a = depart + (random.nextDouble() - 0.5) * (1.2 + essai * 0.4); // l'arc s'élargit à chaque essai
            double d = 8 + random.nextDouble() * 4;
            int x = Mth.floor(base.x + Math.cos(a) * d);
            int z = Mth.floor(base.z + Math.sin(a) * d);
            // Ground height of the column; columns more than 6 blocks above or below him are
            // skipped.
            int y = level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            if (Math.abs(y - this.getY()) > 6) continue;
            BlockPos cible = new BlockPos(x, y, z);
            // A path must be able to reach within one block of the spot.
            net.minecraft.world.level.pathfinder.Path chemin = this.getNavigation().createPath(cible, 1);
            if (chemin != null && chemin.canReach()) return Vec3.atBottomCenterOf(cible);
        }
        // After ten failures, a random spot within 3 blocks of him.
        return base.add(random.nextDouble() * 6 - 3, 0, random.nextDouble() * 6 - 3);
    }

    /** Petit nuage de fumée. */
    private void pouf(int n) {
        // n poof particles around his body.
        if (this.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.POOF, this.getX(), this.getY() + 0.4, this.getZ(), n, 0.3, 0.25, 0.3, 0.02);
        }
    }

    /** Un point à {@code lateral} sur le côté et {@code avant} devant son axe (négatif derrière),
     *  à sa hauteur. */
    private Vec3 cote(double lateral, double avant) {
        // Forward is (-sin, cos) of the body yaw; positive lateral runs along (cos, sin), his left
        // side. Example: facing +z, cote(0.35, -0.45) is 0.35 toward +x and 0.45 toward -z.
        float a = this.yBodyRot * Mth.DEG_TO_RAD;
        double fx = -Mth.sin(a), fz = Mth.cos(a);
        double x = this.getX() + fx * avant + fz * lateral;
        double z = this.getZ() + fz * avant - fx * lateral;
        return new Vec3(x, this.getY(), z);
    }

    /** Pose une tache (0 pour caca, 1 pour pipi) sur le point donné, au sol et tournée aléatoirement. */
    private void poserTache(int type, Vec3 ou) {
        if (!(this.level() instanceof ServerLevel sl)) return;
        // descend jusqu'au premier support (3 blocs au plus)
        BlockPos sol = net.minecraft.core.BlockPos.containing(ou.x, this.getY() + 0.2, ou.z);
        // Starts 0.2 above his feet and goes down at most 3 blocks until there is something solid
        // underneath.
        for (int i = 0; i < 3 && sl.getBlockState(sol.below()).getCollisionShape(sl, sol.below()).isEmpty(); i++) sol = sol.below();
        double y = sol.getY();
        BlockState dessous = sl.getBlockState(sol.below());
        // Top of the supporting shape minus one. Example: on a bottom slab, haut is -0.5, so the
        // mark sits just on the slab top.
        double haut = dessous.getCollisionShape(sl, sol.below()).isEmpty() ? 0
                : dessous.getCollisionShape(sl, sol.below()).max(net.minecraft.core.Direction.Axis.Y) - 1;
        TacheEntity t = new TacheEntity(Raoull.TACHE.get(), sl);
        // Passes the type, a random value in [0.55, 0.8) and a random rotation in [0, 360).
        t.preparer(type, 0.55f + random.nextFloat() * 0.25f, random.nextFloat() * 360);
        // The 0.01 lift keeps the mark just above the surface.
        t.moveTo(ou.x, y + haut + 0.01, ou.z, 0, 0);
        sl.addFreshEntity(t);
    }

    // ---- GeckoLib ----

    private static RawAnimation boucle(String nom) {
        // All animation names get the "animation.raoull." prefix; boucle loops, unefois plays
        // once.
        return RawAnimation.begin().thenLoop("animation.raoull." + nom);
    }

    private static RawAnimation unefois(String nom) {
        return RawAnimation.begin().thenPlay("animation.raoull." + nom);
    }

    /**
     * Built once and shared; animCorps picks among them.
     */
    private static final RawAnimation IDLE = boucle("idle"), MARCHE = boucle("marche"), COURT = boucle("court"),
            ASSIS_A = boucle("assis"), COUCHE_A = boucle("couche"), MORT_A = boucle("mort"),
            PIPI_A = boucle("pipi"), CACA_A = boucle("caca"), CREUSE_A = boucle("creuse"),
            DEBOUT_A = boucle("deux_pattes"), DEBOUT_MARCHE = boucle("deux_pattes_marche"),
            ALERTE_A = boucle("alerte"), VISE_A = boucle("deux_pattes_vise"),
            CALIN_A = boucle("calin"), DANSE_A = boucle("danse"), HURLE_A = boucle("hurle"),
            DODO_A = boucle("dodo"), PEUR_A = boucle("peur"), BEAU_A = boucle("beau"),
            MANGE_A = boucle("mange"), ARME_A = boucle("deux_pattes_arme"),
            ARME_MARCHE = boucle("deux_pattes_arme_marche");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Its handler always returns STOP, so this controller only plays animations fired with
        // triggerAnim under these keys, with a 2-tick blend.
        AnimationController<RaoullEntity> actions = new AnimationController<>(this, "actions", 2, s -> PlayState.STOP);
        actions.triggerableAnim("salto", unefois("salto"));
        actions.triggerableAnim("saute", unefois("saute"));
        actions.triggerableAnim("aboie", unefois("aboie"));
        actions.triggerableAnim("patte", unefois("patte"));
        actions.triggerableAnim("attaque", unefois("attaque"));
        actions.triggerableAnim("frappe", unefois("deux_pattes_frappe"));
        actions.triggerableAnim("tir", unefois("tir"));
        actions.triggerableAnim("perplexe", unefois("perplexe"));
        actions.triggerableAnim("content", unefois("content"));
        actions.triggerableAnim("bisou", unefois("bisou"));
        actions.triggerableAnim("porte", unefois("porte"));

        // "corps" picks the looping body animation every frame with a 4-tick blend; "actions"
        // overlays the one-shots.
        controllers.add(
                new AnimationController<RaoullEntity>(this, "corps", 4, this::animCorps),
                actions);
    }

    /**
     * Priority: playing dead, lying, sitting, pose, aiming, upright with an item, upright, moving,
     * ear raised, idle.
     */
    private PlayState animCorps(AnimationState<RaoullEntity> s) {
        if (faitLeMort()) return s.setAndContinue(MORT_A);
        if (estCouche()) return s.setAndContinue(COUCHE_A);
        if (this.isInSittingPose()) return s.setAndContinue(ASSIS_A);
        int p = getPose2();
        if (p == POSE_CACA) return s.setAndContinue(CACA_A);
        if (p == POSE_PIPI) return s.setAndContinue(PIPI_A);
        if (p == POSE_CREUSE) return s.setAndContinue(CREUSE_A);
        if (p == POSE_CALIN) return s.setAndContinue(CALIN_A);
        if (p == POSE_DANSE) return s.setAndContinue(DANSE_A);
        if (p == POSE_HURLE) return s.setAndContinue(HURLE_A);
        if (p == POSE_DODO) return s.setAndContinue(DODO_A);
        if (p == POSE_PEUR) return s.setAndContinue(PEUR_A);
        if (p == POSE_BEAU) return s.setAndContinue(BEAU_A);
        if (p == POSE_MANGE) return s.setAndContinue(MANGE_A);
        // Counts as moving only above 1.0E-4 squared horizontal speed, 0.01 blocks per tick.
        boolean bouge = s.isMoving() && this.getDeltaMovement().horizontalDistanceSqr() > 1.0E-4;
        if (surDeuxPattes() && vise()) return s.setAndContinue(VISE_A);
        // sur deux pattes avec un objet en main
        if (surDeuxPattes() && !this.getMainHandItem().isEmpty()) return s.setAndContinue(bouge ? ARME_MARCHE : ARME_A);
        if (surDeuxPattes()) return s.setAndContinue(bouge ? DEBOUT_MARCHE : DEBOUT_A);
        // Runs above 0.018 squared speed, about 0.134 blocks per tick; walks below that.
        if (bouge) return s.setAndContinue(this.getDeltaMovement().horizontalDistanceSqr() > 0.018 ? COURT : MARCHE);
        if (getAlerte() > 0) return s.setAndContinue(ALERTE_A);
        return s.setAndContinue(IDLE);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // The cache made at construction; GeckoLib keeps this entity's animation state there.
        return cache;
    }
}
