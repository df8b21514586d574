package fr.zenvozo.holoyoan.client;

import fr.zenvozo.holoyoan.HoloConfig;
import fr.zenvozo.holoyoan.entite.HoloAppel;
import fr.zenvozo.holoyoan.net.C2SAction;
import fr.zenvozo.holoyoan.net.Net;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;

/**
 * Mode holo : tant que l'écran holo est ouvert, le HUD peut être masqué (option MODE_F1) et la vue
 * est amenée vers l'holo. {@code options.hideGui} est rendu à sa valeur d'avant en sortant.
 */
@EventBusSubscriber(modid = "holoyoan", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class ModeHolo {

    private ModeHolo() {
    }

    /**
     * actif makes hideGui be saved on the first entry only. Re-entering while active keeps that
     * first value.
     */
    private static boolean actif;
    private static boolean ancienHideGui;
    static boolean appelEnCours;

    // Visée automatique de la caméra vers l'holo ou vers une cible fixe.
    private static boolean viser;
    private static int ticksVisee;
    private static Vec3 cibleFixe;

    static void entrer(boolean appel) {
        entrer(appel, null);
    }

    /** {@code cible} : point fixe à viser (projecteur) ; nul pour viser son propre holo d'appel. */
    static void entrer(boolean viserHolo, Vec3 cible) {
        Minecraft mc = Minecraft.getInstance();
        if (!actif) {
            // Première entrée : on garde le réglage à rendre en sortant.
            ancienHideGui = mc.options.hideGui;
            actif = true;
        }
        // The HUD is hidden only if MODE_F1 is set at entry, but sortir always restores hideGui.
        if (HoloConfig.lire(HoloConfig.MODE_F1)) {
            mc.options.hideGui = true;
        }
        viser = viserHolo;
        cibleFixe = cible;
        ticksVisee = 0;
    }

    static void sortir() {
        if (!actif) {
            return;
        }
        actif = false;
        viser = false;
        Minecraft.getInstance().options.hideGui = ancienHideGui;
    }

    @SubscribeEvent
    public static void hud(RenderGuiLayerEvent.Pre e) {
        if (actif && HoloConfig.lire(HoloConfig.MODE_F1)) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post e) {
        Minecraft mc = Minecraft.getInstance();
        // Consumes every queued press this tick. A press opens a call only with no screen open and
        // a player in a level.
        while (ClientSetup.APPELER.consumeClick()) {
            if (mc.screen == null && mc.player != null && mc.level != null) {
                ClientAcces.ouvrirAppel(true);
            }
        }
        // On the first tick without the holo screen, holo mode ends and any call in progress is
        // closed.
        if (!(mc.screen instanceof EcranHolo)) {
            if (actif) {
                sortir(); // l'écran holo est fermé
            }
            if (appelEnCours) {
                // L'appel se termine avec la fermeture de l'écran : on prévient le serveur.
                appelEnCours = false;
                Net.versServeur(new C2SAction((byte) 1, 0));
            }
        }
        if (viser && mc.player != null && mc.level != null) {
            LocalPlayer p = mc.player;
            if (++ticksVisee > 80) { // abandon au bout de 4 s
                viser = false;
                return;
            }
            Vec3 cible;
            if (cibleFixe != null) {
                cible = cibleFixe;
            } else {
                HoloAppel h = monHolo(p);
                // Waits until the holo has existed for 2 ticks.
                if (h == null || h.tickCount < 2) {
                    return; // holo pas encore là : on réessaie au tick suivant
                }
                cible = h.position().add(0, 0.95, 0);
            }
            Vec3 oeil = p.getEyePosition();
            // 2.25 is 1.5 blocks squared.
            if (oeil.distanceToSqr(cible) < 2.25) {
                viser = false; // trop près pour viser
                return;
            }
            double dx = cible.x - oeil.x;
            double dy = cible.y - oeil.y;
            double dz = cible.z - oeil.z;
            // The extra 20 degrees offsets the view so the holo is not dead centre.
            float lacet = (float) (Mth.atan2(dz, dx) * 57.29577951308232) - 90f + 20f;
            float tangage = (float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 57.29577951308232);
            // Rapprochement exponentiel par tick vers l'angle visé.
            float k = 0.22f;
            // wrapDegrees turns the short way round, so yaw is not limited to ±180.
            float nouveauLacet = p.getYRot() + Mth.wrapDegrees(lacet - p.getYRot()) * k;
            float nouveauTangage = p.getXRot() + (tangage - p.getXRot()) * k;
            p.setYRot(nouveauLacet);
            p.setXRot(Mth.clamp(nouveauTangage, -90f, 90f));
            if (Math.abs(Mth.wrapDegrees(lacet - p.getYRot())) < 0.5f
                    && Math.abs(tangage - p.getXRot()) < 0.5f) {
                viser = false;
            }
        }
    }

    /** Le plus proche des holos d'appel actifs du joueur, dans un rayon de 8 blocs. */
    private static HoloAppel monHolo(LocalPlayer p) {
        // Only holos that are not ending and belong to this player count.
        List<HoloAppel> l = p.level().getEntitiesOfClass(HoloAppel.class, p.getBoundingBox().inflate(8.0),
                h -> h.fin() < 0 && h.proprio().map(p.getUUID()::equals).orElse(false));
        HoloAppel meilleur = null;
        double d = Double.MAX_VALUE;
        for (HoloAppel h : l) {
            double dd = h.distanceToSqr(p);
            if (dd < d) {
                d = dd;
                meilleur = h;
            }
        }
        return meilleur;
    }

    @SubscribeEvent
    public static void deconnexion(ClientPlayerNetworkEvent.LoggingOut e) {
        // Clears appelEnCours without sending the end-of-call message to the server.
        sortir();
        appelEnCours = false;
        EtatClient.vider();
    }
}
