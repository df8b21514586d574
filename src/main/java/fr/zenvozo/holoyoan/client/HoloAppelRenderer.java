/*
 * Draws a call's holo entity each frame through RenduHolo in APPEL mode. It fades the holo in over
 * its first 16 ticks and out over 14 ticks after the entity's end tick. It also smooths a speaking
 * level against real time, one state per entity id. The body keeps the entity's own yaw, while the
 * head yaw and pitch track the camera within limits.
 */
package fr.zenvozo.holoyoan.client;

import com.mojang.blaze3d.vertex.PoseStack;

import fr.zenvozo.holoyoan.entite.HoloAppel;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Rendu de l'holo d'un appel : même corps que le projecteur, la tête tournée vers la caméra.
 */
public class HoloAppelRenderer extends EntityRenderer<HoloAppel> {

    /** Animation de la parole, lissée par entité. */
    private static final class Etat {
        float parle;
        long dernier;
    }

    /**
     * Keyed by entity id; an entry is removed when its entity is removed or its fade-out reaches
     * 1.
     */
    private final Map<Integer, Etat> etats = new HashMap<>();

    public HoloAppelRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.0f;
    }

    @Override
    public void render(HoloAppel h, float lacet, float pt, PoseStack ps, MultiBufferSource buf, int lumiere) {
        Minecraft mc = Minecraft.getInstance();
        float age = h.tickCount + pt;
        float apparition = Mth.clamp(age / 16f, 0f, 1f);
        // A negative fin() means no end yet; e.g. fin 100 at age 107 gives disparition 0.5.
        float disparition = h.fin() >= 0 ? Mth.clamp((age - h.fin()) / 14f, 0f, 1f) : 0f;

        Etat e = etats.computeIfAbsent(h.getId(), k -> new Etat());
        long maintenant = System.nanoTime();
        // Real seconds since this entity's previous frame, capped at 0.1 and zero on its first
        // frame; speaking then rises at 3 per second and falls at 2, so it reaches full in about
        // 0.33 s and fades in 0.5 s.
        float dt = e.dernier == 0 ? 0f : Math.min(0.1f, (maintenant - e.dernier) / 1_000_000_000f);
        e.parle = Mth.clamp(e.parle + (h.parle() ? dt * 3f : -dt * 2f), 0f, 1f);
        e.dernier = maintenant;
        if (h.isRemoved() || disparition >= 1f) {
            etats.remove(h.getId());
        }

        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        Vec3 pos = h.getPosition(pt);
        double dx = cam.x - pos.x;
        double dz = cam.z - pos.z;

        float corps = h.getYRot(); // le corps suit la rotation de l'entité
        // Yaw toward the camera in degrees (57.29… is 180/π), shifted by 90 to match the entity
        // yaw convention; the head keeps only the wrapped offset from the body, clamped to ±65°.
        float vers = (float) (Mth.atan2(dz, dx) * 57.29577951308232) - 90f;
        float tete = Mth.clamp(Mth.wrapDegrees(vers - corps), -65f, 65f);

        // Tangage mesuré depuis la hauteur des yeux de l'holo.
        double yeux = pos.y + 1.55;
        float tangage = (float) -(Mth.atan2(cam.y - yeux, Math.sqrt(dx * dx + dz * dz)) * 57.29577951308232);

        // Day time in seconds, wrapping every 24000 ticks, used to drive the animation.
        float temps = (h.level().getGameTime() % 24000L + pt) / 20f;
        RenduHolo.dessiner(ps, buf, corps, tete, Mth.clamp(tangage, -35f, 35f), temps,
                apparition, disparition, e.parle, 1f, RenduHolo.Mode.APPEL);
    }

    @Override
    public boolean shouldRender(HoloAppel h, Frustum frustru, double x, double y, double z) {
        // Frustum test on the bounding box grown by 0.8 horizontally and 0.5 vertically, so parts
        // drawn outside the hitbox are not culled at the screen edge.
        return frustru.isVisible(h.getBoundingBox().inflate(0.8, 0.5, 0.8));
    }

    @Override
    public ResourceLocation getTextureLocation(HoloAppel h) {
        return RenduHolo.SKIN;
    }
}
