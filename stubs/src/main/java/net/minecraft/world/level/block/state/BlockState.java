// Stand-in for the game host (Minecraft 1.21.1): one state of a block (canonical: one instance per value set).
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }
    public boolean is(Block b) { return block == b; }
    public boolean isAir() { return block instanceof AirBlock; }
    /** The colour the block shows on maps (from its properties). */
    public net.minecraft.world.level.material.MapColor getMapColor(BlockGetter level, BlockPos pos) { return block.properties().mapColor(); }
    public boolean liquid() { return block.properties().isLiquid(); }
    /**
     * Only blocks marked liquid yield a fluid, chosen by block id, so waterlogged states give
     * empty here; in the game each block's own getFluidState decides.
     */
    public net.minecraft.world.level.material.FluidState getFluidState() {
        return liquid() ? net.minecraft.world.level.material.Fluids.stateOf(block) : net.minecraft.world.level.material.FluidState.EMPTY;
    }
    /** Whether entities are stopped by it (a block with a collision, not a liquid). */
    public boolean blocksMotion() { return block.properties().hasCollision() && !liquid(); }
    public Map<Property<?>, Comparable<?>> getValues() { return Collections.unmodifiableMap(values); }
    public boolean hasProperty(Property<?> p) { return values.containsKey(p); }

    public <T extends Comparable<T>> T getValue(Property<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + block);
        return p.getValueClass().cast(v);
    }

    /**
     * Values outside the property's possible values are accepted and get their own state; the game
     * throws IllegalArgumentException for them.
     */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + block);
        Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(values);
        m.put(p, value);
        return block.getStateDefinition().state(m);
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) { return block.canSurvive(this, level, pos); }

    /** Whether placing a block here may replace this one (air, fluids and plants the game marks so). */
    public boolean canBeReplaced() { return block.canBeReplaced(this); }
    /** In the block tag (the registry's tag data). */
    public boolean is(net.minecraft.tags.TagKey<Block> tag) {
        return net.minecraft.core.registries.BuiltInRegistries.BLOCK.getTag(tag).map(set -> set.stream().anyMatch(h -> h.value() == block)).orElse(false);
    }
    public boolean hasBlockEntity() { return block instanceof net.minecraft.world.level.block.EntityBlock; }
    /** The time to break it; -1 for unbreakable blocks. */
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return block.properties().destroyTime(); }
    /**
     * Any non-empty collision shape counts as full here; the game asks whether the shape fills the
     * whole cube.
     */
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) { return !getCollisionShape(level, pos).isEmpty(); }
    /**
     * The face is ignored; the game checks that the given face gives full support.
     */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, net.minecraft.core.Direction face) { return isCollisionShapeFullBlock(level, pos); }
    public net.minecraft.world.phys.shapes.VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return block.getShape(this, level, pos, net.minecraft.world.phys.shapes.CollisionContext.empty());
    }

    public net.minecraft.world.InteractionResult useWithoutItem(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.phys.BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public void entityInside(net.minecraft.world.level.Level level, BlockPos pos, net.minecraft.world.entity.Entity entity) { block.entityInside(this, level, pos, entity); }

    public void handleNeighborChanged(net.minecraft.world.level.Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean moving) {
        block.neighborChanged(this, level, pos, neighbor, neighborPos, moving);
    }

    public void onRemove(net.minecraft.world.level.Level level, BlockPos pos, BlockState newState, boolean moving) { block.onRemove(this, level, pos, newState, moving); }

    public BlockState rotate(net.minecraft.world.level.block.Rotation r) { return block.rotate(this, r); }
    public BlockState mirror(net.minecraft.world.level.block.Mirror m) { return block.mirror(this, m); }
    public net.minecraft.world.level.block.SoundType getSoundType() { return block.properties().soundType(); }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.getCollisionShape(this, level, pos, CollisionContext.empty());
    }

    public RenderShape getRenderShape() { return block.getRenderShape(this); }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) { return block.getShape(this, level, pos, context); }

    /** The seed a position gives the random parts of a block's model. */
    public long getSeed(BlockPos pos) { return pos.asLong(); }

    /** The state after a neighbour changed, as the block decides. */
    public BlockState updateShape(net.minecraft.core.Direction dir, BlockState neighbor, net.minecraft.world.level.LevelAccessor level,
                                  BlockPos pos, BlockPos neighborPos) {
        return block.updateShape(this, dir, neighbor, level, pos, neighborPos);
    }

    /**
     * Values print as a map in braces, where the game lists name=value pairs in square brackets.
     */
    @Override public String toString() { return "Block{" + block.builtInId() + "}" + (values.isEmpty() ? "" : values.toString()); }
}
