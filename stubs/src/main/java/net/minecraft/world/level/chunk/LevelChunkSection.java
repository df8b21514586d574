// Stand-in for the game host (Minecraft 1.21.1): a 16-cube of a chunk (a view on the level's blocks).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final Level level;
    private final int cx, sy, cz;

    LevelChunkSection(Level level, int cx, int sy, int cz) {
        this.level = level;
        this.cx = cx;
        this.sy = sy;
        this.cz = cz;
    }

    public boolean hasOnlyAir() { return level.nonAirInSection(cx, sy, cz) == 0; }

    /** The state at local coordinates 0..15. */
    public BlockState getBlockState(int x, int y, int z) {
        return level.getBlockState(new BlockPos((cx << 4) + x, (sy << 4) + y, (cz << 4) + z));
    }
}
