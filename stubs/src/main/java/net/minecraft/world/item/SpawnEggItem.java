// Stand-in for the game host (Minecraft 1.21.1): an egg that makes a mob where it is used on a block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Makes a mob of one fixed type where the egg is used; unlike the game's egg, using it on a
 * spawner does not change that spawner.
 */
public class SpawnEggItem extends Item {
    private final EntityType<? extends Mob> defaultType;
    private final int backgroundColor;
    private final int highlightColor;

    public SpawnEggItem(EntityType<? extends Mob> type, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        this.defaultType = type;
        this.backgroundColor = backgroundColor;
        this.highlightColor = highlightColor;
    }

    /**
     * Ignores the stack's entity data, which the game reads first.
     */
    public EntityType<?> getType(ItemStack stack) { return getDefaultType(); }

    protected EntityType<? extends Mob> getDefaultType() { return defaultType; }

    public int getColor(int tintIndex) { return tintIndex == 0 ? backgroundColor : highlightColor; }

    /** Makes the mob on the clicked face (in the clicked block when it can be replaced); one egg is used up. */
    @Override public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        BlockPos clicked = ctx.getClickedPos();
        BlockPos pos = level.getBlockState(clicked).canBeReplaced() ? clicked : clicked.relative(ctx.getClickedFace());
        net.minecraft.world.entity.Entity e = getType(ctx.getItemInHand()).create(level);
        if (e == null) return InteractionResult.FAIL;
        e.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        if (e instanceof Mob mob && level instanceof ServerLevelAccessor sla) {
            mob.finalizeSpawn(sla, level.getCurrentDifficultyAt(pos), MobSpawnType.SPAWN_EGG, null);
        }
        level.addFreshEntity(e);
        Player player = ctx.getPlayer();
        if (player == null || !player.isCreative()) ctx.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }
}
