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

    /** The shape aimed at (a full block by default). */
    protected net.minecraft.world.phys.shapes.VoxelShape getShape(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos,
                                                                  net.minecraft.world.phys.shapes.CollisionContext ctx) {
        return net.minecraft.world.phys.shapes.Shapes.block();
    }

    /** The shape that stops entities (the aimed shape, or nothing for a block without collision). */
    protected net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos,
                                                                           net.minecraft.world.phys.shapes.CollisionContext ctx) {
        return properties.hasCollision() ? getShape(state, level, pos, ctx) : net.minecraft.world.phys.shapes.Shapes.empty();
    }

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

        public static Properties of() { return new Properties(); }

        public Properties mapColor(MapColor c) { mapColor = c; return this; }
        public Properties strength(float destroy, float resistance) { destroyTime = destroy; explosionResistance = resistance; return this; }
        public Properties strength(float f) { return strength(f, f); }
        public Properties sound(SoundType s) { soundType = s; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> f) { lightEmission = f; return this; }
        public Properties noCollission() { hasCollision = false; return this; }
        public Properties noOcclusion() { return this; }
        public Properties liquid() { liquid = true; return this; }

        public boolean hasCollision() { return hasCollision; }
        public boolean isLiquid() { return liquid; }
        public float destroyTime() { return destroyTime; }
    }
}
