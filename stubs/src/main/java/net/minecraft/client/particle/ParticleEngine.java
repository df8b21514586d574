// Stand-in for the game host (Minecraft 1.21.1): the client's particles. Providers are registered per particle type;
// particles made are kept and ticked, and removed when they die; drawing does nothing.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/**
 * Added particles join the ticked list at once, with no cap, and each type's sprite set holds one
 * sprite named by its registry key for any age or random; in Minecraft added particles wait for
 * the next tick, each render type holds at most 16384, and sprite sets come from particle
 * definitions, often with several frames.
 */
public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private ClientLevel level;

    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider.Sprite<T> sprite) {
        SpriteSet set = spriteSet(type);
        register(type, (ParticleProvider<T>) (o, l, x, y, z, xd, yd, zd) -> {
            TextureSheetParticle p = sprite.createParticle(o, l, x, y, z, xd, yd, zd);
            if (p != null) p.pickSprite(set);
            return p;
        });
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        register(type, registration.create(spriteSet(type)));
    }

    /** Whether a provider is registered for the type. */
    public boolean hasProvider(ParticleType<?> type) { return providers.containsKey(type); }

    private static SpriteSet spriteSet(ParticleType<?> type) {
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        TextureAtlasSprite sprite = new TextureAtlasSprite(TextureAtlas.LOCATION_PARTICLES, id);
        return new SpriteSet() {
            @Override public TextureAtlasSprite get(int age, int lifetime) { return sprite; }
            @Override public TextureAtlasSprite get(RandomSource random) { return sprite; }
        };
    }

    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(T options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<T> p = (ParticleProvider<T>) providers.get(options.getType());
        if (p == null) return null;
        Particle particle = p.createParticle(options, level, x, y, z, xd, yd, zd);
        if (particle != null) add(particle);
        return particle;
    }

    public void add(Particle particle) { particles.add(particle); }

    public void tick() {
        for (Particle p : List.copyOf(particles)) {
            p.tick();
            if (!p.isAlive()) particles.remove(p);
        }
    }

    /** The live particles. */
    public List<Particle> particles() { return particles; }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
