package fr.zenvozo.portailschoix.item;

import fr.zenvozo.portailschoix.PortailsChoix;
import fr.zenvozo.portailschoix.entity.Tapis;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Le tapis volant roulé : le déplier pour s'envoler. L'objet est consommé à
 * l'usage ; le tapis redevient un objet quand on en descend.
 */
public class TapisItem extends Item {

    public TapisItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Déjà sur une monture : rien à faire.
        if (player.m_20159_()) {
            return InteractionResultHolder.m_19098_(stack);
        }
        // Only the server spawns the carpet; the client goes straight to the final return.
        if (level instanceof ServerLevel monde) {
            Tapis tapis = (Tapis) ((EntityType) PortailsChoix.TAPIS.get()).m_20615_(monde);
            // If the entity cannot be created, fail without using up the item.
            if (tapis == null) {
                return InteractionResultHolder.m_19100_(stack);
            }
            // Placed 0.1 above the player and facing the player's yaw, with zero pitch.
            tapis.m_7678_(player.m_20185_(), player.m_20186_() + 0.1, player.m_20189_(),
                    player.m_146908_(), 0.0F);
            // The carpet is added to the level before the player is put on it.
            monde.m_7967_(tapis);
            player.m_7998_(tapis, true);
            monde.m_8767_(ParticleTypes.f_123759_,
                    tapis.m_20185_(), tapis.m_20186_() + 0.2, tapis.m_20189_(),
                    12, 0.5, 0.1, 0.5, 0.02);
            // When f_35937_ is set, the item is kept, but a dismount still hands a carpet back.
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237113_("Clic droit : t'envoler").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237113_("Regarde où aller et avance, accroupi pour descendre")
                .m_130940_(ChatFormatting.GRAY));
    }
}
