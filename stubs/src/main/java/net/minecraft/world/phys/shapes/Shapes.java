// Stand-in for the game host (Minecraft 1.21.1): the common shapes and their union.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

public final class Shapes {
    private static final VoxelShape BLOCK = new VoxelShape(false);
    private static final VoxelShape EMPTY = new VoxelShape(true);

    private Shapes() {}

    public static VoxelShape block() { return BLOCK; }
    public static VoxelShape empty() { return EMPTY; }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2)));
    }

    public static VoxelShape or(VoxelShape a, VoxelShape... others) {
        List<AABB> l = new ArrayList<>(a.toAabbs());
        for (VoxelShape o : others) l.addAll(o.toAabbs());
        return new VoxelShape(l);
    }
}
