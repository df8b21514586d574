// Stand-in for the game host (Minecraft 1.21.1): what every block shares, with its build properties.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.MapCodec;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() { return properties; }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }

    /** An entity stands inside the block. */
    protected void entityInside(BlockState state, net.minecraft.world.level.Level level, BlockPos pos, net.minecraft.world.entity.Entity entity) { }

    /** A neighbouring block changed. */
    protected void neighborChanged(BlockState state, net.minecraft.world.level.Level level, BlockPos pos,
            net.minecraft.world.level.block.Block neighbor, BlockPos neighborPos, boolean moving) { }

    /** The block was replaced by {@code newState}. */
    protected void onRemove(BlockState state, net.minecraft.world.level.Level level, BlockPos pos, BlockState newState, boolean moving) { }

    /**
     * Always false here; in Minecraft it is true for a block whose shape is not full and that
     * holds no fluid.
     */
    protected boolean propagatesSkylightDown(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos) { return false; }
    /** The codec of a block type that only needs its properties. */
    public static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) { return new MapCodec<>() { }; }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.block(); }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision() ? state.getShape(level, pos) : Shapes.empty();
    }

    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    /** A player uses an item on the block; PASS_TO_DEFAULT_BLOCK_INTERACTION lets useWithoutItem run (main hand). */
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /**
     * Always 1 here; Minecraft gives 0.2 to blocks whose collision shape is a full cube.
     */
    protected float getShadeBrightness(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos) { return 1.0F; }

    /**
     * Always 15 here; in Minecraft only solid-rendering blocks stop all light, and the others take
     * 0 or 1.
     */
    protected int getLightBlock(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos) { return 15; }

    protected BlockState rotate(BlockState state, net.minecraft.world.level.block.Rotation rotation) { return state; }

    protected BlockState mirror(BlockState state, net.minecraft.world.level.block.Mirror mirror) { return state; }

    /** Whether placing a block here may replace this one (air, fluids, plants nothing collides with). */
    protected boolean canBeReplaced(BlockState state) { return state.isAir() || properties.isLiquid() || properties.replaceable; }

    /** The state after a neighbour changed (the same by default). */
    protected BlockState updateShape(BlockState state, net.minecraft.core.Direction dir, BlockState neighbor,
                                     net.minecraft.world.level.LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    public static class Properties {
        private MapColor mapColor = MapColor.NONE;
        private float destroyTime;
        private float explosionResistance;
        private SoundType soundType = SoundType.STONE;
        private ToIntFunction<BlockState> lightEmission = s -> 0;
        private boolean hasCollision = true;
        private boolean liquid;
        private boolean replaceable;
        private boolean noLoot;

        public static Properties of() { return new Properties(); }

        public Properties mapColor(MapColor c) { mapColor = c; return this; }
        public Properties strength(float destroy, float resistance) { destroyTime = destroy; explosionResistance = resistance; return this; }
        public Properties strength(float f) { return strength(f, f); }
        public Properties sound(SoundType s) { soundType = s; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> f) { lightEmission = f; return this; }
        public Properties noCollission() { hasCollision = false; return this; }
        /**
         * This changes nothing here, unlike Minecraft, where it marks the block as not hiding its
         * neighbours' faces.
         */
        public Properties noOcclusion() { return this; }
        public Properties liquid() { liquid = true; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties noLootTable() { noLoot = true; return this; }
        public MapColor mapColor() { return mapColor; }
        public SoundType soundType() { return soundType; }

        public boolean hasCollision() { return hasCollision; }
        public boolean isLiquid() { return liquid; }
        public float destroyTime() { return destroyTime; }
    }
}
