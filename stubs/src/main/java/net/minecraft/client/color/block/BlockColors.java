// Stand-in for the game host (Minecraft 1.21.1): the block tints registered, by block; an untinted block answers -1.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    private final Map<Block, BlockColor> colors = new HashMap<>();

    public void register(BlockColor color, Block... blocks) {
        for (Block b : blocks) colors.put(b, color);
    }

    public int getColor(BlockState state, BlockAndTintGetter level, BlockPos pos, int tintIndex) {
        BlockColor c = colors.get(state.getBlock());
        return c == null ? -1 : c.getColor(state, level, pos, tintIndex);
    }
}
