// Stand-in for the game host (Minecraft 1.21.1): the fluid in a block.
package net.minecraft.world.level.material;

public class FluidState {
    private final Fluid fluid;

    public FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public Fluid getType() { return fluid; }
    public boolean is(Fluid f) { return fluid == f; }
    public boolean isEmpty() { return fluid == Fluids.EMPTY; }
}
