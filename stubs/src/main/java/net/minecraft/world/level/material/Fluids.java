// Stand-in for the game host (Minecraft 1.21.1): the vanilla fluids.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid("empty");
    public static final Fluid WATER = new Fluid("water");
    public static final Fluid LAVA = new Fluid("lava");

    private Fluids() {
    }

    /** The fluid state of a block: its water or lava, else empty. */
    public static FluidState stateOf(Block b) {
        String id = Blocks.AIR == b ? "air" : b.builtInId().getPath();
        return id.equals("water") ? new FluidState(WATER) : id.equals("lava") ? new FluidState(LAVA) : FluidState.EMPTY;
    }
}
