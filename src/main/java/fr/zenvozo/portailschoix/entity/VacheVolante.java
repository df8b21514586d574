package fr.zenvozo.portailschoix.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** Vache volante : errance autonome en vol, meuglements et bruits de vache. */
public class VacheVolante extends MontureVolante {

    /**
     * maison is not saved, so after a reload the patrol centre becomes wherever the cow is then.
     */
    private Vec3 maison;            // centre de patrouille (position au premier tick d'IA)
    private Vec3 but;                // point vers lequel elle dérive

    public VacheVolante(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected double vitesseMax() {
        return 0.7;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // While ridden, wandering stops. The goal is cleared so a fresh one is picked afterwards.
        if (isVehicle()) { but = null; return; } // montée : on la pilote

        if (maison == null) maison = position();
        // Choisit un nouveau point quand elle l'atteint ou toutes les ~4 s.
        if (but == null || tickCount % 80 == 0 || position().distanceToSqr(but) < 1.5) {
            // Picks within ±8 blocks of home on x and z.
            double x = maison.x + (random.nextDouble() - 0.5) * 16;
            double z = maison.z + (random.nextDouble() - 0.5) * 16;
            // Garde la vache au moins 2 blocs au-dessus du sol.
            int sol = level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(x), (int) Math.floor(z));
            // The goal is at least max(ground + 2, home height), plus up to 4 blocks.
            double y = Math.max(sol + 2, maison.y) + random.nextDouble() * 4;
            but = new Vec3(x, y, z);
        }
        Vec3 d = but.subtract(position());
        // Skipped when practically at the goal, to avoid normalising a near-zero vector.
        if (d.lengthSqr() > 0.01) {
            // Cruises toward 0.18 blocks per tick, closing 10% of the gap each tick.
            Vec3 v = getDeltaMovement().add(d.normalize().scale(0.18).subtract(getDeltaMovement()).scale(0.1));
            setDeltaMovement(v);
            // Faces its velocity, not the goal, so turns look gradual.
            float yaw = (float) Math.toDegrees(Math.atan2(-v.x, v.z));
            setYRot(yaw);
            yBodyRot = yaw;
            yHeadRot = yaw;
        }
    }

    // Cris de vache, pas de pas.
    @Override protected SoundEvent getAmbientSound() { return SoundEvents.COW_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.COW_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.COW_DEATH; }
    @Override protected void playStepSound(BlockPos pos, BlockState state) { }
}
