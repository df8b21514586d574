// Stand-in for the game host (Minecraft 1.21.1): the players on the server and the operators.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** The player joins: it enters its level, then PlayerEvent.PlayerLoggedInEvent. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** The player leaves: PlayerEvent.PlayerLoggedOutEvent, then it leaves its level. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.serverLevel().removePlayer(player);
        players.remove(player);
    }

    /**
     * A new player object takes the old one's place, in the overworld at the spawn point (PlayerEvent.Clone, then
     * PlayerEvent.PlayerRespawnEvent). keepAllPlayerData: coming back from the End rather than from death.
     */
    public ServerPlayer respawn(ServerPlayer player, boolean keepAllPlayerData) {
        player.serverLevel().removePlayer(player);
        ServerLevel level = server.overworld();
        ServerPlayer fresh = new ServerPlayer(server, level, player.getGameProfile());
        fresh.setGameMode(player.gameMode.getGameModeForPlayer());
        if (keepAllPlayerData) {
            for (int i = 0; i < player.getInventory().items.size(); i++) fresh.getInventory().items.set(i, player.getInventory().items.get(i));
        }
        fresh.moveTo(0.5, 65, 0.5, 0, 0);
        players.set(players.indexOf(player), fresh);
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, player, !keepAllPlayerData));
        level.addFreshEntity(fresh);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepAllPlayerData));
        return fresh;
    }

    /** Sends a packet to every player. */
    public void broadcastAll(net.minecraft.network.protocol.Packet<?> packet) {
        for (ServerPlayer p : players) p.connection.send(packet);
    }

    /** Sends the level's time, weather and border; the client reads the server's level here. */
    public void sendLevelInfo(ServerPlayer player, ServerLevel level) { }

    /** Sends the player its permission level; the client reads the server's here. */
    public void sendPlayerPermissionLevel(ServerPlayer player) { }

    public void op(GameProfile profile) { ops.add(profile.getId()); }
    public void deop(GameProfile profile) { ops.remove(profile.getId()); }
    public boolean isOp(GameProfile profile) { return ops.contains(profile.getId()); }
}
