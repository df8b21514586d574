package fr.zenvozo.rphone.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import fr.zenvozo.rphone.ModParticles;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Flaque au sol (côté client uniquement).
 * Aucune physique : quand feed() est appelé près d'une flaque existante, la flaque s'étend et
 * recommence son compte ; sinon elle s'efface progressivement.
 */
public class PuddleParticle extends TextureSheetParticle {

    /**
     * Live puddles that feed() searches. Entries leave through remove(), or in feed() once the
     * engine has dropped them without calling it.
     */
    private static final List<PuddleParticle> ACTIVE = new ArrayList<>();
    /** Taille maximale du quad. */
    private static final float MAX_SIZE = 0.55F;
    private static final float MAX_ALPHA = 0.72F;
    /** Délai sans nourrissage avant fondu (en ticks). */
    private static final int FADE_AFTER = 30;

    private int lastFeed;
    /** Game time of the last tick; the engine stops ticking puddles it drops without remove(). */
    private long lastTick;
    /** Orientation tirée une fois pour varier les patchs. */
    private final float angle;

    protected PuddleParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
        super(level, x, y, z);
        this.setSize(0.1F, 0.02F);
        this.quadSize = 0.08F;
        this.alpha = 0.18F;
        // tick() below never calls super, so this lifetime is not checked there; removal comes
        // from the fade alone.
        this.lifetime = 100000; // durée maximale ; la vie réelle est gérée par l'âge de dernier nourrissage
        this.gravity = 0.0F;
        this.hasPhysics = false; // pas de physique
        this.xd = 0.0;
        this.yd = 0.0;
        this.zd = 0.0;
        this.lastFeed = 0;
        this.lastTick = level.getGameTime();
        this.angle = level.random.nextFloat() * (float) Math.PI * 2.0F;
        this.pickSprite(sprites);
        ACTIVE.add(this);
    }

    /** Nourrit la flaque la plus proche de (x,y,z) (à moins de 0,75 bloc à l'horizontale), ou en crée une. */
    public static void feed(ClientLevel level, double x, double y, double z) {
        PuddleParticle best = null;
        // Only puddles closer than 0.75 blocks horizontally and within 0.5 vertically qualify, so
        // puddles on different floors stay apart.
        double bestDist = 0.75 * 0.75;
        ACTIVE.removeIf(p -> p.level != level || !p.isAlive() || level.getGameTime() - p.lastTick > FADE_AFTER);
        for (PuddleParticle puddle : ACTIVE) {
            double dx = puddle.x - x, dz = puddle.z - z, dy = puddle.y - y;
            double d = dx * dx + dz * dz;
            if (d < bestDist && Math.abs(dy) < 0.5) {
                bestDist = d;
                best = puddle;
            }
        }
        if (best != null) {
            best.grow();
        } else {
            // Raised 0.015 so the flat quad sits just above the surface it lands on.
            level.addParticle((ParticleOptions) ModParticles.PUDDLE.get(), x, y + 0.015, z, 0.0, 0.0, 0.0);
        }
    }

    /** Étend la flaque et relance son compte de vie. */
    private void grow() {
        // From the initial values, size hits its cap after 40 feeds ((0.55 - 0.08) / 0.012 ≈
        // 39.2), alpha after 27 ((0.72 - 0.18) / 0.02).
        this.quadSize = Math.min(MAX_SIZE, this.quadSize + 0.012F);
        this.alpha = Math.min(MAX_ALPHA, this.alpha + 0.02F);
        // Resets the fade countdown measured in tick().
        this.lastFeed = this.age;
    }

    @Override
    public void tick() {
        // No super call: the particle never moves or expires by lifetime, so age is advanced here.
        this.age++;
        this.lastTick = this.level.getGameTime();
        // Pas de mouvement / vitesse / physique : on ne gère qu'une disparition temporisée.
        if (this.age - this.lastFeed > FADE_AFTER) {
            // From full alpha, fading to the removal threshold takes about 39 ticks (0.70 /
            // 0.018). A feed during the fade raises alpha and stops the countdown.
            this.alpha -= 0.018F;
            if (this.alpha <= 0.02F) {
                this.remove();
            }
        }
    }

    @Override
    public void remove() {
        super.remove();
        ACTIVE.remove(this);
    }

    @Override
    public ParticleRenderType getRenderType() {
        // Translucent sheet so the fading alpha blends with what is behind.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        Vec3 cam = camera.getPosition();
        float px = (float) (Mth.lerp(partialTicks, this.xo, this.x) - cam.x());
        float py = (float) (Mth.lerp(partialTicks, this.yo, this.y) - cam.y());
        float pz = (float) (Mth.lerp(partialTicks, this.zo, this.z) - cam.z());
        float s = this.quadSize;
        float u0 = this.getU0();
        float u1 = this.getU1();
        float v0 = this.getV0();
        float v1 = this.getV1();
        int light = this.getLightColor(partialTicks);

        // Quad horizontal tourné de l'angle tiré à la création.
        float c = Mth.cos(this.angle), n = Mth.sin(this.angle);
        // Corners are (±s, ±s) rotated by angle, so the side is 2s, up to 1.1 blocks at MAX_SIZE.
        float ax = px + (-s * c - s * n), az = pz + (-s * n + s * c); // -X +Z (angle nul)
        float bx = px + ( s * c - s * n), bz = pz + ( s * n + s * c); // +X +Z
        float cx2 = px + ( s * c + s * n), cz = pz + ( s * n - s * c); // +X -Z
        float dx = px + (-s * c + s * n), dz = pz + (-s * n - s * c); // -X -Z
        // Double face : visible quel que soit l'angle de vue.
        vertex(buffer, ax, py, az, u0, v1, light);
        vertex(buffer, bx, py, bz, u1, v1, light);
        vertex(buffer, cx2, py, cz, u1, v0, light);
        vertex(buffer, dx, py, dz, u0, v0, light);
        // Same four corners in reverse order give the back face, so the quad shows from above and
        // below.
        vertex(buffer, dx, py, dz, u0, v0, light);
        vertex(buffer, cx2, py, cz, u1, v0, light);
        vertex(buffer, bx, py, bz, u1, v1, light);
        vertex(buffer, ax, py, az, u0, v1, light);
    }

    private void vertex(VertexConsumer buffer, float x, float y, float z, float u, float v, int light) {
        buffer.addVertex(x, y, z)
                .setUv(u, v)
                .setColor(this.rCol, this.gCol, this.bCol, this.alpha)
                .setLight(light);
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new PuddleParticle(level, x, y, z, this.sprites);
        }
    }
}
