// Stand-in for the game host (Minecraft 1.21.1): something blocks can be read from.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    BlockEntity getBlockEntity(BlockPos pos);

    /**
     * Casts a ray: the first block whose collision shape it enters, walking the ray in steps of a hundredth of a block
     * (a miss at the end otherwise).
     */
    default BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        Vec3 d = to.subtract(from);
        int steps = Math.max(1, (int) Math.ceil(d.length() * 100));
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.add(d.scale(i / (double) steps));
            BlockPos pos = BlockPos.containing(p.x, p.y, p.z);
            for (AABB box : getBlockState(pos).getCollisionShape(this, pos).toAabbs()) {
                if (box.move(pos.getX(), pos.getY(), pos.getZ()).contains(p)) {
                    Vec3 prev = from.add(d.scale(Math.max(0, i - 1) / (double) steps));
                    Direction face = prev.y >= pos.getY() + box.maxY ? Direction.UP : prev.y < pos.getY() + box.minY ? Direction.DOWN
                            : prev.x < pos.getX() + box.minX ? Direction.WEST : prev.x >= pos.getX() + box.maxX ? Direction.EAST
                            : prev.z < pos.getZ() + box.minZ ? Direction.NORTH : Direction.SOUTH;
                    return new BlockHitResult(p, face, pos, false);
                }
            }
        }
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to.x, to.y, to.z));
    }
}
