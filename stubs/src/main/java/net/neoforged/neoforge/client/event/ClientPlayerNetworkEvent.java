// Stand-in for the game host (NeoForge 21.1): the client player joins (server start) or leaves (server stop) a world.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    /**
     * Stored but never exposed; the game's event returns it from getMultiPlayerGameMode().
     */
    private final MultiPlayerGameMode gameMode;
    private final LocalPlayer player;
    private final ClientPacketListener connection;

    protected ClientPlayerNetworkEvent(MultiPlayerGameMode gameMode, LocalPlayer player, ClientPacketListener connection) {
        this.gameMode = gameMode;
        this.player = player;
        this.connection = connection;
    }

    public LocalPlayer getPlayer() { return player; }
    public ClientPacketListener getConnection() { return connection; }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(MultiPlayerGameMode gameMode, LocalPlayer player, ClientPacketListener connection) { super(gameMode, player, connection); }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(MultiPlayerGameMode gameMode, LocalPlayer player, ClientPacketListener connection) { super(gameMode, player, connection); }
    }
}
