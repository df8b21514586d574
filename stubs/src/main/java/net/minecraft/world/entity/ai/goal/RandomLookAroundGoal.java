// Stand-in for the game host (Minecraft 1.21.1): a goal: the mob looks around now and then.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    protected final Mob mob;

    public RandomLookAroundGoal(Mob mob) {
        this.mob = mob;
    }

    @Override public boolean canUse() { return false; }
}
