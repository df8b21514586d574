// Stand-in for the game host (Minecraft 1.21.1): a mob's wish to step to a point: a straight walk there.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl {
    protected final Mob mob;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        mob.getNavigation().moveTo(x, y, z, speed);
    }
}
