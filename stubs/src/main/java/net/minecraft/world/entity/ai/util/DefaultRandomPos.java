// Stand-in for the game host (Minecraft 1.21.1): a random spot a mob can walk to nearby.
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public final class DefaultRandomPos {
    private DefaultRandomPos() {
    }

    public static Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        double dx = (mob.getRandom().nextDouble() * 2 - 1) * horizontal;
        double dz = (mob.getRandom().nextDouble() * 2 - 1) * horizontal;
        return new Vec3(mob.getX() + dx, mob.getY(), mob.getZ() + dz);
    }
}
