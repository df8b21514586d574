// Stand-in for the game host (Minecraft 1.21.1): a ray that hit a block face.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos blockPos;
    private final boolean inside;

    public BlockHitResult(Vec3 location, Direction direction, BlockPos blockPos, boolean inside) {
        super(location);
        this.direction = direction;
        this.blockPos = blockPos;
        this.inside = inside;
    }

    @Override public Type getType() { return Type.BLOCK; }
    public Direction getDirection() { return direction; }
    public BlockPos getBlockPos() { return blockPos; }
    public boolean isInside() { return inside; }
}
