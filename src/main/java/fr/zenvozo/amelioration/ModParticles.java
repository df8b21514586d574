/*
 * Registers one simple particle type, the star, under the "amelioration" namespace.
 */
package fr.zenvozo.amelioration;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Types de particules du mod. */
public final class ModParticles {

    /**
     * The true passed to SimpleParticleType below is its override-limiter flag, so the client
     * spawns these particles even when its particle limiter would drop them.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "amelioration");

    /** Petite « étoile ». */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ETOILE =
            PARTICLES.register("etoile", () -> new SimpleParticleType(true));

    private ModParticles() {}
}
