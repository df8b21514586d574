// Stand-in for the game host (Minecraft 1.21.1): players' entries in the clients' player list (tab list) change.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/**
 * Holds the live players, whereas the game's packet copies each player's listed data when it is
 * built.
 */
public record ClientboundPlayerInfoUpdatePacket(EnumSet<Action> actions, List<ServerPlayer> players) implements Packet<ClientGamePacketListener> {
    public ClientboundPlayerInfoUpdatePacket(Action action, ServerPlayer player) {
        this(EnumSet.of(action), List.of(player));
    }

    public static ClientboundPlayerInfoUpdatePacket createPlayerInitializing(Collection<ServerPlayer> players) {
        return new ClientboundPlayerInfoUpdatePacket(EnumSet.of(Action.ADD_PLAYER, Action.INITIALIZE_CHAT, Action.UPDATE_GAME_MODE,
                Action.UPDATE_LISTED, Action.UPDATE_LATENCY, Action.UPDATE_DISPLAY_NAME), List.copyOf(players));
    }

    public enum Action {
        ADD_PLAYER, INITIALIZE_CHAT, UPDATE_GAME_MODE, UPDATE_LISTED, UPDATE_LATENCY, UPDATE_DISPLAY_NAME
    }
}
