package fr.zenvozo.rphone.raoull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Les traces de Raoull. Une entité-marque : elle ne se heurte à rien et disparaît
 * au bout de sa durée de vie.
 *
 * <ul>
 *   <li><b>pose au sol</b> — posée sur le sol réel sous la position donnée.</li>
 *   <li><b>collée sur une face</b> — garde la face du bloc qui la porte.</li>
 *   <li><b>collée sur une entité</b> — la tache suit le porteur à un décalage fixe.</li>
 *   <li><b>traînée</b> — un tracé de points, stockés en offsets (en 1/64 de bloc) vers
 *       l'origine dans une donnée synchronisée.</li>
 * </ul>
 */
public class TacheEntity extends Entity {

    /**
     * Values for TYPE. 0 is also the default in defineSynchedData.
     */
    public static final int CACA = 0;
    public static final int PIPI = 1;

    /** Durée de vie d'une tache ponctuelle, en ticks. */
    public static final int DUREE = 200;
    /** Durée de vie d'une traînée, en ticks. */
    public static final int DUREE_TRAINEE = 100;
    public static final int MAX_POINTS = 160;

    // --- données synchronisées ---
    private static final EntityDataAccessor<Integer> TYPE = SynchedEntityData.defineId(TacheEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> TAILLE = SynchedEntityData.defineId(TacheEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ANGLE = SynchedEntityData.defineId(TacheEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DUREE_T = SynchedEntityData.defineId(TacheEntity.class, EntityDataSerializers.INT);
    /** Face collée (valeur 3D de {@link Direction}), ou -1. */
    private static final EntityDataAccessor<Integer> FACE = SynchedEntityData.defineId(TacheEntity.class, EntityDataSerializers.INT);
    /** Id de l'entité porteuse, ou -1 si aucune. */
    private static final EntityDataAccessor<Integer> PORTEUR = SynchedEntityData.defineId(TacheEntity.class, EntityDataSerializers.INT);
    /**
     * Offset from the carrier's position. Used only while PORTEUR is 0 or more.
     */
    private static final EntityDataAccessor<Float> DX = SynchedEntityData.defineId(TacheEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DY = SynchedEntityData.defineId(TacheEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DZ = SynchedEntityData.defineId(TacheEntity.class, EntityDataSerializers.FLOAT);
    /** {@code {"p": [x,y,z, x,y,z, ...]}} en offsets (1/64 de bloc) vers la position de l'entité. */
    private static final EntityDataAccessor<CompoundTag> POINTS = SynchedEntityData.defineId(TacheEntity.class, EntityDataSerializers.COMPOUND_TAG);

    /** Cache des points déballés — recalculé quand la donnée synchronisée change d'identité. */
    private CompoundTag pointsLus;
    /**
     * pointsLus starts null, so the first call to points() always rebuilds.
     */
    private List<Vec3> pointsCache = List.of();
    /**
     * Null until points() has run; culling then falls back to the entity box.
     */
    private AABB boiteCache;

    public TacheEntity(EntityType<? extends TacheEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    // --- création : serveur uniquement ---

    /**
     * Hauteur du sol sous ({@code x}, {@code z}), en descendant d'au plus trois blocs
     * depuis {@code niveauYeux}. {@link Double#NaN} si aucun sol n'est trouvé.
     */
    public static double solSous(ServerLevel sl, double x, double niveauYeux, double z) {
        // The search starts one cell above the eye only when the eye is within 0.2 of the next
        // block boundary.
        BlockPos sol = BlockPos.containing(x, niveauYeux + 0.2, z);
        // Steps down while the block below has no collision, at most three times, so four cells
        // below the start are checked.
        for (int i = 0; i < 3 && sl.getBlockState(sol.below()).getCollisionShape(sl, sol.below()).isEmpty(); i++) {
            sol = sol.below();
        }
        BlockState dessous = sl.getBlockState(sol.below());
        VoxelShape forme = dessous.getCollisionShape(sl, sol.below());
        if (forme.isEmpty()) return Double.NaN;
        // Top of the supporting shape plus 0.01. A full block at 64 gives 65.01, and a bottom slab
        // gives 64.51.
        return sol.getY() + forme.max(Direction.Axis.Y) - 1.0 + 0.01;
    }

    /**
     * Pose au sol à ({@code x}, {@code z}), au niveau du sol sous {@code niveauYeux} ;
     * sans sol trouvé, à la hauteur de {@code niveauYeux}.
     */
    public static TacheEntity poser(ServerLevel sl, Vec3 ou, double niveauYeux, int type, float taille) {
        double y = solSous(sl, ou.x, niveauYeux, ou.z);
        // With no floor found, the eye 70.9 gives floor(71.1) + 0.01 = 71.01.
        if (Double.isNaN(y)) y = Math.floor(niveauYeux + 0.2) + 0.01;
        TacheEntity t = new TacheEntity(Raoull.TACHE.get(), sl);
        t.preparer(type, taille, sl.random.nextFloat() * 360f);
        t.moveTo(ou.x, y, ou.z, 0f, 0f);
        sl.addFreshEntity(t);
        return t;
    }

    /** Collée sur une face de bloc. */
    public static TacheEntity poserSurFace(ServerLevel sl, Vec3 ou, Direction face, int type, float taille) {
        TacheEntity t = new TacheEntity(Raoull.TACHE.get(), sl);
        t.preparer(type, taille, sl.random.nextFloat() * 360f);
        t.entityData.set(FACE, face.get3DDataValue());
        // Léger décollement de la face pour qu'elle ne s'y enfonce pas.
        Vec3 n = Vec3.atLowerCornerOf(face.getNormal());
        // A 0.015 push along the normal. For UP, y rises by 0.015.
        Vec3 p = ou.add(n.scale(0.015));
        t.moveTo(p.x, p.y, p.z, 0f, 0f);
        sl.addFreshEntity(t);
        return t;
    }

    /** Collée sur une entité : la trace la suit. */
    public static TacheEntity collerSur(ServerLevel sl, Entity cible, Vec3 decal, int type, float taille) {
        TacheEntity t = new TacheEntity(Raoull.TACHE.get(), sl);
        t.preparer(type, taille, sl.random.nextFloat() * 360f);
        // The runtime id is not kept across reloads, which is why the save only records the
        // "Portee" flag.
        t.entityData.set(PORTEUR, cible.getId());
        t.entityData.set(DX, (float) decal.x);
        t.entityData.set(DY, (float) decal.y);
        t.entityData.set(DZ, (float) decal.z);
        // Initial spot only; tick() moves the mark back to carrier plus offset every server tick.
        Vec3 p = cible.position().add(decal);
        t.moveTo(p.x, p.y, p.z, 0f, 0f);
        sl.addFreshEntity(t);
        return t;
    }

    /**
     * Une traînée commencée à {@code depart}, les points ajoutés au fil du geste par
     * {@link #ajouterPoint}.
     */
    public static TacheEntity trainee(ServerLevel sl, Vec3 depart, int type, float largeur) {
        TacheEntity t = new TacheEntity(Raoull.TACHE.get(), sl);
        t.preparer(type, largeur, 0f);
        // A trail lives 100 ticks instead of the default 200.
        t.entityData.set(DUREE_T, DUREE_TRAINEE);
        t.moveTo(depart.x, depart.y, depart.z, 0f, 0f);
        // Une première donnée non vide : c'est elle qui dit « traînée » au client.
        CompoundTag tag = new CompoundTag();
        // The first point is the origin itself. Having the key "p" is what makes estTrainee()
        // true.
        tag.putIntArray("p", new int[]{0, 0, 0});
        t.entityData.set(POINTS, tag);
        sl.addFreshEntity(t);
        return t;
    }

    /**
     * Ajoute un point au tracé. Écrit la donnée tout entière : SynchedEntityData
     * ne voit pas les changements à l'intérieur.
     */
    public void ajouterPoint(Vec3 absolu) {
        int[] anciens = entityData.get(POINTS).getIntArray("p");
        // A new array and tag are built each time. The changed identity is also what makes
        // points() rebuild its cache.
        int[] nouveaux = Arrays.copyOf(anciens, anciens.length + 3);
        // Offsets are in 1/64 of a block, rounded. A point 1.5 blocks east of the origin is stored
        // as 96.
        nouveaux[anciens.length] = (int) Math.round((absolu.x - getX()) * 64);
        nouveaux[anciens.length + 1] = (int) Math.round((absolu.y - getY()) * 64);
        nouveaux[anciens.length + 2] = (int) Math.round((absolu.z - getZ()) * 64);
        CompoundTag tag = new CompoundTag();
        tag.putIntArray("p", nouveaux);
        entityData.set(POINTS, tag);
    }

    /** Fixe l'apparence de la tache. */
    public void preparer(int type, float taille, float angle) {
        this.entityData.set(TYPE, type);
        this.entityData.set(TAILLE, taille);
        this.entityData.set(ANGLE, angle);
    }

    public int getTypeTache() { return this.entityData.get(TYPE); }
    public float getTaille() { return this.entityData.get(TAILLE); }
    public float getAngle() { return this.entityData.get(ANGLE); }
    public void setTaille(float taille) { this.entityData.set(TAILLE, taille); }
    public int duree() { return this.entityData.get(DUREE_T); }

    /** La face de bloc qui porte la tache, ou null. */
    public Direction face() {
        int f = this.entityData.get(FACE);
        // -1 means the mark is not stuck to a face.
        return f < 0 ? null : Direction.from3DDataValue(f);
    }

    /** L'id de son porteur, ou -1 s'il n'y en a pas. */
    public int porteur() { return this.entityData.get(PORTEUR); }

    public Vec3 decal() {
        return new Vec3(this.entityData.get(DX), this.entityData.get(DY), this.entityData.get(DZ));
    }

    public boolean estTrainee() { return this.entityData.get(POINTS).contains("p"); }
    /**
     * Three ints per point.
     */
    public int nbPoints() { return estTrainee() ? this.entityData.get(POINTS).getIntArray("p").length / 3 : 0; }

    // --- lavage ---

    /** Lavée : la tache disparaît, avec une gerbe d'eau si {@code effets}. */
    public void laver(boolean effets) {
        if (isRemoved()) return;
        if (effets) eclabousser(position());
        discard();
    }

    /**
     * Lave les points de la traînée que {@code lave} retient (positions absolues). Les morceaux
     * restants d'au moins deux points restent des traînées : le premier garde cette entité, les
     * suivants deviennent de nouvelles traînées du même âge ; rien ne relie deux morceaux.
     * Sans morceau restant, la traînée disparaît.
     */
    public void laverPoints(Predicate<Vec3> lave, boolean effets) {
        if (isRemoved() || !estTrainee() || !(level() instanceof ServerLevel sl)) return;
        List<List<Vec3>> morceaux = new ArrayList<>();
        List<Vec3> courant = new ArrayList<>();
        boolean lavee = false;
        for (Vec3 rel : points()) {
            Vec3 abs = position().add(rel);
            if (lave.test(abs)) {
                lavee = true;
                if (effets) eclabousser(abs);
                if (!courant.isEmpty()) morceaux.add(courant);
                courant = new ArrayList<>();
            } else {
                courant.add(abs);
            }
        }
        if (!lavee) return;
        if (!courant.isEmpty()) morceaux.add(courant);
        morceaux.removeIf(m -> m.size() < 2);
        if (morceaux.isEmpty()) {
            discard();
            return;
        }
        remplacerPoints(morceaux.get(0));
        for (List<Vec3> m : morceaux.subList(1, morceaux.size())) {
            TacheEntity t = trainee(sl, m.get(0), getTypeTache(), getTaille());
            t.entityData.set(DUREE_T, duree());
            t.tickCount = this.tickCount;
            t.remplacerPoints(m);
        }
    }

    /** Le tracé devient ces points (absolus), en offsets vers la position de l'entité. */
    private void remplacerPoints(List<Vec3> absolus) {
        int[] p = new int[absolus.size() * 3];
        for (int i = 0; i < absolus.size(); i++) {
            Vec3 v = absolus.get(i);
            p[i * 3] = (int) Math.round((v.x - getX()) * 64);
            p[i * 3 + 1] = (int) Math.round((v.y - getY()) * 64);
            p[i * 3 + 2] = (int) Math.round((v.z - getZ()) * 64);
        }
        CompoundTag tag = new CompoundTag();
        tag.putIntArray("p", p);
        entityData.set(POINTS, tag);
    }

    private void eclabousser(Vec3 ou) {
        if (!(level() instanceof ServerLevel sl)) return;
        sl.sendParticles(ParticleTypes.SPLASH, ou.x, ou.y + 0.05, ou.z, 6, 0.2, 0.02, 0.2, 0.05);
        sl.playSound(null, ou.x, ou.y, ou.z, SoundEvents.GENERIC_SPLASH, SoundSource.NEUTRAL, 0.3F, 1.4F);
    }

    // --- parcours d'une traînée ---

    /**
     * Les points du tracé, relatifs à la position de l'entité, reconstruits à chaque
     * changement de la donnée synchronisée ; met aussi à jour la boîte du tracé.
     */
    public List<Vec3> points() {
        CompoundTag tag = this.entityData.get(POINTS);
        // This is an identity check, not a content check. It relies on the tag always being
        // replaced, never edited in place.
        if (tag != pointsLus) {
            pointsLus = tag;
            int[] p = tag.contains("p") ? tag.getIntArray("p") : new int[0];
            List<Vec3> l = new ArrayList<>(p.length / 3);
            // Bounds start at 0, so the origin always lies inside the box.
            double minX = 0, minY = 0, minZ = 0, maxX = 0, maxY = 0, maxZ = 0;
            // A trailing incomplete triple is ignored.
            for (int i = 0; i + 2 < p.length; i += 3) {
                Vec3 v = new Vec3(p[i] / 64.0, p[i + 1] / 64.0, p[i + 2] / 64.0);
                l.add(v);
                minX = Math.min(minX, v.x); minY = Math.min(minY, v.y); minZ = Math.min(minZ, v.z);
                maxX = Math.max(maxX, v.x); maxY = Math.max(maxY, v.y); maxZ = Math.max(maxZ, v.z);
            }
            pointsCache = l;
            // A one-block margin around the path. The box uses the entity position at the time of
            // the rebuild.
            boiteCache = new AABB(getX() + minX - 1, getY() + minY - 1, getZ() + minZ - 1,
                    getX() + maxX + 1, getY() + maxY + 1, getZ() + maxZ + 1);
        }
        return pointsCache;
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Portée par une entité, la tache bouge avec elle : boîte élargie.
        if (this.porteur() >= 0) return super.getBoundingBoxForCulling().inflate(3.0);
        if (!estTrainee()) return super.getBoundingBoxForCulling();
        // Called for its side effect of filling boiteCache.
        points();
        // Une traînée s'étend loin de son origine : on prend la boîte du tracé.
        return boiteCache != null ? boiteCache : super.getBoundingBoxForCulling();
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Traînées et taches portées : rendues jusqu'à 128 blocs.
        return !estTrainee() && porteur() < 0 ? super.shouldRenderAtSqrDistance(distance) : distance < 16384.0;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults describe a ground mark: no face, no carrier, no trail, 200-tick life.
        builder.define(TYPE, 0);
        builder.define(TAILLE, 0.6f);
        builder.define(ANGLE, 0f);
        builder.define(DUREE_T, DUREE);
        builder.define(FACE, -1);
        builder.define(PORTEUR, -1);
        builder.define(DX, 0f);
        builder.define(DY, 0f);
        builder.define(DZ, 0f);
        builder.define(POINTS, new CompoundTag());
    }

    @Override
    public void tick() {
        super.tick();
        // Expiry and following run on the server only; clients get the position from the server.
        if (this.level().isClientSide) return;
        // The check uses >, so a mark is still present on the tick where tickCount equals duree().
        if (this.tickCount > duree()) {
            this.discard();
            return;
        }
        int p = porteur();
        if (p >= 0) {
            Entity e = this.level().getEntity(p);
            // A missing or dead carrier removes the mark on the same tick.
            if (e == null || !e.isAlive()) {
                this.discard();
            } else {
                Vec3 ou = e.position().add(decal());
                this.setPos(ou.x, ou.y, ou.z);
            }
        }
    }

    /** Ni visée ni poussée. */
    @Override public boolean isPickable() { return false; }
    @Override public boolean isPushable() { return false; }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.entityData.set(TYPE, tag.getInt("Type"));
        this.entityData.set(TAILLE, tag.getFloat("Taille"));
        this.entityData.set(ANGLE, tag.getFloat("Angle"));
        // The age is restored so the lifetime continues instead of restarting after a reload.
        this.tickCount = tag.getInt("Age");
        // Absent keys keep the defaults from defineSynchedData.
        if (tag.contains("Duree")) this.entityData.set(DUREE_T, tag.getInt("Duree"));
        if (tag.contains("Face")) this.entityData.set(FACE, tag.getInt("Face"));
        if (tag.contains("Points")) this.entityData.set(POINTS, tag.getCompound("Points").copy());
        // Une tache portée ne survit pas au rechargement : l'id du porteur n'est pas sauvegardé.
        if (tag.getBoolean("Portee")) this.tickCount = duree() + 1;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("Type", getTypeTache());
        tag.putFloat("Taille", getTaille());
        tag.putFloat("Angle", getAngle());
        tag.putInt("Age", this.tickCount);
        tag.putInt("Duree", duree());
        tag.putInt("Face", this.entityData.get(FACE));
        // Only a flag is saved; on load it forces the age past duree() so the first tick discards
        // the mark.
        tag.putBoolean("Portee", porteur() >= 0);
        if (estTrainee()) tag.put("Points", this.entityData.get(POINTS).copy());
    }
}
