/*
 * Defines a projector block with a fixed two-part shape and a ProjecteurBlockEntity that stores
 * its state. A sneaking right-click advances the hologram size on the server, shows the new size
 * name and plays a click. A plain right-click opens the projector screen on the client through
 * ClientAcces.
 */
package fr.zenvozo.holoyoan.bloc;

import fr.zenvozo.holoyoan.client.ClientAcces;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ProjecteurBlock extends BaseEntityBlock {

    /** Socle (2..14) surmonté d'un fût (5..11) : forme du projecteur. */
    private static final VoxelShape FORME = Shapes.or(
            Block.box(2, 0, 2, 14, 3, 14),
            Block.box(5, 3, 5, 11, 4, 11));

    public ProjecteurBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The codec rebuilds the block from its Properties alone, since the block has no other
        // fields.
        return simpleCodec(ProjecteurBlock::new);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The same shape is returned for every state and context, so the outline never changes
        // with orientation.
        return FORME;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Model rendering is requested explicitly so the block draws its baked model.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed projector gets its own entity, so each one keeps its own hologram size.
        return new ProjecteurBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // useWithoutItem is only called for the main hand, so one click never acts twice.
        if (player.isShiftKeyDown()) {
            // Accroupi : cycle la taille de l'hologramme (4 tailles).
            if (!level.isClientSide && level.getBlockEntity(pos) instanceof ProjecteurBlockEntity be) {
                // The size changes only on the server side, and the instanceof check skips
                // positions whose block entity is missing or of another type.
                be.tailleSuivante();
                // Passing true shows the message above the hotbar instead of in chat.
                player.displayClientMessage(
                        Component.literal("Taille de l'holo : " + be.nomTaille()),
                        true);
                // A null player makes the click audible to every nearby player, the clicker
                // included.
                level.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 0.6F, 1.4F);
            }
            // Returning here keeps a sneaking click from also opening the screen.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (level.isClientSide) {
            // The screen opens only on the client, and the server side just reports success.
            ClientAcces.ouvrirProjecteur(pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
