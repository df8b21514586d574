package fr.zenvozo.portailschoix.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** Nuage volant : monture sans selle, pilotée par l'input du joueur. */
public class Nuage extends MontureVolante {

    public Nuage(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected double vitesseMax() {
        // 0.55 blocks per tick is about 11 blocks/s, the slowest of the mounts.
        return 0.55;
    }

    // Le cavalier se tient debout sur le nuage.
    @Override
    public boolean shouldRiderSit() {
        // The rider stands rather than sits.
        return false;
    }

    /**
     * The base subtracts 0.35, so the rider ends up at 0.85 of the height plus their own offset.
     */
    @Override
    protected double decalageCavalier() {
        // Cavalier sur le dessus du nuage.
        return getBbHeight() * 0.85 + 0.35;
    }

    @Override
    public void tick() {
        super.tick();
        // Traînée de tourbillon de nuages (particules côté client uniquement).
        if (level().isClientSide && tickCount % 3 == 0) {
            // Every third tick, within ±0.7 block horizontally of the centre.
            level().addParticle(ParticleTypes.CLOUD,
                    getX() + (random.nextDouble() - 0.5) * 1.4,
                    getY() + 0.1,
                    getZ() + (random.nextDouble() - 0.5) * 1.4,
                    0, -0.02, 0);
        }
    }
}
