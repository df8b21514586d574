package fr.zenvozo.portailschoix;

import fr.zenvozo.portailschoix.client.ClientEtats;
import fr.zenvozo.portailschoix.server.Effets;

import net.minecraft.world.entity.player.Player;

/** "Être en mode fantôme", lisible depuis le code commun : serveur = effet, client = ClientEtats. */
public final class Fantome {
    private Fantome() {}

    /**
     * On the client this asks ClientEtats. On the server it checks the active FANTOME effect.
     */
    public static boolean actif(Player p) {
        if (p.level().isClientSide) return ClientEtats.fantome(p);
        return Effets.actif(p, Choix.FANTOME);
    }
}
