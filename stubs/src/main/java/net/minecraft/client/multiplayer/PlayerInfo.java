// Stand-in for the game host (Minecraft 1.21.1): an entry of the client's player list (tab list).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public class PlayerInfo {
    private final ServerPlayer player;

    public PlayerInfo(ServerPlayer player) {
        this.player = player;
    }

    public GameProfile getProfile() { return player.getGameProfile(); }
    public GameType getGameMode() { return player.gameMode.getGameModeForPlayer(); }
    public int getLatency() { return 0; }
}
