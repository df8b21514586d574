// Stand-in for the game host (Minecraft 1.21.1): a sign on a post, turned in 16 steps, waterloggable, walked through.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * This sign has no block entity or wood type, unlike Minecraft's, which keeps its text in a block
 * entity.
 */
public class StandingSignBlock extends Block {
    public StandingSignBlock(Properties p) {
        super(p);
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.ROTATION_16, BlockStateProperties.WATERLOGGED);
    }

    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.box(0.25, 0, 0.25, 0.75, 1, 0.75);
    }
}
