package fr.zenvozo.holoyoan.serveur;

import fr.zenvozo.holoyoan.ia.Assistant;
import fr.zenvozo.holoyoan.ia.Cle;
import fr.zenvozo.holoyoan.ia.Guides;
import fr.zenvozo.holoyoan.ia.Pack;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/** Vie serveur : prépare le dossier de config au démarrage, et nettoie
 *  (assistant, pack, guides) à l'arrêt. */
@EventBusSubscriber(modid = "holoyoan", bus = EventBusSubscriber.Bus.GAME)
public final class ServeurEvents {

    private ServeurEvents() {
    }

    @SubscribeEvent
    public static void demarre(ServerStartedEvent event) {
        // Runs once the server has fully started.
        Cle.preparerDossier();
    }

    @SubscribeEvent
    public static void arret(ServerStoppingEvent event) {
        // Runs on stopping, while players and levels still exist.
        Assistant.arreter();
        Pack.oublier();
        Guides.oublier();
    }

    /** Déconnexion d'un joueur : on raccroche son éventuel appel et on oublie sa session. */
    @SubscribeEvent
    public static void deconnexion(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            // The holo is only removed if it is found in the player's current level. The map entry
            // is dropped either way.
            Appels.raccrocher(p);
            Appels.oublier(p.getUUID());
            Assistant.oublier(p.getUUID());
        }
    }
}
