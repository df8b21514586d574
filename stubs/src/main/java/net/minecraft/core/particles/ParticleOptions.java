// Stand-in for the game host (Minecraft 1.21.1): a particle to show (particles are not drawn here).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
