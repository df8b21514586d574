// Stand-in for the game host (Minecraft 1.21.1): the fluid in a block (empty, or the liquid it holds).
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FluidState {
    public static final FluidState EMPTY = new FluidState(true, null);
    public static final FluidState LIQUID = new FluidState(false, null);
    private final boolean empty;
    private final BlockState legacy;

    private FluidState(boolean empty, BlockState legacy) {
        this.empty = empty;
        this.legacy = legacy;
    }

    /** The host's own member: the liquid held by a liquid block's state. */
    public static FluidState of(BlockState legacy) { return new FluidState(false, legacy); }

    public boolean isEmpty() { return empty; }

    /** The block this fluid stands for (air when empty). */
    public BlockState createLegacyBlock() { return legacy != null ? legacy : Blocks.AIR.defaultBlockState(); }
}
