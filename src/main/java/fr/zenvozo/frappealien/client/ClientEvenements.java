/*
 * Client game-bus handlers that connect the strike effects and the cinematic to vanilla rendering
 * and input. Each client tick drains presses of the skip key and advances FrappeClient. Camera,
 * FOV, player, hand, movement and GUI-layer events change only while Cinematique reports a running
 * cinematic or EffetsFrappe reports shake. Level rendering draws the space scene after entities
 * and records camera matrices and depth after weather for MoteurFx, which renders its passes
 * before the GUI; the HUD is drawn after the GUI.
 */
package fr.zenvozo.frappealien.client;

import fr.zenvozo.frappealien.FrappeAlien;
import fr.zenvozo.frappealien.client.cine.Cinematique;
import fr.zenvozo.frappealien.client.fx.EcranFx;
import fr.zenvozo.frappealien.client.fx.EffetsFrappe;
import fr.zenvozo.frappealien.client.fx.MoteurFx;
import fr.zenvozo.frappealien.client.fx.Passe;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = FrappeAlien.MODID, value = Dist.CLIENT)
public final class ClientEvenements {

    private ClientEvenements() {}

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();

        // Drains every queued press even with no level, so presses made outside a cinematic are
        // dropped rather than replayed later. The message goes to the action bar.
        while (ClientSetup.PASSER.consumeClick()) {
            if (Cinematique.enCours()) {
                Cinematique.passer();
                if (mc.player != null) {
                    mc.player.displayClientMessage(Component.translatable("frappealien.passe"), true);
                }
            }
        }

        if (mc.level == null) return;
        FrappeClient.tick();
    }

    @SubscribeEvent
    public static void deconnexion(ClientPlayerNetworkEvent.LoggingOut e) {
        // Stops all client strike state when leaving a server.
        FrappeClient.toutArreter();
    }

    @SubscribeEvent
    public static void angles(ViewportEvent.ComputeCameraAngles e) {
        float partial = (float) e.getPartialTick();
        // preparer gets this frame's partial tick before the shake value is read.
        EffetsFrappe.preparer(partial);
        float sec = EffetsFrappe.secousseCamera();
        float roulis = Cinematique.roulis();

        // a and b each stay within ±1.5. So at full shake (sec = 1), yaw moves up to 2.4 degrees,
        // pitch up to 1.8 and roll up to 2.4 on top of the cinematic roll. Without a level the
        // phase stays at 0.
        if (sec > 0.001f) {
            double t = (Minecraft.getInstance().level == null ? 0f
                : (double) Minecraft.getInstance().level.getGameTime() + partial) * 1.7;
            // Plusieurs fréquences d'un coup : un balancement propre au lieu d'un tremblement.
            float a = (float) (Math.sin(t * 7.3) * Math.cos(t * 3.1) + Math.sin(t * 11.7) * 0.5);
            float b = (float) (Math.cos(t * 6.1) * Math.sin(t * 2.7) + Math.cos(t * 13.3) * 0.5);
            e.setYaw(e.getYaw() + a * sec * 1.6f);
            e.setPitch(e.getPitch() + b * sec * 1.2f);
            roulis += (a - b) * sec * 0.8f;
        }
        // Roll is only written when the cinematic or the shake produced some.
        if (roulis != 0f) e.setRoll(e.getRoll() + roulis);
    }

    @SubscribeEvent
    public static void fov(ViewportEvent.ComputeFov e) {
        // Only events that use the configured FOV setting are changed, and a value of 0 or less
        // from Cinematique keeps the normal FOV.
        if (!e.usedConfiguredFov()) return;
        float f = Cinematique.fov();
        if (f > 0f) e.setFOV(f);
    }

    @SubscribeEvent
    public static void joueur(RenderPlayerEvent.Pre e) {
        Minecraft mc = Minecraft.getInstance();
        if (!Cinematique.enCours() || e.getEntity() != mc.player) return;
        // Distance runs from the cinematic camera to the local player's eyes; other players are
        // never hidden here.
        double d = Cinematique.positionCamera().distanceTo(mc.player.getEyePosition());
        // Caméra trop près du joueur : on le cache.
        if (d < 1.8) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void main(RenderHandEvent e) {
        if (Cinematique.enCours()) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void deplacement(MovementInputUpdateEvent e) {
        if (!Cinematique.enCours()) return;
        // Pendant la cinématique, toutes les entrées de déplacement sont neutralisées.
        e.getInput().forwardImpulse = 0;
        e.getInput().leftImpulse = 0;
        e.getInput().left = e.getInput().right = e.getInput().up = e.getInput().down = false;
        e.getInput().jumping = false;
        e.getInput().shiftKeyDown = false;
    }

    @SubscribeEvent
    public static void scene(RenderLevelStageEvent e) {
        Minecraft mc = Minecraft.getInstance();
        float partial = e.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Each stage returns early when FrappeClient.principale() is null, except the camera
        // capture.
        if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            if (FrappeClient.principale() == null) return;
            MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
            SceneEspace.dessiner(e.getPoseStack(), buffers, e.getCamera().getPosition(), partial);
            if (MoteurFx.DEBUG) SceneEspace.temoin(e.getPoseStack(), buffers, e.getCamera());
            // Flushes the shared buffer so the scene is drawn at this stage, before later stages
            // render over it.
            buffers.endBatch();
        } else if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            if (FrappeClient.principale() == null) return;
            if (MoteurFx.DEBUG) SceneEspace.temoinDirect(e.getPoseStack(), e.getCamera());
        } else if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            // Capture des matrices de la caméra, puis de la profondeur pendant une frappe.
            Vec3 c = e.getCamera().getPosition();
            // Matrices are captured every frame, even without a strike, so MoteurFx has the
            // current camera; depth is only copied while a strike is active.
            MoteurFx.get().capturerCamera(e.getProjectionMatrix(), e.getModelViewMatrix(), c.x, c.y, c.z);
            if (FrappeClient.principale() != null) MoteurFx.get().capturerProfondeur();
        }
    }

    @SubscribeEvent
    public static void avantInterface(RenderGuiEvent.Pre e) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        List<Passe> passes = EffetsFrappe.passes();
        EcranFx ecran = EffetsFrappe.ecran();
        if (passes.isEmpty() && !ecran.actif()) return;
        float partial = e.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Seconds for MoteurFx, taken modulo 100,000 ticks so the float keeps its precision. Game
        // time 250,000 plus half a tick gives 50,000.5 / 20 = 2,500.025 s, and the value wraps
        // every 5,000 s.
        float temps = (float) (((mc.level.getGameTime() % 100_000L) + partial) / 20.0);
        try {
            // Runs in the Pre event, so the effects land on the world image before the HUD is
            // drawn on top.
            MoteurFx.get().rendre(passes, ecran, temps);
        } catch (RuntimeException ex) {
            // Une erreur de rendu des effets ne doit pas tuer la partie.
            FrappeAlien.LOGGER.error("Frappe Alien : erreur de rendu des effets", ex);
        }
    }

    @SubscribeEvent
    public static void calques(RenderGuiLayerEvent.Pre e) {
        // Every GUI layer is cancelled during the cinematic, while Hud.dessiner in the Post event
        // is still called.
        if (Cinematique.enCours()) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void apresInterface(RenderGuiEvent.Post e) {
        Hud.dessiner(e.getGuiGraphics(), e.getPartialTick().getGameTimeDeltaPartialTick(false));
    }
}
