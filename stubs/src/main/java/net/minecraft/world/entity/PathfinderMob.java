// Stand-in for the game host (Minecraft 1.21.1): a mob that walks on its own (its goals are kept, not run, here).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {
    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
