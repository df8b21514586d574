// Stand-in for the game host (Minecraft 1.21.1): an entity with hands.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;

public class LivingEntity extends Entity {
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};
    protected boolean dead;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    private float health = getMaxHealth();
    public boolean swinging;
    public InteractionHand swingingArm;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public ItemStack getItemInHand(InteractionHand hand) { return hands[hand.ordinal()]; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands[hand.ordinal()] = stack; }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    public boolean isDeadOrDying() { return dead || health <= 0; }
    @Override public boolean isAlive() { return !isRemoved() && !isDeadOrDying(); }

    /** Whether an effect is on the entity (effects are not applied here: none is). */
    public boolean hasEffect(net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect) { return false; }
    public float getHealth() { return health; }
    public void setHealth(float h) { health = Math.max(0, Math.min(h, getMaxHealth())); }
    public float getMaxHealth() { return 20.0F; }

    /** Takes the damage (none while still invulnerable from the last hit); dies when the health runs out. */
    @Override public boolean hurt(DamageSource source, float amount) {
        if (isDeadOrDying() || invulnerableTime > 0) return false;
        invulnerableTime = 20;
        setHealth(health - amount);
        if (health <= 0) die(source);
        return true;
    }

    @Override public void tick() {
        super.tick();
        if (invulnerableTime > 0) invulnerableTime--;
    }

    public void swing(InteractionHand hand) { swing(hand, false); }

    public void swing(InteractionHand hand, boolean updateSelf) {
        swinging = true;
        swingingArm = hand;
    }


    /** The entity dies, unless a listener of LivingDeathEvent cancels it. */
    public void die(DamageSource source) {
        if (dead || NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
    }

    /** The entity jumps: upward speed, then LivingJumpEvent. */
    public void jumpFromGround() {
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x, 0.42, v.z);
        NeoForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    /** The entity lands after falling; answers whether the fall hurts (never, when a listener of LivingFallEvent cancels it). */
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        LivingFallEvent e = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, distance, multiplier));
        if (e.isCanceled()) return false;
        return Math.ceil((e.getDistance() - 3.0F) * e.getDamageMultiplier()) > 0;
    }
}
