/*
 * Lets a player unroll a flying carpet by using the item. On the server, a player who is not
 * already riding gets a new Tapis entity spawned just above their feet, is mounted on it, sees a
 * puff of particles, and loses one item unless instabuild is set. On the client, use only reports
 * success. Two fixed gray hover lines explain the controls.
 */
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
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Déjà sur une monture : rien à faire.
        if (player.isPassenger()) {
            return InteractionResultHolder.pass(stack);
        }
        // Only the server spawns and mounts; the client skips straight to the shared result.
        if (level instanceof ServerLevel monde) {
            Tapis tapis = (Tapis) ((EntityType) PortailsChoix.TAPIS.get()).create(monde);
            if (tapis == null) {
                // A null entity leaves the stack unchanged and reports failure.
                return InteractionResultHolder.fail(stack);
            }
            // Starts 0.1 above the player's feet, facing their yaw, with pitch reset to zero.
            tapis.moveTo(player.getX(), player.getY() + 0.1, player.getZ(),
                    player.getYRot(), 0.0F);
            monde.addFreshEntity(tapis);
            // Added to the world first, then ridden; true forces the mount.
            player.startRiding(tapis, true);
            // 12 POOF particles, spread 0.5 sideways and 0.1 vertically, at speed 0.02.
            monde.sendParticles(ParticleTypes.POOF,
                    tapis.getX(), tapis.getY() + 0.2, tapis.getZ(),
                    12, 0.5, 0.1, 0.5, 0.02);
            // When instabuild is set, the item is kept, but a dismount still hands a carpet back.
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }
        // Success on the client, consume on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
        // Literal text, not translation keys, shown whatever the tooltip flag.
        tip.add(Component.literal("Clic droit : t'envoler").withStyle(ChatFormatting.GRAY));
        tip.add(Component.literal("Regarde où aller et avance, accroupi pour descendre")
                .withStyle(ChatFormatting.GRAY));
    }
}
