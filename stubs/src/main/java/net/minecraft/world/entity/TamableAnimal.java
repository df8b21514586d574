// Stand-in for the game host (Minecraft 1.21.1): an animal a player can tame: owner, sitting (saved as Owner and Sitting).
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private boolean tame;
    private UUID owner;
    private boolean orderedToSit;
    private boolean inSittingPose;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /**
     * setTame ignores applyTamingSideEffects here; in the game, passing true also runs the
     * entity's taming side effects.
     */
    public void setTame(boolean tame, boolean applyTamingSideEffects) { this.tame = tame; }

    @Override public UUID getOwnerUUID() { return owner; }

    public void setOwnerUUID(UUID id) { owner = id; }

    @Override public LivingEntity getOwner() {
        return owner == null || level() == null ? null : level().getPlayerByUUID(owner);
    }

    public boolean isOrderedToSit() { return orderedToSit; }
    public void setOrderedToSit(boolean b) { orderedToSit = b; }
    public boolean isInSittingPose() { return inSittingPose; }
    public void setInSittingPose(boolean b) { inSittingPose = b; }

    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putBoolean("Sitting", orderedToSit);
    }

    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) {
            owner = tag.getUUID("Owner");
            tame = true;
        }
        orderedToSit = tag.getBoolean("Sitting");
        inSittingPose = orderedToSit;
    }
}
