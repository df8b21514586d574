package fr.zenvozo.prophunt;

import fr.zenvozo.prophunt.server.DisguiseService;

import java.util.List;

import javax.annotation.Nullable;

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
        Player player = ctx.m_43723_();
        if (player == null) return InteractionResult.PASS;
        // The client stops here. Disguise changes only happen on the server.
        if (ctx.m_43725_().f_46443_) return InteractionResult.SUCCESS;

        ServerPlayer sp = (ServerPlayer) player;
        // Sneaking only undisguises someone who is already disguised. A sneaking player who is not
        // disguised still turns into the clicked block.
        if (sp.m_6144_() && DisguiseService.isDisguised(sp)) {
            DisguiseService.undisguise(sp, false);
        } else {
            DisguiseService.disguiseAsBlock(sp, ctx.m_8083_());
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // This path runs only when no block was targeted. It acts only on the server and for
        // ServerPlayer instances.
        if (!level.f_46443_ && player instanceof ServerPlayer sp) {
            if (sp.m_6144_() && DisguiseService.isDisguised(sp)) {
                DisguiseService.undisguise(sp, false);
            } else {
                // Item look comes from the OTHER hand.
                ItemStack other = player.m_21120_(
                        hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND);
                // An empty other hand gives only a chat hint and leaves the disguise unchanged.
                if (!other.m_41619_()) {
                    DisguiseService.disguiseAsItem(sp, other);
                } else {
                    sp.m_5661_(Component.m_237113_("Vise un objet posé, ou tiens un objet dans l'autre main")
                            .m_130940_(ChatFormatting.YELLOW), true);
                }
            }
        }
        // The same stack comes back unchanged, and the side flag picks the result kind.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Clic droit sur un objet posé : tu deviens cet objet").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Objet dans l'autre main + clic droit : pareil").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Accroupi + clic droit : redevenir toi-même").m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return false;
    }
}
