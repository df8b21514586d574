package fr.zenvozo.rphone.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.Util;

/**
 * Etat client de l'effet : entites concernees et instant d'activation.
 */
public final class ClientCaca {

    private ClientCaca() {}

    /** id d'entite -> instant (ms) d'activation. */
    public static final Map<Integer, Long> ACTIFS = new ConcurrentHashMap<>();

    /**
     * Deactivating an id that is not active does nothing.
     */
    public static void mettre(int entite, boolean actif) {
        if (actif) {
            // On conserve l'instant d'activation si le paquet est rejoue.
            ACTIFS.putIfAbsent(entite, Util.getMillis());
        } else {
            ACTIFS.remove(entite);
        }
    }
}
