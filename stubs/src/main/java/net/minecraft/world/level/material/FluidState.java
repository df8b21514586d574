// Stand-in for the game host (Minecraft 1.21.1): the fluid in a block (empty, or the liquid it holds).
package net.minecraft.world.level.material;

public class FluidState {
    public static final FluidState EMPTY = new FluidState(Fluids.EMPTY);
    private final Fluid fluid;

    /** The state of a named fluid (water, lava). */
    public FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public Fluid getType() { return fluid; }
    public boolean is(Fluid f) { return fluid == f; }

    public boolean isEmpty() { return fluid == Fluids.EMPTY; }

    /** The block this fluid stands for (its water or lava block, air when empty). */
    public net.minecraft.world.level.block.state.BlockState createLegacyBlock() {
        Fluid f = getType();
        if (f == Fluids.EMPTY) return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
        return net.minecraft.core.registries.BuiltInRegistries.BLOCK.get(
                net.minecraft.resources.ResourceLocation.withDefaultNamespace(f == Fluids.LAVA ? "lava" : "water")).defaultBlockState();
    }
}
