/*
 * Client particle for a falling drop: the nested provider builds each one with the caller's
 * velocity and a sprite from the shared set, gravity and collision move it each tick, and once
 * grounded it hands its position to PuddleParticle.feed a single time, then shrinks and fades
 * until removed.
 */
package fr.zenvozo.rphone.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/** Small translucent drop that falls under gravity and fades out once it lands. */
public class PeeParticle extends TextureSheetParticle {

    protected PeeParticle(ClientLevel level, double x, double y, double z,
                          double vx, double vy, double vz, SpriteSet sprites) {
        super(level, x, y, z);
        this.setSize(0.06F, 0.06F);
        // Size varies per drop from 0.055 to just under 0.075.
        this.quadSize = 0.055F + level.random.nextFloat() * 0.02F;
        // Lifetime is 14 to 18 ticks, since nextInt(5) yields 0 to 4.
        this.lifetime = 14 + level.random.nextInt(5);
        this.gravity = 0.55F;
        this.hasPhysics = true;
        this.friction = 0.96F;
        this.xd = vx;
        this.yd = vy;
        this.zd = vz;
        this.alpha = 0.9F;
        this.pickSprite(sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /**
     * Set on the first grounded tick so later grounded ticks, which repeat this branch, don't feed
     * the puddle again.
     */
    private boolean fed = false;

    /** A drop that lands stops moving sideways, shrinks and fades quickly.
     * On first touch it feeds a {@link PuddleParticle} once. */
    @Override
    public void tick() {
        super.tick();
        if (this.onGround) {
            if (!fed) {
                fed = true;
                PuddleParticle.feed(this.level, this.x, this.y, this.z);
            }
            this.xd = 0;
            this.zd = 0;
            this.quadSize *= 0.85F;
            this.alpha *= 0.7F;
            // Alpha falls from 0.9 by a factor of 0.7 per grounded tick: 0.63, 0.44, 0.31, 0.22,
            // 0.15, 0.106, 0.074, so removal comes on the seventh grounded tick unless the
            // lifetime ends first.
            if (this.alpha < 0.1F) this.remove();
        }
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double vx, double vy, double vz) {
            return new PeeParticle(level, x, y, z, vx, vy, vz, sprites);
        }
    }
}
