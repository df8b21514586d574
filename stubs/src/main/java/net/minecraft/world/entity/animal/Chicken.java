// Stand-in for the game host (Minecraft 1.21.1): the chicken (it flaps and lays an egg now and then).
package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Chicken extends Animal {
    public float flap, flapSpeed, oFlapSpeed, oFlap;
    public int eggTime;

    public Chicken(EntityType<? extends Chicken> type, Level level) {
        super(type, level);
        eggTime = random.nextInt(6000) + 6000;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 4.0).add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    /** Lays an egg when its time comes. */
    @Override public void aiStep() {
        super.aiStep();
        // Unlike the game, babies and chicken jockeys lay eggs here too, silently.
        if (!level().isClientSide && isAlive() && --eggTime <= 0) {
            level().addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(level(), getX(), getY(), getZ(), new ItemStack(Items.EGG)));
            eggTime = random.nextInt(6000) + 6000;
        }
    }

    /**
     * Only wheat seeds; the game uses the chicken food tag, which has more seeds.
     */
    @Override public boolean isFood(ItemStack stack) { return stack.is(Items.WHEAT_SEEDS); }

    @Override public Chicken getBreedOffspring(ServerLevel level, AgeableMob other) {
        @SuppressWarnings("unchecked") EntityType<Chicken> t = (EntityType<Chicken>) getType();
        return t.create(level);
    }
}
