// Stand-in for the game host (Minecraft 1.21.1): an arrow-like projectile: it hurts what it hits by its speed.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.BlockHitResult;

public abstract class AbstractArrow extends Projectile {
    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }

    public Pickup pickup = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    private final ItemStack pickupItem;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
        this.pickupItem = ItemStack.EMPTY;
    }

    /**
     * The weapon is ignored here; the game keeps it for enchantment effects.
     */
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickupItem, ItemStack weapon) {
        super(type, level);
        this.pickupItem = pickupItem.copy();
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        setOwner(owner);
        if (owner instanceof net.minecraft.world.entity.player.Player) pickup = Pickup.ALLOWED;
    }

    public void setBaseDamage(double d) { baseDamage = d; }

    @Override public void tick() {
        super.tick();
        fly(0.05, 0.99);
    }

    @Override protected void onHitEntity(EntityHitResult result) {
        float damage = (float) Math.ceil(getDeltaMovement().length() * baseDamage);
        result.getEntity().hurt(damageSources().arrow(this, getOwner()), damage);
        discard();
    }

    /**
     * Removed on hitting a block here; game arrows stick in the block instead.
     */
    @Override protected void onHitBlock(BlockHitResult result) { discard(); }
}
