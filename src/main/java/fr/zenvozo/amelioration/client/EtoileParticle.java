/*
 * Defines a short-lived, self-lit spinning particle and its provider. The constructor fixes a
 * random lifetime, peak size and starting roll. Each tick then recomputes the size from
 * age/lifetime and adds to the roll.
 */
package fr.zenvozo.amelioration.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/**
 * Étincelle en pop : née avec la vitesse de son émetteur, elle grossit vite puis se dégonfle en tournant.
 */
public class EtoileParticle extends TextureSheetParticle {
  private final float tailleMax;

  protected EtoileParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                           SpriteSet sprites) {
    super(level, x, y, z, vx, vy, vz);
    this.xd = vx; this.yd = vy; this.zd = vz;            // l'élan initial vient de l'émetteur
    // Lifetime ranges from 14 to 25 ticks.
    this.lifetime = 14 + this.random.nextInt(12);
    // Peak size lies between 0.16 and 0.30.
    this.tailleMax = 0.16f + this.random.nextFloat() * 0.14f;
    this.quadSize = 0.01f;
    this.gravity = 0f;
    this.friction = 0.9f;   // ralentit vite l'élan
    this.hasPhysics = false;
    this.roll = this.random.nextFloat() * 0.3f;          // orientation de départ
    this.pickSprite(sprites);
  }

  @Override
  public void tick() {
    super.tick();
    // With a lifetime of 20, age 3 gives a=0.15 and a size of 0.6 × max; age 15 gives a=0.75 and a
    // size of 1 − 0.2/0.45 ≈ 0.56 × max.
    float a = (float) this.age / this.lifetime;
    // éclosion sur 25 % de la vie, pleine taille jusqu'à 55 %, puis dégonflement
    this.quadSize = this.tailleMax * (a < 0.25f ? a / 0.25f : 1f - Mth.clamp((a - 0.55f) / 0.45f, 0f, 1f));
    // The previous roll is kept in oRoll so the spin of 0.05 per tick can be interpolated between
    // ticks.
    this.oRoll = this.roll;
    this.roll += 0.05f;
  }

  @Override
  protected int getLightColor(float pt) { return 0xF000F0; }   // auto-lumineux

  @Override
  public ParticleRenderType getRenderType() { return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT; }

  public static class Fabrique implements ParticleProvider<SimpleParticleType> {
    private final SpriteSet sprites;

    public Fabrique(SpriteSet sprites) { this.sprites = sprites; }

    @Override
    public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                   double vx, double vy, double vz) {
      return new EtoileParticle(level, x, y, z, vx, vy, vz, this.sprites);
    }
  }
}
