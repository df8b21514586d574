// Stand-in for the game host (Minecraft 1.21.1): a block shape (here one box, or nothing).
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final boolean empty;
    private final AABB box;

    VoxelShape(boolean empty) { this(empty, empty ? null : new AABB(0, 0, 0, 1, 1, 1)); }

    VoxelShape(boolean empty, AABB box) {
        this.empty = empty;
        this.box = box;
    }

    public boolean isEmpty() { return empty; }

    /** The box of the shape, in the block's own 0..1 space. */
    public AABB bounds() {
        if (empty) throw new UnsupportedOperationException("No bounds for empty shape.");
        return box;
    }

    public double min(Direction.Axis axis) { return empty ? Double.POSITIVE_INFINITY : axis.choose(box.minX, box.minY, box.minZ); }
    public double max(Direction.Axis axis) { return empty ? Double.NEGATIVE_INFINITY : axis.choose(box.maxX, box.maxY, box.maxZ); }
}
