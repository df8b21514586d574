// Stand-in for the game host (Minecraft 1.21.1): a readable level.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockAndTintGetter {
    /** Every chunk is loaded in the stand-in. */
    default boolean hasChunkAt(BlockPos pos) { return true; }

    /** Every position is loaded here. */
    default boolean isLoaded(BlockPos pos) { return true; }
}
