package fr.zenvozo.rphone.net;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Garde la morph active de chaque joueur et la diffuse aux clients.
 * <p>
 * {@link #set} applique ou ôte une morph — la diffusion réseau S2CMorph se fait à l'intérieur.
 */
public final class MorphService {

    private MorphService() { }

    /** morphKey par joueur ; absent = pas de morph active. */
    private static final Map<UUID, String> MORPHS = new ConcurrentHashMap<>();

    /**
     * Applique / change / retire la morph d'un joueur.
     * @param morphKey variant ou vide pour retirer
     */
    public static void set(MinecraftServer server, ServerPlayer player, String morphKey) {
        if (morphKey == null || morphKey.isEmpty()) {
            MORPHS.remove(player.getUUID());
        } else {
            MORPHS.put(player.getUUID(), morphKey);
        }
        S2CMorph packet = new S2CMorph(player.getUUID(), morphKey == null ? "" : morphKey);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            Net.toPlayer(p, packet);
        }
    }

    /** Renvoie la morph active du joueur (chaîne vide si aucune). */
    public static String get(UUID id) {
        return MORPHS.getOrDefault(id, "");
    }

    /** Envoie à {@code to} toutes les morphs actuellement actives. */
    public static void sendAll(ServerPlayer to) {
        for (Map.Entry<UUID, String> e : MORPHS.entrySet()) {
            Net.toPlayer(to, new S2CMorph(e.getKey(), e.getValue()));
        }
    }
}
