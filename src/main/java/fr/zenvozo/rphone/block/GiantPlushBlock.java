package fr.zenvozo.rphone.block;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * La peluche géante — 10 blocs de haut.
 *
 * <p>Mécanique : c'est une COLONNE. On la pose sur le bloc d'en bas, elle
 * prend alors toute la hauteur automatiquement (les 9 blocs au-dessus
 * deviennent des blocs « ombre » de la peluche, avec {@link #BASE} = false).
 * Chaque bloc de la colonne a une collision pleine. {@link #BASE} = true
 * seulement sur le bloc d'en bas : c'est le seul qu'on peut viser.
 */
public class GiantPlushBlock extends Block {

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty BASE = BooleanProperty.create("base");

    /**
     * HEIGHT counts the base block. The loops run from 1 to HEIGHT-1, so 10 gives the base plus 9
     * shadow blocks above it.
     */
    public static final int HEIGHT = 10;

    /** Collision/sélection : un bloc plein de 16×16×16. */
    private static final VoxelShape COLUMN = Block.box(0, 0, 0, 16, 16, 16);

    public GiantPlushBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default is a base block. Shadow states are never built from this default; they are
        // copied from the placed state with BASE set to false.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.SOUTH).setValue(BASE, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, BASE);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        BlockPos pos = ctx.getClickedPos();
        Level level = ctx.getLevel();
        // Pose refusée si un des 9 blocs au-dessus est hors du monde ou
        // occupé par un bloc non remplaçable.
        for (int i = 1; i < HEIGHT; i++) {
            BlockPos above = pos.above(i);
            // Returning null cancels the placement, so nothing is placed and no shadow is written
            // when any of the 9 cells is blocked or above the build limit.
            if (level.isOutsideBuildHeight(above) || !level.getBlockState(above).canBeReplaced()) {
                return null;
            }
        }
        // Using the opposite of the player's horizontal direction turns the front of the plush
        // towards whoever placed it.
        return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite()).setValue(BASE, true);
    }

    /** À la pose : on remplit les 9 blocs au-dessus en « ombre » du bas. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only the server writes the shadows. UPDATE_ALL sends each change to clients and notifies
        // neighbours.
        if (level.isClientSide) return;
        for (int i = 1; i < HEIGHT; i++) {
            // Each shadow copies FACING from the base state, so the whole column faces the same
            // way.
            level.setBlock(pos.above(i), state.setValue(BASE, false), Block.UPDATE_ALL);
        }
    }

    /** Si le bloc du dessous disparaît, chaque ombre s'efface. */
    @Override
    public BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // The base never removes itself here. Only shadows look at the block below them.
        if (state.getValue(BASE)) return state;
        BlockState below = level.getBlockState(pos.below());
        // Only the cell directly below is checked. Removing the base turns the first shadow into
        // air, which updates the next one up, so the column clears one block at a time. Any
        // GiantPlushBlock below keeps a shadow alive, not only this column's base.
        return below.getBlock() instanceof GiantPlushBlock ? state : Blocks.AIR.defaultBlockState();
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Les ombres n'ont pas de forme de sélection : seul le bloc du bas
        // peut être visé.
        return state.getValue(BASE) ? COLUMN : Shapes.empty();
    }

    @Override
    public VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // Collision pleine sur chaque bloc de la colonne, ombres comprises.
        return COLUMN;
    }
}
