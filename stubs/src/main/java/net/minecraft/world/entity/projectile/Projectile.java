// Stand-in for the game host (Minecraft 1.21.1): a thrown or shot entity.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public abstract class Projectile extends Entity {
    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    /** What the projectile does where it hits (its tick calls it when EventHooks.onProjectileImpact lets the hit through). */
    protected void onHit(HitResult result) { }
}
