package fr.zenvozo.prophunt;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;

/**
 * Which disguise each player currently wears, kept separately for the server and the client side,
 * keyed by player UUID.
 */
public final class Disguises {
    /**
     * Kept as separate maps so that when the client and server run in one process, each side keeps
     * its own view.
     */
    public static final Map<UUID, Disguise> SERVER = new ConcurrentHashMap<>();
    public static final Map<UUID, Disguise> CLIENT = new ConcurrentHashMap<>();

    private Disguises() {}

    /** The running side's disguise for this player, or null if they are not disguised there. */
    @Nullable
    public static Disguise get(Player player) {
        // The player's level decides which side's map is read.
        return (player.level().isClientSide ? CLIENT : SERVER).get(player.getUUID());
    }
}
