/*
 * Handles right-clicking the ground with the portal kit. On the server side it picks a base
 * position and asks Portails.construire to build a portal facing the player. When the build
 * succeeds it uses up one kit, unless the player can build instantly. When the build fails it
 * shows a red action-bar message and the use fails. The tooltip lists the three gestures.
 */
package fr.zenvozo.portailschoix.item;

import fr.zenvozo.portailschoix.server.Portails;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;

/**
 * Item « Kit de portail » : un clic droit sur le sol construit un portail. On choisit ensuite ce
 * que fait le portail en cliquant le cadre.
 */
public class KitPortailItem extends Item {

    public KitPortailItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        // Building happens only for a server player. Every other case, including a null player,
        // returns the sided success result and builds nothing.
        if (!(ctx.getPlayer() instanceof ServerPlayer joueur)) {
            return InteractionResult.sidedSuccess(ctx.getLevel().isClientSide);
        }
        // The cast relies on the server-side branch reached through the check above.
        ServerLevel niveau = (ServerLevel) ctx.getLevel();
        // Bloc visé remplaçable : le portail se construit sur le bloc juste dessous.
        BlockPos bas = ctx.getLevel().getBlockState(ctx.getClickedPos()).canBeReplaced()
                ? ctx.getClickedPos().below() : ctx.getClickedPos();

        // The build is tried before the stack is touched, so a failed build leaves the kit in
        // hand.
        if (!Portails.construire(niveau, joueur, bas, joueur.getDirection())) {
            joueur.displayClientMessage(
                    Component.literal("Pas assez de place ici (5 de large, 6 de haut)")
                            .withStyle(ChatFormatting.RED), true);
            return InteractionResult.FAIL;
        }
        // Instant build is the creative-mode ability, so those players keep the kit.
        if (!joueur.getAbilities().instabuild) {
            ctx.getItemInHand().shrink(1);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void appendHoverText(ItemStack pile, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.literal("Clic droit par terre : pose un portail").withStyle(ChatFormatting.GRAY));
        tip.add(Component.literal("Clic droit sur le cadre : choisir l'effet").withStyle(ChatFormatting.GRAY));
        tip.add(Component.literal("Jette un colorant dedans : change sa couleur").withStyle(ChatFormatting.GRAY));
    }
}
