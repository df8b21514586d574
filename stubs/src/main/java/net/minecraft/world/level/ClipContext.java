// Stand-in for the game host (Minecraft 1.21.1): a segment to trace through the blocks, and what stops it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }

    public boolean blockCollides(BlockState s, BlockGetter level, BlockPos pos) {
        return block == Block.OUTLINE ? !s.isAir() && !s.liquid() : !s.getCollisionShape(level, pos).isEmpty();
    }

    public boolean fluidCollides(BlockState s) {
        return switch (fluid) {
            case NONE -> false;
            case WATER -> s.getFluidState().is(net.minecraft.world.level.material.Fluids.WATER);
            default -> !s.getFluidState().isEmpty();
        };
    }

    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }

    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }
}
