/*
 * Makes placing this block on the server start a fresh run. The saved state's dimension and
 * position are replaced, progress goes back to tier 1 with zero breaks, and control passes to
 * Logique.demarrer with the placing player when there is one. OneBlockData holds a single
 * position, so a block placed elsewhere takes over from the earlier one, and the placer is warned
 * when that happens.
 */
package fr.zenvozo.oneblock;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Le bloc unique. À la pose, (ré)initialise la série et enregistre sa position. */
public class OneBlockBlock extends Block {

    public OneBlockBlock(BlockBehaviour.Properties p) {
        super(p);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack itemStack) {
        // The saved data is reached through the server, so the client side returns here and the
        // reset runs only on the logical server.
        if (!(level instanceof ServerLevel sl)) return;
        OneBlockData d = OneBlockData.get(sl.getServer());

        // Remplacement de l'ANCIEN one block : on le signale.
        if (d.actif && d.pos != null
                && (!d.pos.equals(pos) || !d.dim.equals(Logique.dim(sl)))
                && placer instanceof ServerPlayer p) {
            // The warning needs an active run at a different position or dimension and a player
            // placer. Placing again at the same spot only resets the counters, silently.
            p.displayClientMessage(Component.literal("L'ancien One Block est désactivé : celui-ci prend le relais.")
                    .withStyle(ChatFormatting.YELLOW), false);
        }

        // Nouveau one block : suivi à zéro.
        d.actif = true;
        d.dim = Logique.dim(sl);
        // immutable() copies a mutable position, so the stored value cannot change under the saved
        // data later.
        d.pos = pos.immutable();
        d.palier = 1;
        d.cassages = 0;
        d.total = 0;
        d.dernier = "";
        // Without setDirty the reset would not be written to disk at the next save.
        d.setDirty();

        // A placer that is not a ServerPlayer, or no placer at all, is passed as null.
        Logique.demarrer(sl, d, placer instanceof ServerPlayer p ? p : null);
    }
}
