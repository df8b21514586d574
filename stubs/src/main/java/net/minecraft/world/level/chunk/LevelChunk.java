// Stand-in for the game host (Minecraft 1.21.1): one 16x16 column of a level (its blocks are the level's).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ChunkPos getPos() { return pos; }
    public Level getLevel() { return level; }
    public BlockState getBlockState(BlockPos p) { return level.getBlockState(p); }

    /** The heightmap's height at a column given in chunk coordinates (0-15). */
    public int getHeight(Heightmap.Types type, int x, int z) {
        return level.getHeight(type, (pos.x << 4) + (x & 15), (pos.z << 4) + (z & 15));
    }
}
