/*
 * A decorative block with four horizontal facings and a box-shaped outline centred on the block's
 * footprint. The constructor builds the box once from the given half-width and height. Placement
 * turns the block toward the player, and the same box is returned for every state.
 */
package fr.zenvozo.rphone.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Peluche décorative orientable, centrée dans le bloc, dont la
 * collision dépend de la largeur et de la hauteur données.
 */
public class PlushBlock extends Block {

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    private final VoxelShape shape;

    public PlushBlock(BlockBehaviour.Properties properties, double halfWidth, double height) {
        super(properties);
        // Block.box works in sixteenths of a block, so a halfWidth of 4 and a height of 10 give a
        // box spanning 4 to 12 on X and Z and 0 to 10 vertically.
        this.shape = Block.box(8 - halfWidth, 0, 8 - halfWidth, 8 + halfWidth, height, 8 + halfWidth);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.SOUTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // Placement takes the opposite of the player's horizontal direction, so a player looking
        // north places a plush facing south, toward them.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The box ignores FACING, which works because it is square and centred.
        return shape;
    }
}
