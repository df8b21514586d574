// Stand-in for the game host (Minecraft 1.21.1): a door, two blocks tall (a lower and an upper half), 3 pixels thick.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DoorBlock extends Block {
    public static final net.minecraft.world.level.block.state.properties.BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<net.minecraft.world.level.block.state.properties.DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    public DoorBlock(Properties p) {
        super(p);
    }

    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Minecraft's door also has HINGE and POWERED, which are missing here.
        builder.add(BlockStateProperties.HORIZONTAL_FACING, BlockStateProperties.DOUBLE_BLOCK_HALF, BlockStateProperties.OPEN);
    }

    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        Direction f = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
        // This ignores OPEN and the hinge, so the slab stays on one edge; in Minecraft an open
        // door swings to a side.
        return f == Direction.NORTH || f == Direction.SOUTH ? Shapes.box(0, 0, 0, 1, 1, 0.1875) : Shapes.box(0, 0, 0, 0.1875, 1, 1);
    }

    /** A door a hand (or a mob) opens: every door but iron ones. */
    public static boolean isWoodenDoor(BlockState state) {
        return state.getBlock() instanceof DoorBlock && !String.valueOf(state.getBlock().builtInId()).contains("iron");
    }

    /** Opens or closes the door (both halves). */
    public void setOpen(net.minecraft.world.entity.Entity entity, net.minecraft.world.level.Level level, BlockState state, BlockPos pos, boolean open) {
        if (!state.is(this) || state.getValue(OPEN) == open) return;
        // No sound or game event here, unlike Minecraft.
        level.setBlock(pos, state.setValue(OPEN, open), 10);
        BlockPos other = state.getValue(HALF) == net.minecraft.world.level.block.state.properties.DoubleBlockHalf.LOWER ? pos.above() : pos.below();
        BlockState o = level.getBlockState(other);
        if (o.is(this)) level.setBlock(other, o.setValue(OPEN, open), 10);
    }
}
