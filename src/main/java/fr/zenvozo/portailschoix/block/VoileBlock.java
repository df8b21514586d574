package fr.zenvozo.portailschoix.block;

import fr.zenvozo.portailschoix.server.Portails;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Bloc de voile tendu dans le cadre d'un portail. Une entité qui y entre, un clic ou son retrait
 * sont transmis à {@link Portails}.
 */
public class VoileBlock extends Block {

    /**
     * The axis picks the collision plate: X gives X_SHAPE, any other value gives Z_SHAPE.
     */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;

    /**
     * Column 0–2 and row 0–3, so the state can place a veil cell in a grid of at most 3 columns by
     * 4 rows.
     */
    public static final IntegerProperty COL = IntegerProperty.create("col", 0, 2);
    public static final IntegerProperty ROW = IntegerProperty.create("row", 0, 3);
    /** Valeur de {@link #COULEUR} qui donne une teinte aléatoire à chaque particule. */
    public static final int ARC = 16;
    /**
     * Seventeen values: 0–15 are dye indices passed to rgb(), and ARC (16) means a random hue per
     * particle.
     */
    public static final IntegerProperty COULEUR = IntegerProperty.create("couleur", 0, ARC);
    public static final BooleanProperty LIBRE = BooleanProperty.create("libre");

    /** Plaque fine centrée dans le bloc, orientée selon l'axe. */
    private static final VoxelShape X_SHAPE = box(0.0D, 0.0D, 6.0D, 16.0D, 16.0D, 10.0D);
    private static final VoxelShape Z_SHAPE = box(6.0D, 0.0D, 0.0D, 10.0D, 16.0D, 16.0D);

    public VoileBlock(BlockBehaviour.Properties p) {
        super(p);
        // Default state: X axis, cell (0, 0), random hue, not free, so a plain veil is removed by
        // neighbour checks.
        registerDefaultState(stateDefinition.any()
                .setValue(AXIS, Direction.Axis.X)
                .setValue(COL, 0).setValue(ROW, 0)
                .setValue(COULEUR, ARC).setValue(LIBRE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(AXIS, COL, ROW, COULEUR, LIBRE);
    }

    @Override
    protected VoxelShape getShape(BlockState s, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // X_SHAPE spans the full width in x and is 4 pixels thick in z (6–10). Z_SHAPE is the same
        // plate turned.
        return s.getValue(AXIS) == Direction.Axis.X ? X_SHAPE : Z_SHAPE;
    }

    /** Laisse passer la lumière du ciel. */
    @Override
    protected boolean propagatesSkylightDown(BlockState s, BlockGetter level, BlockPos pos) {
        return true;
    }

    /** Une entité dans le voile : le passage est confié au serveur. */
    @Override
    protected void entityInside(BlockState s, net.minecraft.world.level.Level level, BlockPos pos, net.minecraft.world.entity.Entity e) {
        // Only a server level forwards the entity. On the client the call does nothing.
        if (level instanceof net.minecraft.server.level.ServerLevel sl) Portails.entre(sl, pos, e);
    }

    /** Clic de la main principale : le serveur décide s'il le consomme. */
    @Override
    protected net.minecraft.world.InteractionResult useWithoutItem(BlockState s, net.minecraft.world.level.Level level,
            BlockPos pos, net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
        // Only the main hand reaches this call, so one click is handled at most once.
        // The client answers SUCCESS without asking. The two casts below rely on this check so
        // that they only run on the server.
        if (level.isClientSide) return net.minecraft.world.InteractionResult.SUCCESS;
        return Portails.clicVoile((net.minecraft.server.level.ServerLevel) level, pos,
                (net.minecraft.server.level.ServerPlayer) player)
                ? net.minecraft.world.InteractionResult.CONSUME : net.minecraft.world.InteractionResult.PASS;
    }

    /** Un voile non libre disparaît dès qu'un voisin dans son plan n'est plus ni voile ni cadre. */
    @Override
    protected void neighborChanged(BlockState s, Level level, BlockPos pos, Block autre, BlockPos d, boolean moving) {
        if (level.isClientSide) return;
        // A free veil ignores neighbour changes and is never removed here.
        if (s.getValue(LIBRE)) return;
        Direction.Axis axe = s.getValue(AXIS);
        // Only the four neighbours in the veil's own plane are checked. The two neighbours in
        // front and behind may be anything.
        Direction[] toile = axe == Direction.Axis.X
                ? new Direction[] { Direction.UP, Direction.DOWN, Direction.EAST, Direction.WEST }
                : new Direction[] { Direction.UP, Direction.DOWN, Direction.NORTH, Direction.SOUTH };
        for (Direction dir : toile) {
            Block b = level.getBlockState(pos.relative(dir)).getBlock();
            // The first neighbour that is neither veil nor frame turns this cell into air. The
            // update that follows reaches adjacent veils, which run this check in turn, so one gap
            // clears the whole veil.
            if (b == this || b instanceof CadreBlock) continue;
            level.setBlock(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            return;
        }
    }

    /** Voile retiré ou remplacé par un autre bloc : le portail en est prévenu. */
    @Override
    protected void onRemove(BlockState s, Level level, BlockPos pos, BlockState ancien, boolean deplace) {
        // A state of this same block in ancien does not count as a removal. Only a change to
        // another block, on the server, is reported.
        if (!level.isClientSide && ancien.getBlock() != this && level instanceof net.minecraft.server.level.ServerLevel sl)
            Portails.voileEnleve(sl, pos);
        // The parent is always called, whether or not Portails was notified.
        super.onRemove(s, level, pos, ancien, deplace);
    }

    /**
     * Couleur RGB : celle de la teinture d'indice {@code couleur}, ou une teinte aléatoire pour
     * {@link #ARC} et au-delà.
     */
    public static int rgb(int couleur, RandomSource rand) {
        // Every value from ARC up gets a new random hue on each call. The 0.7 and 1.0 keep that
        // hue strong and bright.
        if (couleur >= ARC) return Mth.hsvToRgb(rand.nextFloat(), 0.7F, 1.0F); // teinte au hasard
        return net.minecraft.world.item.DyeColor.byId(couleur).getTextColor();
    }

    @Override
    public void animateTick(BlockState s, Level level, BlockPos pos, RandomSource rand) {
        // Two particles per call, each with its own rgb() call, so an ARC veil can show two hues
        // at once.
        for (int i = 0; i < 2; i++) {
            int c = rgb(s.getValue(COULEUR), rand);
            net.minecraft.core.particles.DustParticleOptions dust = new net.minecraft.core.particles.DustParticleOptions(
                    new org.joml.Vector3f(((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f), 1.0F);
            // The particle starts at a random point inside the block cube and drifts upward at
            // 0.02.
            level.addParticle(dust, pos.getX() + rand.nextDouble(), pos.getY() + rand.nextDouble(),
                    pos.getZ() + rand.nextDouble(), 0D, 0.02D, 0D);
        }
    }
}
