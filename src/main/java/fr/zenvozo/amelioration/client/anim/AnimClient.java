/*
 * Collects plan chunks sent in numbered parts, decodes a plan once every part of an id has
 * arrived, and keeps one running animation per id. Each client tick advances and prunes the
 * animations whose plan dimension matches the current level. The render event draws those same
 * animations after translucent blocks. Both static maps are emptied on logout, and animations are
 * also dropped whenever no level is loaded.
 */
package fr.zenvozo.amelioration.client.anim;

import fr.zenvozo.amelioration.Amelioration;
import fr.zenvozo.amelioration.travaux.Plan;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Réassemble les plans reçus par paquets et joue les animations
 * correspondantes, dans la dimension où elles ont lieu.
 */
@EventBusSubscriber(modid = "amelioration", value = Dist.CLIENT)
public final class AnimClient {

    /** Paquets en cours de réception, par plan. */
    private static final Map<Integer, byte[][]> RECEPTION = new HashMap<>();

    /**
     * Running animations by plan id; insertion order sets the order in which they are ticked and
     * drawn.
     */
    private static final Map<Integer, AnimEnCours> ANIMS = new LinkedHashMap<>();

    private AnimClient() {
    }

    public static void recevoirPartie(int id, int index, int total, byte[] donnees) {
        // Rejects impossible headers and caps a plan at 64 parts; the index must lie in [0,
        // total).
        if (total <= 0 || total > 64 || index < 0 || index >= total) return;
        // The array length is fixed by the first part received for this id; a later part
        // announcing another total is dropped by the next check, and a repeated index simply
        // overwrites the earlier part.
        byte[][] parts = RECEPTION.computeIfAbsent(id, k -> new byte[total][]);
        if (parts.length != total) return;
        parts[index] = donnees;
        for (byte[] p : parts) {
            if (p == null) return;
        }
        // The parts are removed before decoding, so an unreadable plan leaves no stale parts
        // behind; a new plan under the same id replaces any running animation.
        RECEPTION.remove(id);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.writeBytes(p);
        try {
            Plan plan = Plan.decoder(out.toByteArray());
            ANIMS.put(id, new AnimEnCours(plan));
        } catch (Exception e) {
            Amelioration.LOGGER.error("Plan d'animation illisible", e);
        }
    }

    /** Arrête l'animation et oublie les paquets en attente pour ce plan. */
    public static void arreter(int id) {
        ANIMS.remove(id);
        RECEPTION.remove(id);
    }

    private static boolean memeDimension(AnimEnCours a, ClientLevel level) {
        // The plan dimension is compared to the level's resource location string, for example
        // minecraft:overworld.
        return level.dimension().location().toString().equals(a.plan.dimension);
    }

    // ---- tick et rendu ----------------------------------------------------

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post e) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            ANIMS.clear();
            return;
        }
        if (ANIMS.isEmpty()) return;
        // Iterates over a copy because entries are removed inside the loop; animations in another
        // dimension are kept but not advanced.
        for (var en : new ArrayList<>(ANIMS.entrySet())) {
            AnimEnCours a = en.getValue();
            if (!memeDimension(a, level)) continue;
            try {
                a.tick(level);
            } catch (Exception ex) {
                Amelioration.LOGGER.error("Erreur d'animation", ex);
                ANIMS.remove(en.getKey());
                continue;
            }
            if (a.fini(level)) ANIMS.remove(en.getKey());
        }
    }

    @SubscribeEvent
    public static void rendu(RenderLevelStageEvent e) {
        // The event fires once per stage; drawing only after translucent blocks keeps each
        // animation to one draw per frame.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        if (ANIMS.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null) return;
        for (var en : new ArrayList<>(ANIMS.entrySet())) {
            AnimEnCours a = en.getValue();
            if (!memeDimension(a, level)) continue;
            try {
                a.rendu(e.getPoseStack(), mc.renderBuffers().bufferSource(), e.getCamera(),
                        e.getPartialTick().getGameTimeDeltaPartialTick(false), level);
            } catch (Exception ex) {
                Amelioration.LOGGER.error("Erreur de rendu d'animation", ex);
                // A failing animation is dropped so the error is not logged again on every frame.
                ANIMS.remove(en.getKey());
            }
        }
    }

    @SubscribeEvent
    public static void deconnexion(ClientPlayerNetworkEvent.LoggingOut e) {
        ANIMS.clear();
        RECEPTION.clear();
    }
}
