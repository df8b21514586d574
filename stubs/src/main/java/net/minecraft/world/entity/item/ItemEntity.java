// Stand-in for the game host (Minecraft 1.21.1): an item lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        item = stack;
    }

    /** Ticks before the item despawns (NeoForge's per-item lifespan). */
    public int lifespan = 6000;
    private int age;
    private int pickupDelay;

    public void setPickUpDelay(int ticks) { pickupDelay = ticks; }
    public int getAge() { return age; }

    /** Ages; the item goes when its lifespan is over. */
    @Override public void tick() {
        super.tick();
        if (pickupDelay > 0) pickupDelay--;
        if (!level().isClientSide && ++age >= lifespan) discard();
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { item = stack; }

    private java.util.UUID thrower;
    private net.minecraft.world.entity.Entity cachedThrower;

    public void setNoPickUpDelay() { pickupDelay = 0; }

    public void setThrower(net.minecraft.world.entity.Entity e) {
        cachedThrower = e;
        thrower = e == null ? null : e.getUUID();
    }

    /** Who threw it (when still around). */
    public net.minecraft.world.entity.Entity getOwner() {
        if (cachedThrower != null && !cachedThrower.isRemoved()) return cachedThrower;
        return thrower == null || level() == null ? null : level().getPlayerByUUID(thrower);
    }

    /** A player touches it: it goes into the inventory when it may be picked up. */
    public void playerTouch(net.minecraft.world.entity.player.Player player) {
        if (level() == null || level().isClientSide() || pickupDelay > 0 || isRemoved()) return;
        if (player.getInventory().add(item)) {
            player.take(this, item.getCount());
            discard();
        } else if (item.isEmpty()) {
            discard();
        }
    }
}
