package fr.zenvozo.portailschoix.block;

import fr.zenvozo.portailschoix.server.Portails;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Bloc du cadre d'un portail (arc-en-ciel, néon, cristal, ambre). Un clic droit sur l'un d'eux
 * ouvre le menu du portail, ou dit ce qui manque au cadre ; le serveur en décide dans {@link Portails}.
 */
public class CadreBlock extends Block {

    public CadreBlock(BlockBehaviour.Properties p) {
        super(p);
    }

    /** Clic de la main principale : le client répond SUCCESS, le serveur confie le clic à Portails. */
    @Override
    protected InteractionResult useWithoutItem(BlockState s, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        return Portails.clicCadre((ServerLevel) level, pos, (ServerPlayer) player)
                ? InteractionResult.CONSUME : InteractionResult.PASS;
    }
}
