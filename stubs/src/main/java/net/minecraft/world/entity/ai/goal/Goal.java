// Stand-in for the game host (Minecraft 1.21.1): something a mob may do (goals are kept, not run, here).
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
    public abstract boolean canUse();
    public boolean canContinueToUse() { return canUse(); }
    public void start() { }
    public void stop() { }
    public void tick() { }
}
