package fr.zenvozo.portailschoix.entity;

import fr.zenvozo.portailschoix.Config;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Météorite : laisse une traînée de feu derrière elle et explose au premier
 * contact (bloc ou entité). Animée directement chez les clients (pas de données
 * synchronisées).
 */
public class Meteorite extends Entity {

    public Meteorite(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true; // déplacement géré à la main
    }

    /**
     * Nothing is synced or saved. tickCount is not persisted either, so the 200-tick limit
     * restarts after a reload.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 v = getDeltaMovement();

        // On the client the meteorite only draws its trail and moves by its velocity. Timeout,
        // collisions and the explosion happen on the server only.
        if (level().isClientSide) {
            // Traînée de feu
            level().addParticle(ParticleTypes.FLAME, getX(), getY() + 0.45, getZ(),
                    -v.x * 0.10, -v.y * 0.10, -v.z * 0.10);
            level().addParticle(ParticleTypes.LARGE_SMOKE, getX(), getY() + 0.45, getZ(),
                    0, 0.02, 0);
            if (random.nextInt(3) == 0) {
                level().addParticle(ParticleTypes.LAVA, getX(), getY() + 0.45, getZ(), 0, 0, 0);
            }
            setPos(getX() + v.x, getY() + v.y, getZ() + v.z);
            return;
        }

        // 200 ticks at 20 ticks per second is about 10 s. A meteorite that hits nothing in that
        // time is removed without exploding.
        if (tickCount > 200) { // ~10 s max en vol
            discard();
            return;
        }

        // Le rayon part du centre de la météorite et s'arrête sur le premier
        // bloc solide.
        Vec3 depart = position().add(0, 0.45, 0);
        // The ray covers exactly this tick's move. With noPhysics set, v is the whole per-tick
        // displacement.
        Vec3 pasIdeal = depart.add(v);
        HitResult hit = level().clip(new ClipContext(depart, pasIdeal,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, this));
        // The MISS branch of fin is never used by exploser, since a pure entity hit takes the
        // meteorite's own position.
        Vec3 fin = hit.getType() == HitResult.Type.MISS ? pasIdeal : hit.getLocation();

        // Contact entité : balayage de tout le déplacement du tick
        AABB zone = getBoundingBox().expandTowards(v).inflate(0.30);
        // The box spans the whole move plus 0.30 so a fast meteorite cannot skip past an entity
        // between ticks. It excludes itself and spectators.
        boolean toucheEntite = !level().getEntities(this, zone,
                e -> e instanceof LivingEntity && !e.isSpectator()).isEmpty();

        if (hit.getType() == HitResult.Type.MISS && !toucheEntite) {
            setPos(getX() + v.x, getY() + v.y, getZ() + v.z);
        } else {
            // Si on a touché une entité, on explose à la position de la météorite,
            // sinon sur le point d'impact du bloc.
            Vec3 ou = (toucheEntite && hit.getType() == HitResult.Type.MISS)
                    ? position().add(0, 0.45, 0) : fin;
            exploser(ou);
        }
    }

    /** Explosion à l'impact : particules, son, dégâts et recul autour du point. */
    private void exploser(Vec3 c) {
        // This cast holds because exploser is only reached from the server branch of tick.
        ServerLevel sl = (ServerLevel) level();
        // Boum (centre)
        sl.sendParticles(ParticleTypes.EXPLOSION_EMITTER, c.x, c.y, c.z, 1, 0, 0, 0, 0);
        // Boule de feu épaisse et étagée (flammes denses qui montent)
        sl.sendParticles(ParticleTypes.FLAME,        c.x, c.y + 0.3, c.z, 40, 0.8, 0.4, 0.8, 0.12);
        sl.sendParticles(ParticleTypes.LAVA,         c.x, c.y + 0.3, c.z, 12, 0.6, 0.3, 0.6, 0.0);
        sl.sendParticles(ParticleTypes.LARGE_SMOKE,  c.x, c.y + 0.3, c.z, 25, 0.8, 0.5, 0.8, 0.05);
        sl.sendParticles(ParticleTypes.LAVA,         c.x, c.y + 0.3, c.z, 6, 0.3, 0.2, 0.3, 0.0);
        sl.playSound(null, c.x, c.y, c.z, SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 1.6f, 0.9f + random.nextFloat() * 0.3f);

        // Dégâts + recul autour du point d'impact
        float degats = Config.DEGATS_METEORITE.get().floatValue();
        // The box reaches 3 blocks per axis around the impact, so corners lie farther than 3
        // blocks.
        for (Entity e : sl.getEntities(this, new AABB(c, c).inflate(3.0),
                t -> t instanceof LivingEntity && !t.isSpectator())) {
            Vec3 d = e.position().subtract(c);
            // The 0.5 floor avoids dividing by nearly zero. Push at 0.5 is 1.2/0.5+0.3 = 2.7; at 3
            // blocks it is 0.7.
            double dist = Math.max(0.5, d.length());
            Vec3 recul = new Vec3(d.x, 0, d.z).normalize().scale(1.2 / dist + 0.3);
            e.setDeltaMovement(e.getDeltaMovement().add(recul.x, 0.45, recul.z));
            // Flags the velocity to be sent to the client, so players actually feel the knockback.
            e.hurtMarked = true;
            // Pas de dégâts aux joueurs en créatif
            if (degats > 0 && dist < 2.5 && !(e instanceof Player p && p.isCreative())) {
                e.hurt(sl.damageSources().explosion(this, null), degats);
            }
        }
        discard();
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distanceSqr) {
        // This compares squared distance, so the render range is 256 blocks.
        return distanceSqr < 256.0 * 256.0;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
