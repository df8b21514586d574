// Stand-in for the game host (Minecraft 1.21.1): a block type.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_ALL = 3;
    private static final List<BlockState> STATE_IDS = new ArrayList<>();
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;
    private Item item;

    public Block(Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> b = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(b);
        stateDefinition = b.create();
        registerDefaultState(stateDefinition.any());
    }

    /** A box in sixteenths of a block. */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    protected MapCodec<? extends Block> codec() { return simpleCodec(Block::new); }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    /** The state a block item places (null: it is not placed). */
    public BlockState getStateForPlacement(net.minecraft.world.item.context.BlockPlaceContext ctx) { return defaultBlockState(); }

    protected final void registerDefaultState(BlockState state) { defaultState = state; }

    public final BlockState defaultBlockState() { return defaultState; }

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    /** Client-side effects now and then (particles: nothing is drawn here). */
    public void animateTick(BlockState state, Level level, BlockPos pos, net.minecraft.util.RandomSource random) { }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    /** Called as a player starts breaking the block, before it goes. */
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, net.minecraft.world.entity.player.Player player) { return state; }

    /** Numeric id of a state, as the level events carry it. */
    public static int getId(BlockState state) {
        synchronized (STATE_IDS) {
            int i = STATE_IDS.indexOf(state);
            // Ids are handed out here in order of first request, so a state's id depends on which
            // states were asked for before it, unlike the game, where every state holds a fixed id
            // in its state registry from startup.
            if (i < 0) { STATE_IDS.add(state); i = STATE_IDS.size() - 1; }
            return i;
        }
    }

    /** The state with a numeric id (air for an id never given). */
    public static BlockState stateById(int id) {
        synchronized (STATE_IDS) {
            return id >= 0 && id < STATE_IDS.size() ? STATE_IDS.get(id) : Blocks.AIR.defaultBlockState();
        }
    }

    public net.minecraft.network.chat.MutableComponent getName() {
        return net.minecraft.network.chat.Component.translatable(getDescriptionId());
    }

    /** The block's own item, which is what it drops here (loot tables belong to the game). */
    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity be, Entity entity, ItemStack tool) {
        if (!(level instanceof ServerLevel)) return;
        Item it = state.getBlock().asItem();
        if (it != Items.AIR) {
            // One stack of the block's own item appears exactly at the block's centre, unlike the
            // game, which spawns each loot-table drop with a small random offset and also calls
            // spawnAfterBreak on the state.
            level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, new ItemStack(it)));
        }
    }

    @Override public Item asItem() {
        if (item == null) {
            for (Item i : BuiltInRegistries.ITEM) if (i instanceof BlockItem bi && bi.getBlock() == this) { item = i; break; }
        }
        return item == null ? Items.AIR : item;
    }

    public ResourceLocation builtInId() { return BuiltInRegistries.BLOCK.getKey(this); }

    public String getDescriptionId() {
        ResourceLocation id = builtInId();
        return "block." + id.getNamespace() + "." + id.getPath();
    }

    @Override public String toString() { return "Block{" + builtInId() + "}"; }
}
