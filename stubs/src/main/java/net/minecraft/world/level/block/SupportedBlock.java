// Stand-in for the game host (Minecraft 1.21.1): plants and the like, which need a block under them.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public class SupportedBlock extends Block {
    public SupportedBlock(Properties p) {
        super(p);
    }

    @Override protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return !level.getBlockState(pos.below()).isAir();
    }
}
