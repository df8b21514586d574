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
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.f_61364_;

    /**
     * Column 0–2 and row 0–3, so the state can place a veil cell in a grid of at most 3 columns by
     * 4 rows.
     */
    public static final IntegerProperty COL = IntegerProperty.m_61631_("col", 0, 2);
    public static final IntegerProperty ROW = IntegerProperty.m_61631_("row", 0, 3);
    /** Valeur de {@link #COULEUR} qui donne une teinte aléatoire à chaque particule. */
    public static final int ARC = 16;
    /**
     * Seventeen values: 0–15 are dye indices passed to rgb(), and ARC (16) means a random hue per
     * particle.
     */
    public static final IntegerProperty COULEUR = IntegerProperty.m_61631_("couleur", 0, ARC);
    public static final BooleanProperty LIBRE = BooleanProperty.m_61465_("libre");

    /** Plaque fine centrée dans le bloc, orientée selon l'axe. */
    private static final VoxelShape X_SHAPE = m_49796_(0.0D, 0.0D, 6.0D, 16.0D, 16.0D, 10.0D);
    private static final VoxelShape Z_SHAPE = m_49796_(6.0D, 0.0D, 0.0D, 10.0D, 16.0D, 16.0D);

    public VoileBlock(BlockBehaviour.Properties p) {
        super(p);
        // Default state: X axis, cell (0, 0), random hue, not free, so a plain veil is removed by
        // neighbour checks.
        m_49959_(f_49792_.m_61090_()
                .m_61124_(AXIS, Direction.Axis.X)
                .m_61124_(COL, 0).m_61124_(ROW, 0)
                .m_61124_(COULEUR, ARC).m_61124_(LIBRE, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) {
        b.m_61104_(AXIS, COL, ROW, COULEUR, LIBRE);
    }

    @Override
    public VoxelShape m_5940_(BlockState s, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // X_SHAPE spans the full width in x and is 4 pixels thick in z (6–10). Z_SHAPE is the same
        // plate turned.
        return s.m_61143_(AXIS) == Direction.Axis.X ? X_SHAPE : Z_SHAPE;
    }

    /** Laisse passer la lumière du ciel. */
    @Override
    public boolean m_7420_(BlockState s, BlockGetter level, BlockPos pos) {
        return true;
    }

    /** Une entité dans le voile : le passage est confié au serveur. */
    @Override
    public void m_7892_(BlockState s, net.minecraft.world.level.Level level, BlockPos pos, net.minecraft.world.entity.Entity e) {
        // Only a server level forwards the entity. On the client the call does nothing.
        if (level instanceof net.minecraft.server.level.ServerLevel sl) Portails.entre(sl, pos, e);
    }

    /** Clic de la main principale : le serveur décide s'il le consomme. */
    @Override
    public net.minecraft.world.InteractionResult m_6227_(BlockState s, net.minecraft.world.level.Level level,
            BlockPos pos, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        // Only the main hand reaches Portails, so one click is handled at most once.
        if (hand != net.minecraft.world.InteractionHand.MAIN_HAND) return net.minecraft.world.InteractionResult.PASS;
        // The client answers SUCCESS without asking. The two casts below rely on this check so
        // that they only run on the server.
        if (level.f_46443_) return net.minecraft.world.InteractionResult.SUCCESS;
        return Portails.clicVoile((net.minecraft.server.level.ServerLevel) level, pos,
                (net.minecraft.server.level.ServerPlayer) player)
                ? net.minecraft.world.InteractionResult.CONSUME : net.minecraft.world.InteractionResult.PASS;
    }

    /** Un voile non libre disparaît dès qu'un voisin dans son plan n'est plus ni voile ni cadre. */
    @Override
    public void m_6861_(BlockState s, Level level, BlockPos pos, Block autre, BlockPos d, boolean moving) {
        if (level.f_46443_) return;
        // A free veil ignores neighbour changes and is never removed here.
        if (s.m_61143_(LIBRE)) return;
        Direction.Axis axe = s.m_61143_(AXIS);
        // Only the four neighbours in the veil's own plane are checked. The two neighbours in
        // front and behind may be anything.
        Direction[] toile = axe == Direction.Axis.X
                ? new Direction[] { Direction.UP, Direction.DOWN, Direction.EAST, Direction.WEST }
                : new Direction[] { Direction.UP, Direction.DOWN, Direction.NORTH, Direction.SOUTH };
        for (Direction dir : toile) {
            Block b = level.m_8055_(pos.m_121945_(dir)).m_60734_();
            // The first neighbour that is neither veil nor frame turns this cell into air. The
            // update that follows reaches adjacent veils, which run this check in turn, so one gap
            // clears the whole veil.
            if (b == this || b instanceof CadreBlock) continue;
            level.m_7731_(pos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), Block.UPDATE_ALL);
            return;
        }
    }

    /** Voile retiré ou remplacé par un autre bloc : le portail en est prévenu. */
    @Override
    public void m_6810_(BlockState s, Level level, BlockPos pos, BlockState ancien, boolean deplace) {
        // A state of this same block in ancien does not count as a removal. Only a change to
        // another block, on the server, is reported.
        if (!level.f_46443_ && ancien.m_60734_() != this && level instanceof net.minecraft.server.level.ServerLevel sl)
            Portails.voileEnleve(sl, pos);
        // The parent is always called, whether or not Portails was notified.
        super.m_6810_(s, level, pos, ancien, deplace);
    }

    /**
     * Couleur RGB : celle de la teinture d'indice {@code couleur}, ou une teinte aléatoire pour
     * {@link #ARC} et au-delà.
     */
    public static int rgb(int couleur, RandomSource rand) {
        // Every value from ARC up gets a new random hue on each call. The 0.7 and 1.0 keep that
        // hue strong and bright.
        if (couleur >= ARC) return Mth.m_14169_(rand.m_188501_(), 0.7F, 1.0F); // teinte au hasard
        return net.minecraft.world.item.DyeColor.m_41053_(couleur).m_41071_();
    }

    @Override
    public void m_214162_(BlockState s, Level level, BlockPos pos, RandomSource rand) {
        // Two particles per call, each with its own rgb() call, so an ARC veil can show two hues
        // at once.
        for (int i = 0; i < 2; i++) {
            int c = rgb(s.m_61143_(COULEUR), rand);
            net.minecraft.core.particles.DustParticleOptions dust = new net.minecraft.core.particles.DustParticleOptions(
                    new org.joml.Vector3f(((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f), 1.0F);
            // The particle starts at a random point inside the block cube and drifts upward at
            // 0.02.
            level.m_7106_(dust, pos.m_123341_() + rand.m_188500_(), pos.m_123342_() + rand.m_188500_(),
                    pos.m_123343_() + rand.m_188500_(), 0D, 0.02D, 0D);
        }
    }
}
