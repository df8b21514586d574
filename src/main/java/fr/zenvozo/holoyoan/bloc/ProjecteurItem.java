/*
 * Item form of the projector block: placing it on a block works as an ordinary block item, while a
 * right-click into empty air starts a call, handled by the server for a server player and opened
 * locally on the client. Its tooltip lists the four interactions as fixed styled lines.
 */
package fr.zenvozo.holoyoan.bloc;

import fr.zenvozo.holoyoan.client.ClientAcces;
import fr.zenvozo.holoyoan.serveur.Appels;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class ProjecteurItem extends BlockItem {

	public ProjecteurItem(Block bloc, Properties props) {
		super(bloc, props);
	}

	// clic droit dans le vide : lance un appel
	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		// use() runs on both sides; on the server the call only starts if the player is a
		// ServerPlayer.
		if (!level.isClientSide && player instanceof ServerPlayer sp) {
			Appels.appeler(sp);
		} else if (level.isClientSide) {
			// Passes false, whereas the public API entry point opens a call with true.
			ClientAcces.ouvrirAppel(false);
		}
		// sidedSuccess gives SUCCESS on the client and CONSUME on the server; the held stack is
		// returned without being shrunk.
		return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide);
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> lignes, TooltipFlag flag) {
		lignes.add(Component.literal("Pose-le : l'holo d'Orvane apparaît dessus.")
				.withStyle(ChatFormatting.AQUA));
		lignes.add(Component.literal("Clic droit sur le projecteur : lui parler.").withStyle(ChatFormatting.GRAY));
		lignes.add(Component.literal("Clic droit dans le vide : il apparaît devant toi.")
				.withStyle(ChatFormatting.GRAY));
		lignes.add(Component.literal("Accroupi + clic droit, main vide : changer sa taille.")
				.withStyle(ChatFormatting.DARK_GRAY));
	}
}
