// Stand-in for the game host (Minecraft 1.21.1): what every block shares, with its build properties.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() { return properties; }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }

    /** The block's outline (a full cube unless the block says otherwise). */
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.block(); }

    /** What entities bump into: the outline, or nothing for a block without collision. */
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision() ? getShape(state, level, pos, context) : Shapes.empty();
    }

    /** How the block is drawn: its model (air and fluids are not drawn as a model). */
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    public static class Properties {
        private MapColor mapColor = MapColor.NONE;
        private float destroyTime;
        private float explosionResistance;
        private SoundType soundType = SoundType.STONE;
        private ToIntFunction<BlockState> lightEmission = s -> 0;
        private boolean hasCollision = true;
        private boolean liquid;

        public static Properties of() { return new Properties(); }

        public Properties mapColor(MapColor c) { mapColor = c; return this; }
        public Properties strength(float destroy, float resistance) { destroyTime = destroy; explosionResistance = resistance; return this; }
        public Properties strength(float f) { return strength(f, f); }
        public Properties sound(SoundType s) { soundType = s; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> f) { lightEmission = f; return this; }
        public Properties noCollission() { hasCollision = false; return this; }
        public Properties liquid() { liquid = true; return this; }

        public boolean hasCollision() { return hasCollision; }
        public boolean isLiquid() { return liquid; }
        public float destroyTime() { return destroyTime; }
    }
}
