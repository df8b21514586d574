// Stand-in for the game host (Minecraft 1.21.1): the client's side of acting on the world; in single player it acts
// through the server player it mirrors.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.item.ItemStack;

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

    /** Uses a hand on a block: the block's part first on the client's level as the client player, then all on the server. */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        ServerPlayer sp = player.serverPlayer();
        InteractionResult client = ServerPlayerGameMode.useOnBlock(player, player.clientLevel, player.getItemInHand(hand), hand, hit);
        InteractionResult server = sp.gameMode.useItemOn(sp, sp.serverLevel(), sp.getItemInHand(hand), hand, hit);
        return client.consumesAction() ? client : server;
    }

    /** Uses the item in a hand in the air: first on the client, then on the server. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        LocalPlayer lp = (LocalPlayer) player;
        ServerPlayer sp = lp.serverPlayer();
        ItemStack stack = lp.getItemInHand(hand);
        InteractionResult client = stack.isEmpty() ? InteractionResult.PASS : stack.use(lp.clientLevel, lp, hand).getResult();
        InteractionResult server = sp.gameMode.useItem(sp, sp.serverLevel(), sp.getItemInHand(hand), hand);
        return client.consumesAction() ? client : server;
    }

    /**
     * A right-click on an entity: the client's part first (the entity as the client's level holds it), then the
     * server's.
     */
    public InteractionResult interact(Player player, Entity target, InteractionHand hand) {
        LocalPlayer lp = (LocalPlayer) player;
        Level own = target.level();
        target.setLevel(minecraft.level);
        InteractionResult client;
        try {
            client = lp.interactOn(target, hand);
        } finally {
            target.setLevel(own);
        }
        InteractionResult server = lp.serverPlayer().interactOn(target, hand);
        return client.consumesAction() ? client : server;
    }

    /** A click on a slot of the open menu, done by the server player's menu (which then sends its changes back). */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, net.minecraft.world.inventory.ClickType type,
            net.minecraft.world.entity.player.Player player) {
        ServerPlayer sp = minecraft.player.serverPlayer();
        if (sp.containerMenu.containerId != containerId) return;
        sp.containerMenu.clicked(slotId, button, type, sp);
        sp.containerMenu.broadcastChanges();
    }

    /** A button of the open menu (its id), pressed on the server player's menu. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer sp = minecraft.player.serverPlayer();
        if (sp.containerMenu.containerId == containerId && sp.containerMenu.stillValid(sp) && sp.containerMenu.clickMenuButton(sp, buttonId)) {
            sp.containerMenu.broadcastChanges();
        }
    }
}
