package fr.zenvozo.amelioration.bloc;

import com.mojang.serialization.MapCodec;

import fr.zenvozo.amelioration.ModBlockEntities;
import fr.zenvozo.amelioration.Txt;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Machine MULTIBLOCK de 4 x 3 x 2 blocs.
 *
 * Implémentation : la cellule d'ancrage (PARTIE 0) porte la BlockEntity et
 * l'interaction ; les 23 autres cellules du volume sont marquées (propriété
 * {@link #PARTIE}) et leur boîte de collision couvre juste leur part de la forme :
 * l'assemblage se comporte comme une forme d'un seul tenant.
 */
public class MachineBlock extends BaseEntityBlock {

    // Dimensions en blocs : largeur (côté droit local), hauteur, profondeur.
    public static final int LARGEUR = 4, HAUTEUR = 3, PROFONDEUR = 2;
    /**
     * 4 * 3 * 2 = 24 cells, so PARTIE runs from 0 to 23 and FORMES holds 24 shapes per
     * orientation.
     */
    public static final int PARTIES = LARGEUR * HAUTEUR * PROFONDEUR;

    public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
    // 0 = ancrage (BlockEntity) ; sinon index de la cellule dans l'assemblage
    // (x + LARGEUR*y + LARGEUR*HAUTEUR*z, x = côté-droite).
    public static final IntegerProperty PARTIE = IntegerProperty.create("partie", 0, PARTIES - 1);

    /**
     * simpleCodec rebuilds the block from its Properties alone; BaseEntityBlock requires codec().
     */
    public static final MapCodec<MachineBlock> CODEC = simpleCodec(MachineBlock::new);

    public MachineBlock(BlockBehaviour.Properties p) {
        super(p);
        // The item places the anchor, so the default state is part 0.
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(PARTIE, 0));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Together these give 4 facings x 24 parts = 96 states.
        builder.add(FACING, PARTIE);
    }

    // =========================================================
    // Géométrie de l'assemblage
    // =========================================================

    /** Côté-droite du point de vue du joueur face à la machine (la direction x locale). */
    public static Direction droite(Direction face) {
        // Example: face NORTH means the player looks south, and NORTH turned counter-clockwise is
        // WEST, the player's right hand.
        return face.getCounterClockWise();
    }

    public static int partie(int lx, int ly, int lz) {
        // Exact inverse of the decoding in principal() and the static block; example (3, 2, 1)
        // gives 3 + 8 + 12 = 23, the last cell.
        return lx + LARGEUR * ly + LARGEUR * HAUTEUR * lz;
    }

    /** Position world de la cellule locale (x = côté-droite du joueur, y = hauteur, z = profondeur). */
    public static BlockPos cellule(BlockPos principal, Direction face, int lx, int ly, int lz) {
        // Depth goes away from the player, behind the front face, so the anchor is the front,
        // bottom, leftmost cell as the player sees it.
        return principal.relative(droite(face), lx).above(ly).relative(face.getOpposite(), lz);
    }

    /** Position world du bloc d'ancrage (BlockEntity) à partir d'une cellule quelconque. */
    public static BlockPos principal(BlockPos pos, BlockState st) {
        int p = st.getValue(PARTIE);
        // Example: p = 23 gives lx = 3, ly = 5 % 3 = 2, lz = 23 / 12 = 1. Must stay the inverse of
        // partie().
        int lx = p % LARGEUR;
        int ly = (p / LARGEUR) % HAUTEUR;
        int lz = p / (LARGEUR * HAUTEUR);
        Direction f = st.getValue(FACING);
        // Same offsets as cellule() with the signs reversed, walking from any cell back to the
        // anchor.
        return pos.relative(droite(f), -lx).below(ly).relative(f.getOpposite(), -lz);
    }

    /** Point (u, y, d en voxels, repère non tourné de l'ancrage) -> position world selon l'orientation. */
    public static Vec3 point(BlockPos principal, Direction face, double u, double y, double d) {
        // u = 0 is the anchor's left edge as the player sees it, and u grows to the right, hence
        // 16 - u. With face NORTH, u = 64 lands at principal.x - 3, the far edge of the last cell.
        double x = (16 - u) / 16, z = d / 16;
        // These rotations must match tourner(), which does the same in voxels for the shapes.
        double[] w = switch (face) {
            case EAST -> new double[] { 1 - z, x };
            case SOUTH -> new double[] { 1 - x, 1 - z };
            case WEST -> new double[] { z, 1 - x };
            // FACING only holds horizontal values, so from a block state this branch means NORTH.
            default -> new double[] { x, z };
        };
        return new Vec3(principal.getX() + w[0], principal.getY() + y / 16, principal.getZ() + w[1]);
    }

    /** Boîte englobant tout l'assemblage. */
    public static AABB boite(BlockPos principal, Direction face) {
        BlockPos a = cellule(principal, face, 0, 0, 0);
        BlockPos b = cellule(principal, face, LARGEUR - 1, HAUTEUR - 1, PROFONDEUR - 1);
        // Which corner is smaller depends on the orientation; minmax takes the union, so the box
        // always covers the whole 4 x 3 x 2 volume.
        return new AABB(a).minmax(new AABB(b));
    }

    // Boîtes de la forme en voxels (16 = un bloc) sur tout l'assemblage, dans le
    // repère non tourné : {u0, y0, d0, u1, y1, d1}.
    private static final double[][] BOITES = {
        {2, 0, 3, 8, 2, 9},
        {56, 0, 3, 62, 2, 9},
        {2, 0, 24, 8, 2, 30},
        {56, 0, 24, 62, 2, 30},
        {1, 2, 2, 63, 5, 31},
        {10, 5, 8, 54, 36, 30},
        {8, 36, 6, 56, 39, 31},
        {12, 14, 6, 52, 35, 8},
        {4, 5, 0, 60, 12, 10},
        {29, 12, 0.5, 35, 15.5, 5.5},
        {39.5, 12, 2, 41.5, 19, 4},
        {1, 5, 12, 9, 35, 20},
        {55, 5, 14, 62, 28, 22},
        {56.5, 28, 15.5, 60.5, 41.5, 19.5},
        {54, 30, 12, 56, 32, 26},
        {17, 36.5, 5.5, 47, 41.5, 7},
        {30.5, 39, 17.5, 33.5, 47, 20.5},
        {14.5, 39, 15.5, 21.5, 46, 22.5},
    };

    /**
     * Indexed by get2DDataValue() (0 to 3 for the horizontal directions) and by PARTIE; built once
     * so getShape() is a plain lookup.
     */
    private static final VoxelShape[][] FORMES = new VoxelShape[4][PARTIES];

    static {
        for (Direction f : Direction.Plane.HORIZONTAL) {
            for (int p = 0; p < PARTIES; p++) {
                int lx = p % LARGEUR, ly = (p / LARGEUR) % HAUTEUR, lz = p / (LARGEUR * HAUTEUR);
                VoxelShape s = Shapes.empty();
                for (double[] b : BOITES) {
                    // Clips the box to this cell's 16-voxel slot. Example: u 56 to 62 in cell lx =
                    // 3 becomes 8 to 14; in cell lx = 0 it gives u0 = 56, u1 = 16 and is skipped
                    // below.
                    double u0 = Math.max(b[0] - 16 * lx, 0), u1 = Math.min(b[3] - 16 * lx, 16);
                    double y0 = Math.max(b[1] - 16 * ly, 0), y1 = Math.min(b[4] - 16 * ly, 16);
                    double d0 = Math.max(b[2] - 16 * lz, 0), d1 = Math.min(b[5] - 16 * lz, 16);
                    // Boxes that miss this cell are skipped; a cell no box reaches keeps
                    // Shapes.empty().
                    if (u1 <= u0 || y1 <= y0 || d1 <= d0) {
                        continue;
                    }
                    // u (voxels non tournés) -> coordonnée locale selon l'orientation.
                    double[] a = tourner(f, 16 - u1, d0);
                    // Flipping u swaps which end is smaller, hence u1 with d0 and u0 with d1;
                    // min/max then reorders whatever the rotation swapped.
                    double[] c = tourner(f, 16 - u0, d1);
                    s = Shapes.or(s, Block.box(
                            Math.min(a[0], c[0]), y0, Math.min(a[1], c[1]),
                            Math.max(a[0], c[0]), y1, Math.max(a[1], c[1])));
                }
                // optimize() merges the overlapping pieces before the shape is cached.
                FORMES[f.get2DDataValue()][p] = s.optimize();
            }
        }
    }

    /** Point du repère non tourné (x, z profondeur) -> coordonnée locale (en voxels). */
    private static double[] tourner(Direction f, double x, double z) {
        // Same rotations as point(), in voxels instead of blocks; changing one means changing
        // both.
        return switch (f) {
            case EAST -> new double[] { 16 - z, x };
            case SOUTH -> new double[] { 16 - x, 16 - z };
            case WEST -> new double[] { z, 16 - x };
            default -> new double[] { x, z };
        };
    }

    // =========================================================
    // Pose : on refuse si un seul bloc de l'espace manque.
    // =========================================================

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        Level level = ctx.getLevel();
        // The machine faces back toward the player placing it.
        Direction face = ctx.getHorizontalDirection().getOpposite();
        BlockPos clic = ctx.getClickedPos();
        for (int lz = 0; lz < PROFONDEUR; lz++) {
            for (int ly = 0; ly < HAUTEUR; ly++) {
                for (int lx = 0; lx < LARGEUR; lx++) {
                    BlockPos c = cellule(clic, face, lx, ly, lz);
                    // All 24 cells are checked before anything is placed: within world height,
                    // replaceable, and free of living entities. The clicked cell is left to the
                    // normal placement checks.
                    boolean place = level.isInWorldBounds(c)
                            && (c.equals(clic) || level.getBlockState(c).canBeReplaced())
                            && (c.equals(clic) || level.getEntitiesOfClass(LivingEntity.class, new AABB(c)).isEmpty());
                    if (!place) {
                        // Only the server sends the message, so the player gets it once; true
                        // shows it above the hotbar.
                        if (ctx.getPlayer() != null && !level.isClientSide) {
                            ctx.getPlayer().displayClientMessage(
                                    Txt.t("msg.pas_de_place").withStyle(ChatFormatting.RED), true);
                        }
                        // Null cancels the placement and no cell is touched.
                        return null;
                    }
                }
            }
        }
        // The clicked cell becomes the anchor; the other 23 cells are added in setPlacedBy.
        return defaultBlockState().setValue(FACING, face).setValue(PARTIE, 0);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The link and the extra cells are set on the server only.
        if (level.isClientSide) {
            return;
        }
        // Objet portant un nom de chantier : on y lie la machine.
        CustomData d = stack.get(DataComponents.CUSTOM_DATA);
        // An item without a "Chantier" name leaves the machine unlinked.
        if (d != null && level.getBlockEntity(pos) instanceof MachineBlockEntity machine) {
            String nom = d.copyTag().getString("Chantier");
            if (!nom.isEmpty()) {
                machine.lier(nom);
            }
        }
        Direction face = state.getValue(FACING);
        for (int lz = 0; lz < PROFONDEUR; lz++) {
            for (int ly = 0; ly < HAUTEUR; ly++) {
                for (int lx = 0; lx < LARGEUR; lx++) {
                    int p = partie(lx, ly, lz);
                    // Part 0 is the anchor already placed here; the others get the same FACING and
                    // their own index. Flag 3 updates neighbours and sends the change to clients.
                    if (p != 0) {
                        level.setBlock(cellule(pos, face, lx, ly, lz), state.setValue(PARTIE, p), 3);
                    }
                }
            }
        }
    }

    // =========================================================
    // Casse : un seul clic débarrasse l'assemblage (les autres
    // cellules sautent depuis l'ancrage), en survie comme en créatif.
    // =========================================================

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        BlockPos principal = principal(pos, state);
        // Breaking any other cell breaks the anchor instead, but only while the anchor is still
        // this block; an orphan cell just breaks on its own.
        if (!level.isClientSide && !pos.equals(principal) && level.getBlockState(principal).is(this)) {
            // On casse l'ANCRAGE (en créatif sans drop) ; onRemove nettoie le reste.
            if (player.isCreative()) {
                // 35 = 3 + 32: update and send to clients without drops, so breaking in creative
                // yields nothing.
                level.setBlock(principal, Blocks.AIR.defaultBlockState(), 35);
            } else {
                // In survival the anchor breaks with drops, so the drops come from the anchor
                // whichever cell was hit.
                level.destroyBlock(principal, true, player);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState nouvel, boolean deplace) {
        // Runs only when the block really changes; a state change on the same block must not tear
        // down the assembly.
        if (!state.is(nouvel.getBlock()) && !level.isClientSide) {
            // Filet de sécurité (explosions...) : nettoie les restes de l'assemblage.
            BlockPos principal = principal(pos, state);
            Direction face = state.getValue(FACING);
            for (int lz = 0; lz < PROFONDEUR; lz++) {
                for (int ly = 0; ly < HAUTEUR; ly++) {
                    for (int lx = 0; lx < LARGEUR; lx++) {
                        BlockPos c = cellule(principal, face, lx, ly, lz);
                        if (c.equals(pos)) {
                            continue;
                        }
                        BlockState sc = level.getBlockState(c);
                        // Only cells that resolve to this same anchor are cleared, so an adjacent
                        // machine is left intact. Each cleared cell runs onRemove again, but cells
                        // already air no longer match, which ends the chain.
                        if (sc.is(this) && principal(c, sc).equals(principal)) {
                            // Flag 35 clears the leftover cells without drops.
                            level.setBlock(c, Blocks.AIR.defaultBlockState(), 35);
                        }
                    }
                }
            }
        }
        super.onRemove(state, level, pos, nouvel, deplace);
    }

    // =========================================================
    // Interaction : ouverture via la BlockEntity de l'ancrage.
    // =========================================================

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client answers SUCCESS so the hand swings; only the server opens the menu.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        // Any cell opens the anchor's menu. If the anchor is gone, nothing opens, but the click is
        // still consumed.
        if (level.getBlockEntity(principal(pos, state)) instanceof MachineBlockEntity machine && player instanceof ServerPlayer sp) {
            machine.ouvrir(sp);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The same shape serves for the outline and, through the default collision shape, for
        // collision.
        return FORMES[state.getValue(FACING).get2DDataValue()][state.getValue(PARTIE)];
    }

    @Override
    public boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return true; // l'assemblage laisse passer le soleil
    }

    @Override
    public float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        // 1.0 keeps the machine from darkening smooth lighting around it.
        return 1.0f;
    }

    @Override
    public int getLightBlock(BlockState state, BlockGetter level, BlockPos pos) {
        return 0; // laisse passer la lumière
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Seul l'ancrage porte les données ; les autres cellules n'en ont pas.
        return state.getValue(PARTIE) == 0 ? new MachineBlockEntity(pos, state) : null;
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the anchor ticks, and only on the client. createTickerHelper returns null if the
        // requested type is not MACHINE.
        if (level.isClientSide && state.getValue(PARTIE) == 0) {
            return createTickerHelper(type, ModBlockEntities.MACHINE.get(),
                    (l, p, s, e) -> MachineBlockEntity.tickClient(l, p, s, e));
        }
        return null;
    }

    @Override
    public BlockState rotate(BlockState state, Rotation rot) {
        // Only FACING turns; PARTIE keeps its local index, which stays valid because FORMES and
        // cellule() work in the local frame.
        return state.setValue(FACING, rot.rotate(state.getValue(FACING)));
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        // A mirror becomes the rotation it applies to FACING, so the assembly is turned, never
        // flipped, and the shapes in FORMES still fit; the width index is reversed so each cell
        // still resolves to the anchor of the mirrored volume.
        if (mirror == Mirror.NONE) {
            return state;
        }
        int p = state.getValue(PARTIE);
        int lx = p % LARGEUR;
        return state.rotate(mirror.getRotation(state.getValue(FACING)))
                .setValue(PARTIE, p - lx + (LARGEUR - 1 - lx));
    }
}
