// Stand-in for the game host (Minecraft 1.21.1): the client's side of acting on the world; in single player it acts
// through the server player it mirrors.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        ServerPlayer sp = player.serverPlayer();
        return sp.gameMode.useItemOn(sp, sp.serverLevel(), sp.getItemInHand(hand), hand, hit);
    }

    public GameType getPlayerMode() { return minecraft.player.serverPlayer().gameMode.getGameModeForPlayer(); }
}
