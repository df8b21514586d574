// Stand-in for the game host (Minecraft 1.21.1): how a walking mob moves (it may open doors).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;

public class GroundPathNavigation extends PathNavigation {
    private boolean canOpenDoors;

    public GroundPathNavigation(Mob mob) {
        super(mob);
    }

    public void setCanOpenDoors(boolean b) { canOpenDoors = b; }
    public boolean canOpenDoors() { return canOpenDoors; }
}
