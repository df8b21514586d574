// Stand-in for the game host (Minecraft 1.21.1): an entity with hands.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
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
    private DamageSource lastDamageSource;
    public InteractionHand swingingArm;
    private final java.util.Map<net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect>, net.minecraft.world.effect.MobEffectInstance> effects = new java.util.LinkedHashMap<>();

    /** The base value of an attribute: from the type's attribute set, else the attribute's default. */
    public double getAttributeValue(net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute) {
        AttributeInstance inst = attributes == null ? null : attributes.get(attribute);
        if (inst != null) return inst.getValue();
        @SuppressWarnings("unchecked")
        net.minecraft.world.entity.ai.attributes.AttributeSupplier s = getType() == null ? null
                : net.minecraft.world.entity.ai.attributes.DefaultAttributes.getSupplier((EntityType<? extends LivingEntity>) getType());
        return s != null && s.hasAttribute(attribute) ? s.getBaseValue(attribute) : attribute.value().getDefaultValue();
    }

    /** Adds an effect (a longer or stronger one replaces the one in place). */
    public boolean addEffect(net.minecraft.world.effect.MobEffectInstance effect) {
        net.minecraft.world.effect.MobEffectInstance old = effects.get(effect.getEffect());
        // Here the new effect replaces the old one whenever its amplifier is not lower, even if it
        // is shorter, and a weaker one is refused. The game merges the two instead: it keeps the
        // longer duration at an equal amplifier and holds a weaker, longer effect hidden.
        if (old != null && old.getAmplifier() > effect.getAmplifier()) return false;
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean removeEffect(net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect) { return effects.remove(effect) != null; }
    public boolean hasEffect(net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect) { return effects.containsKey(effect); }
    public net.minecraft.world.effect.MobEffectInstance getEffect(net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effect) { return effects.get(effect); }
    public java.util.Collection<net.minecraft.world.effect.MobEffectInstance> getActiveEffects() { return effects.values(); }

    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> armor = new HashMap<>();
    /** Sideways, up and forward input (for a player: the keys held). */
    public float xxa, yya, zza;

    @SuppressWarnings("unchecked")
    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier s = type == null ? null : DefaultAttributes.getSupplier((EntityType<? extends LivingEntity>) type);
        if (s != null) s.values().forEach((a, v) -> attributes.put(a, new AttributeInstance(a, v)));
        for (Holder<Attribute> a : java.util.List.of(Attributes.MAX_HEALTH, Attributes.MOVEMENT_SPEED, Attributes.GRAVITY)) {
            attributes.computeIfAbsent(a, k -> new AttributeInstance(k, k.value().getDefaultValue()));
        }
        health = getMaxHealth();
    }

    /** The attribute, or null when this kind of entity has none. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.get(attribute); }

    // ----- effects

    protected void tickEffects() {
        for (Holder<MobEffect> k : new ArrayList<>(effects.keySet())) {
            MobEffectInstance e = effects.get(k);
            if (!e.tick()) effects.remove(k);
        }
    }

    // ----- equipment

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> getMainHandItem();
            case OFFHAND -> getOffhandItem();
            default -> armor.getOrDefault(slot, ItemStack.EMPTY);
        };
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> setItemInHand(InteractionHand.MAIN_HAND, stack);
            case OFFHAND -> setItemInHand(InteractionHand.OFF_HAND, stack);
            default -> armor.put(slot, stack);
        }
    }

    // ----- tick and movement

    /** A tick: effects count down, then the entity acts and moves. */
    @Override public void tick() {
        super.tick();
        if (invulnerableTime > 0) invulnerableTime--;
        if (!level().isClientSide) tickEffects();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        aiStep();
    }

    /** Thinks (server), then moves: a mount ridden by a player moves as that player steers it. */
    public void aiStep() {
        if (!level().isClientSide) serverAiStep();
        // A player never moves through this method in this stub, while the game's players still
        // travel by their input.
        if (this instanceof Player) return;
        if (isAlive() && getControllingPassenger() instanceof Player p) {
            Vec3 input = new Vec3(p.xxa, p.yya, p.zza);
            tickRidden(p, input);
            travel(getRiddenInput(p, input));
        } else {
            travel(new Vec3(xxa, yya, zza));
        }
    }

    protected void serverAiStep() { }

    protected void tickRidden(Player player, Vec3 input) { }
    protected Vec3 getRiddenInput(Player player, Vec3 input) { return input; }
    protected float getRiddenSpeed(Player player) { return (float) getAttributeValue(Attributes.MOVEMENT_SPEED); }

    /** Moves by the entity's velocity, with air drag (the stand-in runs no gravity: what is put somewhere stays there). */
    public void travel(Vec3 input) {
        // The input argument is never read: movement comes only from the velocity. The game turns
        // the input into acceleration.
        Vec3 v = getDeltaMovement();
        if (v.lengthSqr() < 1.0E-8) return;
        move(MoverType.SELF, v);
        Vec3 after = getDeltaMovement();
        setDeltaMovement(after.x * 0.91, after.y * 0.98, after.z * 0.91);
        calculateEntityAnimation(false);
    }

    /**
     * Left empty in this stub, so walkAnimation never advances, unlike the game.
     */
    public void calculateEntityAnimation(boolean flying) { }

    /** How far the arm swing has gone (0 when not swinging). */
    public float getAttackAnim(float partialTick) { return 0.0F; }

    protected SoundEvent getAmbientSound() { return null; }
    protected SoundEvent getHurtSound(DamageSource source) { return null; }
    protected SoundEvent getDeathSound() { return null; }
    protected void playStepSound(BlockPos pos, BlockState state) { }
    protected float getSoundVolume() { return 1.0F; }
    /**
     * The pitch is fixed at 1 here, where the game varies it at random and raises it for babies.
     */
    public float getVoicePitch() { return 1.0F; }
    protected boolean shouldDropLoot() { return true; }

    public ItemStack getItemInHand(InteractionHand hand) { return hands[hand.ordinal()]; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands[hand.ordinal()] = stack; }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }

    public boolean isDeadOrDying() { return dead || health <= 0; }
    @Override public boolean isAlive() { return !isRemoved() && !isDeadOrDying(); }

    public float getHealth() { return health; }
    public DamageSource getLastDamageSource() { return lastDamageSource; }
    public void setHealth(float h) { health = Math.max(0, Math.min(h, getMaxHealth())); }
    public float getMaxHealth() { return attributes == null ? 20.0F : (float) getAttributeValue(Attributes.MAX_HEALTH); }

    /** Takes the damage (none while still invulnerable from the last hit); dies when the health runs out. */
    @Override public boolean hurt(DamageSource source, float amount) {
        // No armor, resistance or damage events apply here. Any remaining invulnerableTime blocks
        // every hit, while the game lets a stronger hit through for the difference late in that
        // window.
        if (isDeadOrDying() || invulnerableTime > 0 || isInvulnerableTo(source)) return false;
        if (source.getEntity() instanceof LivingEntity attacker) setLastHurtByMob(attacker);
        invulnerableTime = 20;
        lastDamageSource = source;
        setHealth(health - amount);
        if (health <= 0) die(source);
        return true;
    }

    public void swing(InteractionHand hand) { swing(hand, false); }

    public void swing(InteractionHand hand, boolean updateSelf) {
        // The updateSelf argument is ignored, and nothing here ever resets swinging, unlike the
        // game's timed swing.
        swinging = true;
        swingingArm = hand;
    }

    /** The entity dies, unless a listener of LivingDeathEvent cancels it. */
    public void die(DamageSource source) {
        if (dead || NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        // Only the flag is set: no loot, sound or death handling follows, unlike the game.
        dead = true;
    }

    /** The entity jumps: upward speed, then LivingJumpEvent. */
    public void jumpFromGround() {
        Vec3 v = getDeltaMovement();
        // The jump speed is a fixed 0.42, ignoring the jump strength attribute, jump boost and the
        // sprint push the game adds.
        setDeltaMovement(v.x, 0.42, v.z);
        NeoForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(this));
    }

    /** The entity lands after falling; answers whether the fall hurts (never, when a listener of LivingFallEvent cancels it). */
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        LivingFallEvent e = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, distance, multiplier));
        if (e.isCanceled()) return false;
        // This only reports whether damage would occur: nothing is dealt here, unlike the game.
        // The safe distance is a fixed 3 rather than the attribute. For example, 5 blocks at a
        // multiplier of 1 gives ceil(2) = 2, so true; 3 blocks gives 0, so false.
        return Math.ceil((e.getDistance() - 3.0F) * e.getDamageMultiplier()) > 0;
    }

    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private net.minecraft.world.entity.Entity lastHurtMob;

    /**
     * No heal event is posted here, unlike the game.
     */
    public void heal(float amount) { if (getHealth() > 0) setHealth(getHealth() + amount); }

    /** Pushed away from (x, z) by the strength. */
    public void knockback(double strength, double x, double z) {
        // Knockback resistance and the knockback event are skipped here, so the full strength
        // always applies.
        double l = Math.sqrt(x * x + z * z);
        if (l < 1.0E-5) return;
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x / 2 - x / l * strength, onGround() ? Math.min(0.4, v.y / 2 + strength) : v.y, v.z / 2 - z / l * strength);
    }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public void setLastHurtByMob(LivingEntity e) { lastHurtByMob = e; lastHurtByMobTimestamp = tickCount; }
    public void setLastHurtMob(net.minecraft.world.entity.Entity e) { lastHurtMob = e; }

    /** Whether nothing solid stands between the two pairs of eyes. */
    public boolean hasLineOfSight(net.minecraft.world.entity.Entity e) {
        // The game also refuses sight beyond 128 blocks; this stub has no distance limit.
        if (e.level() != level()) return false;
        return level().clip(new net.minecraft.world.level.ClipContext(getEyePosition(), e.getEyePosition(),
                net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this)).getType()
                == net.minecraft.world.phys.HitResult.Type.MISS;
    }
}
