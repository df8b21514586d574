// Stand-in for the game host (Minecraft 1.21.1): where a mob looks: its head turns to the point set.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    protected final Mob mob;
    private Vec3 wanted;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Vec3 v) { wanted = v; }
    public void setLookAt(double x, double y, double z) { wanted = new Vec3(x, y, z); }
    public void setLookAt(Entity e, float yMax, float xMax) { wanted = e.getEyePosition(); }
    public void setLookAt(double x, double y, double z, float yMax, float xMax) { wanted = new Vec3(x, y, z); }

    /** The head turns to the point and the wish is spent. */
    public void tick() {
        if (wanted == null) return;
        mob.yHeadRot = (float) (Math.toDegrees(Math.atan2(wanted.z - mob.getZ(), wanted.x - mob.getX())) - 90.0);
        wanted = null;
    }
}
