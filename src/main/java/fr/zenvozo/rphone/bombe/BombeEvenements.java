package fr.zenvozo.rphone.bombe;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

/**
 * Le transfert de la bombe et l'anti-dépose.
 *
 * <ul>
 *   <li>Taper un joueur de la bombe ALLUMÉE te l'enlève de la main et
 *       la lui met. L'explosion suit le porteur.</li>
 *   <li>La bombe allumée ne reste jamais au sol : elle revient au joueur le
 *       plus proche (main libre, sinon inventaire), et si l'inventaire est
 *       plein, c'est l'explosion.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "rphone")
public final class BombeEvenements {

    private BombeEvenements() {}

    /** Transfert main à main : la bombe passe du poing du porteur à la cible. */
    @SubscribeEvent
    public static void taper(AttackEntityEvent e) {
        Player p = e.getEntity();
        ItemStack s = p.getMainHandItem();
        // Only a lit bomb changes the attack. An unlit bomb hits like any other item.
        if (!BombeItem.allumee(s)) return;

        // La bombe n'est pas une arme : on annule l'attaque.
        e.setCanceled(true);

        // The attack is already cancelled at this point. Hitting a mob or a spectator with a lit
        // bomb, or running on the client, does nothing at all.
        if (!(p instanceof ServerPlayer moi) || !(e.getTarget() instanceof ServerPlayer cible) || cible.isSpectator())
            return;

        // Échange : la bombe passe, l'objet qu'elle remplace rejoint
        // l'inventaire de la cible, ou tombe s'il est plein.
        ItemStack sienne = cible.getMainHandItem().copy();
        // The giver's hand is emptied before the target's hand is filled, so the bomb is never
        // held by both players at once.
        moi.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The copy keeps Debut and Duree. The countdown carries on from the same start and is not
        // reset.
        cible.setItemInHand(InteractionHand.MAIN_HAND, s.copy());
        if (!sienne.isEmpty() && !cible.getInventory().add(sienne)) {
            cible.drop(sienne, false);
        }

        ServerLevel sl = cible.serverLevel();
        sl.sendParticles(ParticleTypes.FLAME, cible.getX(), cible.getY() + 1.2, cible.getZ(),
                15, 0.3, 0.3, 0.3, 0.03);
        sl.playSound(null, cible.blockPosition(), SoundEvents.TNT_PRIMED, SoundSource.PLAYERS, 1.2f, 1.4f);
        cible.displayClientMessage(Component.translatable("rphone.bombe.recue")
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD), true);
        moi.displayClientMessage(Component.translatable("rphone.bombe.donnee", cible.getDisplayName())
                .withStyle(ChatFormatting.GREEN), true);
    }

    /** Une bombe allumée qui tombe ne reste jamais au sol. */
    @SubscribeEvent
    public static void auSol(EntityJoinLevelEvent e) {
        // Only server-side item entities are handled. Clients never cancel spawns here.
        if (e.getLevel().isClientSide() || !(e.getEntity() instanceof ItemEntity ie)) return;
        ItemStack s = ie.getItem();
        if (!BombeItem.allumee(s)) return;

        // L'entité au sol n'apparaît pas : la bombe revient au joueur le
        // plus proche (6 blocs).
        e.setCanceled(true);

        // If no player is within 6 blocks, the drop is already cancelled and the bomb simply
        // vanishes.
        Player proche = e.getLevel().getNearestPlayer(ie, 6.0);
        if (!(proche instanceof ServerPlayer sp)) return;

        if (sp.getMainHandItem().isEmpty()) {
            sp.setItemInHand(InteractionHand.MAIN_HAND, s.copy());
        } else if (!sp.getInventory().add(s.copy())) {
            // Main occupée ET inventaire plein : ça explose.
            BombeItem.exploser(sp.serverLevel(), sp);
        }
        // This message is sent in every case, even when the bomb has just exploded.
        sp.displayClientMessage(Component.translatable("rphone.bombe.pas_jeter")
                .withStyle(ChatFormatting.RED), true);
    }
}
