// Stand-in for the game host (Minecraft 1.21.1): the height maps of a level.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE, OCEAN_FLOOR, MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES;

        /** Whether a block counts for this map. */
        public boolean blocks(BlockState s) {
            if (s.isAir()) return false;
            return switch (this) {
                case WORLD_SURFACE -> true;
                case OCEAN_FLOOR -> s.getBlock().properties().hasCollision();
                case MOTION_BLOCKING -> s.getBlock().properties().hasCollision() || s.liquid();
                case MOTION_BLOCKING_NO_LEAVES -> (s.getBlock().properties().hasCollision() || s.liquid())
                        && !s.getBlock().builtInId().getPath().endsWith("_leaves");
            };
        }
    }
}
