// Stand-in for the game host (Minecraft 1.21.1): an entry of the client's player list (tab list).
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

public class PlayerInfo {
    private final ServerPlayer player;

    public PlayerInfo(ServerPlayer player) {
        this.player = player;
    }

    public GameProfile getProfile() { return player.getGameProfile(); }
    public GameType getGameMode() { return player.gameMode.getGameModeForPlayer(); }
    /** The player's skin: the default skin of its UUID (no skin is downloaded here). */
    public PlayerSkin getSkin() { return DefaultPlayerSkin.get(getProfile().getId()); }
}
