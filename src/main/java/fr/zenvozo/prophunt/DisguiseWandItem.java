/*
 * Turns this item into a disguise trigger for server players. Clicking a block disguises the
 * player as that block, and clicking in the air disguises them as whatever the other hand holds.
 * Sneaking while disguised reverts them instead. Both click paths check sneak-and-disguised first,
 * so undisguising takes priority over a new disguise. Client-side calls never touch
 * DisguiseService, so all disguise state changes happen on the server.
 */
package fr.zenvozo.prophunt;

import fr.zenvozo.prophunt.server.DisguiseService;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * The disguise wand.
 * <ul>
 *   <li>Right-click a block → disguised as that block.</li>
 *   <li>Right-click with an item in the other hand → disguised as that item.</li>
 *   <li>Sneak + right-click while disguised → back to yourself.</li>
 * </ul>
 */
public class DisguiseWandItem extends Item {

    public DisguiseWandItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext ctx) {
        Player player = ctx.getPlayer();
        if (player == null) return InteractionResult.PASS;
        // On the client this returns SUCCESS without acting, so the click is consumed while the
        // server-side call does the actual work.
        if (ctx.getLevel().isClientSide) return InteractionResult.SUCCESS;

        // The cast assumes any player reaching this server-side branch is a ServerPlayer.
        ServerPlayer sp = (ServerPlayer) player;
        if (sp.isShiftKeyDown() && DisguiseService.isDisguised(sp)) {
            DisguiseService.undisguise(sp, false);
        } else {
            DisguiseService.disguiseAsBlock(sp, ctx.getClickedPos());
        }
        // Returning SUCCESS rather than PASS stops further processing of this click, so a block
        // click never also runs the other-hand item path in use().
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            if (sp.isShiftKeyDown() && DisguiseService.isDisguised(sp)) {
                DisguiseService.undisguise(sp, false);
            } else {
                // Item look comes from the OTHER hand.
                ItemStack other = player.getItemInHand(
                        hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
                // With an empty other hand the disguise stays as it was, and the true flag shows
                // the hint on the action bar rather than in chat.
                if (!other.isEmpty()) {
                    DisguiseService.disguiseAsItem(sp, other);
                } else {
                    sp.displayClientMessage(Component.literal("Vise un objet posé, ou tiens un objet dans l'autre main")
                            .withStyle(ChatFormatting.YELLOW), true);
                }
            }
        }
        // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.literal("Clic droit sur un objet posé : tu deviens cet objet").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Objet dans l'autre main + clic droit : pareil").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Accroupi + clic droit : redevenir toi-même").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // This is always false, so the wand never shows the enchantment glint.
        return false;
    }
}
