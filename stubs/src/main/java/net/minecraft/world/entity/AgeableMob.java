// Stand-in for the game host (Minecraft 1.21.1): a mob that has a baby form.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    /** The young one two of them breed (none when they cannot). */
    public abstract AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other);

    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public boolean isBaby() { return age < 0; }
}
