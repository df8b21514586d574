/*
 * Defines a wandering plush mob whose behaviour comes from four prioritised AI goals, and which
 * carries a fixed variant string set at construction.
 */
package fr.zenvozo.rphone.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A plush as a pathfinding mob that strolls, floats and looks at nearby players. */
public class PlushEntity extends PathfinderMob {

    private final String variant;

    public PlushEntity(EntityType<? extends PathfinderMob> type, Level level, String variant) {
        super(type, level);
        this.variant = variant;
    }

    public String variant() {
        return variant;
    }

    /**
     * Starts from the standard mob attribute set and sets health to 10, which is five hearts, and
     * movement speed to 0.25.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 10.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.25D);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence, so floating at 0 keeps the plush from sinking before
        // strolling at 3 runs.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        // The plush turns toward players within 6 blocks.
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 6.0F));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));
    }
}
