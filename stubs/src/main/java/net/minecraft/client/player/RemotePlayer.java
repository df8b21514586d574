// Stand-in for the game host (Minecraft 1.21.1): another player as this client sees it, mirroring its server player.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;

public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer);
    }

    @Override public boolean isRemoved() { return serverPlayer().isRemoved(); }
    @Override public boolean isAlive() { return serverPlayer().isAlive(); }
}
