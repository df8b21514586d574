// Stand-in for the game host (Minecraft 1.21.1): a ray cast through the blocks of a level.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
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

    /** Whether the ray stops on this block (full blocks here: any block with a collision, or any non-air for OUTLINE). */
    public boolean stopsAt(BlockState s) {
        if (!s.getFluidState().isEmpty()) return fluid != Fluid.NONE;
        return block == Block.OUTLINE || block == Block.VISUAL ? !s.isAir() : s.blocksMotion();
    }

    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }

    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }
}
