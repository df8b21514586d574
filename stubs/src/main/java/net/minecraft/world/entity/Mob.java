// Stand-in for the game host (Minecraft 1.21.1): a mob: its goals, its walk and its look.
package net.minecraft.world.entity;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class Mob extends LivingEntity {
    private MobSpawnType spawnType;

    public final net.minecraft.world.entity.ai.goal.GoalSelector goalSelector = new net.minecraft.world.entity.ai.goal.GoalSelector();
    public final net.minecraft.world.entity.ai.goal.GoalSelector targetSelector = new net.minecraft.world.entity.ai.goal.GoalSelector();
    protected final net.minecraft.world.entity.ai.navigation.PathNavigation navigation;
    private LivingEntity target;
    private boolean persistenceRequired;
    private final java.util.Map<EquipmentSlot, Float> dropChances = new java.util.EnumMap<>(EquipmentSlot.class);
    protected int xpReward;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        navigation = new net.minecraft.world.entity.ai.navigation.GroundPathNavigation(this);
        registerGoals();
    }

    /** The attributes every mob has. */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createMobAttributes() {
        return net.minecraft.world.entity.ai.attributes.AttributeSupplier.builder()
                .add(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.FOLLOW_RANGE, 16.0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.GRAVITY);
    }

    protected void registerGoals() { }

    /** The goals run (by priority, sharing their flags), the navigation moves the mob, it looks, then its own AI step runs. */
    @Override protected void serverAiStep() {
        // The move control is never ticked in this stub, so nothing here applies its wanted
        // movement. The game ticks targets before goals, and ticks the move, look and jump
        // controls after the navigation.
        goalSelector.tick();
        targetSelector.tick();
        navigation.tick();
        lookControl.tick();
        customServerAiStep();
    }

    protected void customServerAiStep() { }

    public net.minecraft.world.entity.ai.navigation.PathNavigation getNavigation() { return navigation; }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }
    public boolean removeWhenFarAway(double distanceSqr) { return true; }

    /** A player uses a hand on the mob. */
    @Override public net.minecraft.world.InteractionResult interact(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return mobInteract(player, hand);
    }

    protected net.minecraft.world.InteractionResult mobInteract(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.InteractionResult.PASS;
    }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType type, SpawnGroupData data) {
        spawnType = type;
        return data;
    }

    /** A mob is picked as its spawn egg. */
    @Override public net.minecraft.world.item.ItemStack getPickResult() {
        net.minecraft.resources.ResourceLocation id = EntityType.getKey(getType());
        net.minecraft.world.item.Item egg = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "_spawn_egg"));
        return new net.minecraft.world.item.ItemStack(egg);
    }

    protected net.minecraft.world.entity.ai.control.LookControl lookControl = new net.minecraft.world.entity.ai.control.LookControl(this);
    protected net.minecraft.world.entity.ai.control.MoveControl moveControl = new net.minecraft.world.entity.ai.control.MoveControl(this);

    public net.minecraft.world.entity.ai.control.LookControl getLookControl() { return lookControl; }
    public net.minecraft.world.entity.ai.control.MoveControl getMoveControl() { return moveControl; }
    public int getMaxHeadXRot() { return 40; }
    /** The sound it makes now and then (none by default). */
    protected net.minecraft.sounds.SoundEvent getAmbientSound() { return null; }
}
