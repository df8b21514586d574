// Stand-in for the game host (Minecraft 1.21.1): the fluid in a block (empty, or the liquid it holds).
package net.minecraft.world.level.material;

public class FluidState {
    public static final FluidState EMPTY = new FluidState(true);
    public static final FluidState LIQUID = new FluidState(false);
    private final boolean empty;
    private final Fluid fluid;

    private FluidState(boolean empty) {
        this.empty = empty;
        this.fluid = null;
    }

    /** The state of a named fluid (water, lava). */
    public FluidState(Fluid fluid) {
        this.empty = fluid == Fluids.EMPTY;
        this.fluid = fluid;
    }

    public Fluid getType() { return fluid != null ? fluid : empty ? Fluids.EMPTY : Fluids.WATER; }
    public boolean is(Fluid f) { return getType() == f; }

    public boolean isEmpty() { return empty; }

    /** The block this fluid stands for (its water or lava block, air when empty). */
    public net.minecraft.world.level.block.state.BlockState createLegacyBlock() {
        Fluid f = getType();
        if (f == Fluids.EMPTY) return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        return net.minecraft.core.registries.BuiltInRegistries.BLOCK.get(
                net.minecraft.resources.ResourceLocation.withDefaultNamespace(f == Fluids.LAVA ? "lava" : "water")).defaultBlockState();
    }
}
