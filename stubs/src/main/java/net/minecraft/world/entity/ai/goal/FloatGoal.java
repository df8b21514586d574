// Stand-in for the game host (Minecraft 1.21.1): a goal: the mob swims up in water.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    protected final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
    }

    @Override public boolean canUse() { return false; }
}
