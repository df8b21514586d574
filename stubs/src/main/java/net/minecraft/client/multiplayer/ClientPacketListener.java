// Stand-in for the game host (Minecraft 1.21.1): the client's connection to the integrated server: chat and command
// lines go to it, and it knows the players online.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    private ServerPlayer serverPlayer() {
        minecraft.syncPlayer();
        return minecraft.player.serverPlayer();
    }

    /** A command line (without its slash) run on the server as this player. */
    /** The experimental features of the world joined (none here). */
    public net.minecraft.world.flag.FeatureFlagSet enabledFeatures() { return net.minecraft.world.flag.FeatureFlagSet.of(); }

    public void sendCommand(String command) {
        ServerPlayer serverPlayer = serverPlayer();
        serverPlayer.getServer().getCommands().performPrefixedCommand(serverPlayer.createCommandSourceStack(), command);
    }

    /** A chat line: NeoForge's ClientChatEvent may change or cancel it first; every player on the server receives it. */
    public void sendChat(String message) {
        message = net.neoforged.neoforge.client.ClientHooks.onClientSendMessage(message);
        if (message.isEmpty()) return;
        ServerPlayer serverPlayer = serverPlayer();
        Component line = Component.literal("<" + serverPlayer.getScoreboardName() + "> " + message);
        for (ServerPlayer p : serverPlayer.getServer().getPlayerList().getPlayers()) p.sendSystemMessage(line);
    }

    public PlayerInfo getPlayerInfo(UUID id) {
        for (ServerPlayer p : serverPlayer().getServer().getPlayerList().getPlayers()) if (p.getUUID().equals(id)) return new PlayerInfo(p);
        return null;
    }

    public PlayerInfo getPlayerInfo(String name) {
        for (ServerPlayer p : serverPlayer().getServer().getPlayerList().getPlayers()) if (p.getScoreboardName().equals(name)) return new PlayerInfo(p);
        return null;
    }

    public ClientLevel getLevel() { return minecraft.level; }
    public RegistryAccess registryAccess() { return serverPlayer().getServer().registryAccess(); }
}
