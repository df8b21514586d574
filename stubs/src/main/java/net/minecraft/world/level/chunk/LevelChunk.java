// Stand-in for the game host (Minecraft 1.21.1): a 16-wide column of a level, in sections of 16 blocks high (a view on the level's blocks).
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Level level;
    private final int cx, cz;
    private final LevelChunkSection[] sections;

    public LevelChunk(Level level, int cx, int cz) {
        this.level = level;
        this.cx = cx;
        this.cz = cz;
        sections = new LevelChunkSection[level.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection(level, cx, level.getMinSection() + i, cz);
    }

    public LevelChunkSection[] getSections() { return sections; }
    public LevelChunkSection getSection(int index) { return sections[index]; }
    public int getSectionIndexFromSectionY(int sectionY) { return sectionY - level.getMinSection(); }
    public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }
    public Level getLevel() { return level; }

    /** The heightmap's height at a column given in chunk coordinates (0-15). */
    public int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        return level.getHeight(type, (cx << 4) + (x & 15), (cz << 4) + (z & 15));
    }
}
