// Stand-in for the game host (Minecraft 1.21.1): what every block shares, with its build properties.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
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

    /** A player uses the block with no item use taking the click. */
    protected net.minecraft.world.InteractionResult useWithoutItem(BlockState state, net.minecraft.world.level.Level level, BlockPos pos,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    /** An entity stands inside the block. */
    protected void entityInside(BlockState state, net.minecraft.world.level.Level level, BlockPos pos, net.minecraft.world.entity.Entity entity) { }

    /** A neighbouring block changed. */
    protected void neighborChanged(BlockState state, net.minecraft.world.level.Level level, BlockPos pos,
            net.minecraft.world.level.block.Block neighbor, BlockPos neighborPos, boolean moving) { }

    /** The block was replaced by {@code newState}. */
    protected void onRemove(BlockState state, net.minecraft.world.level.Level level, BlockPos pos, BlockState newState, boolean moving) { }

    protected net.minecraft.world.phys.shapes.VoxelShape getShape(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos,
            net.minecraft.world.phys.shapes.CollisionContext context) {
        return net.minecraft.world.phys.shapes.Shapes.block();
    }

    protected boolean propagatesSkylightDown(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos) { return false; }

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
        private boolean occlusion = true;

        public static Properties of() { return new Properties(); }

        public Properties mapColor(MapColor c) { mapColor = c; return this; }
        public Properties strength(float destroy, float resistance) { destroyTime = destroy; explosionResistance = resistance; return this; }
        public Properties strength(float f) { return strength(f, f); }
        public Properties sound(SoundType s) { soundType = s; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> f) { lightEmission = f; return this; }
        public Properties noCollission() { hasCollision = false; return this; }
        public Properties liquid() { liquid = true; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties noLootTable() { noLoot = true; return this; }
        public Properties noOcclusion() { occlusion = false; return this; }
        public boolean isReplaceable() { return replaceable; }
        public boolean hasNoLoot() { return noLoot; }

        public boolean hasCollision() { return hasCollision; }
        public boolean isLiquid() { return liquid; }
        public float destroyTime() { return destroyTime; }
    }
}
