/*
 * Registers the two simple particle types used by the mod. Both are created with the alwaysShow
 * flag set to true.
 */
package fr.zenvozo.rphone;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModParticles {

    /**
     * Shares the "rphone" namespace with the other registers but uses the particle-type registry.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(Registries.PARTICLE_TYPE, "rphone");

    // alwaysShow = visible de loin.
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> PEE = PARTICLES.register("pee",
            () -> new SimpleParticleType(true));

    // Flaque.
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> PUDDLE = PARTICLES.register("puddle",
            () -> new SimpleParticleType(true));
}
