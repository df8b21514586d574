// Stand-in for the game host (Minecraft 1.21.1): a mob (no AI here).
package net.minecraft.world.entity;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class Mob extends LivingEntity {
    private MobSpawnType spawnType;
    protected final net.minecraft.world.entity.ai.goal.GoalSelector goalSelector = new net.minecraft.world.entity.ai.goal.GoalSelector();
    protected final net.minecraft.world.entity.ai.goal.GoalSelector targetSelector = new net.minecraft.world.entity.ai.goal.GoalSelector();

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        if (level != null && !level.isClientSide()) registerGoals();
    }

    /** Adds the mob's goals (kept, not run, here). */
    protected void registerGoals() { }

    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(net.minecraft.world.entity.ai.attributes.Attributes.FOLLOW_RANGE, 16.0);
    }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType type, SpawnGroupData data) {
        spawnType = type;
        return data;
    }

    public MobSpawnType getSpawnType() { return spawnType; }

    /** A mob is picked as its spawn egg. */
    @Override public net.minecraft.world.item.ItemStack getPickResult() {
        net.minecraft.resources.ResourceLocation id = EntityType.getKey(getType());
        net.minecraft.world.item.Item egg = net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "_spawn_egg"));
        return new net.minecraft.world.item.ItemStack(egg);
    }
}
