/*
 * Defines a 27-slot storage block. The block creates a RecupBlockEntity at its position and opens
 * that entity as a menu on a server-side right click. It drops the entity's contents when the
 * block is replaced by a different block. The codec rebuilds the block from its properties alone.
 */
package fr.zenvozo.amelioration.bloc;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Le coffre « récup » : un coffre de 27 cases (voir {@link RecupBlockEntity}). */
public class RecupBlock extends BaseEntityBlock {

    /**
     * Built from the properties-only constructor, because codec() has to return one.
     */
    public static final MapCodec<RecupBlock> CODEC = simpleCodec(RecupBlock::new);

    public RecupBlock(BlockBehaviour.Properties p) {
        super(p);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RecupBlockEntity(pos, state);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock defaults to an invisible shape; MODEL makes the block's model draw.
        return RenderShape.MODEL;
    }

    /** Clic droit : ouvre le coffre (côté serveur). */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client answers SUCCESS so the hand swings, and the menu is opened only on the
        // server.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (level.getBlockEntity(pos) instanceof RecupBlockEntity coffre) {
            // The entity acts as its own menu provider; if the block entity is missing or of
            // another type, nothing opens but the click is still consumed.
            player.openMenu(coffre);
        }
        return InteractionResult.CONSUME;
    }

    /** Cassé : son contenu tombe au sol. */
    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState nouvel, boolean deplace) {
        // A state change within the same block makes state.is(...) true, so contents drop only
        // when the block becomes something else.
        if (!state.is(nouvel.getBlock()) && level.getBlockEntity(pos) instanceof RecupBlockEntity coffre) {
            Containers.dropContents(level, pos, coffre);
            // Neighbouring comparators re-read their signal now that the container is gone.
            level.updateNeighbourForOutputSignal(pos, this);
        }
        // Runs after the drop, so the block entity is still readable when its contents are taken.
        super.onRemove(state, level, pos, nouvel, deplace);
    }
}
