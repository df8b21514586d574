// Stand-in for the game host (Minecraft 1.21.1): how a player acts on the world (use an item on a block, break a block).
package net.minecraft.server.level;

import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }
    public boolean isCreative() { return gameModeForPlayer.isCreative(); }

    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameModeForPlayer) return false;
        gameModeForPlayer = type;
        return true;
    }

    /**
     * Uses a hand on a block: the item's onItemUseFirst (NeoForge's, before anything else), the block's own use
     * (unless the player sneaks holding something), its use without item for the main hand, then the item's use on
     * the block.
     */
    public InteractionResult useItemOn(ServerPlayer p, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        return useItemOn((Player) p, level, stack, hand, hit);
    }

    /** The same, for either side's player (the client runs it on its own level first). */
    public static InteractionResult useItemOn(Player p, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        InteractionResult onBlock = useOnBlock(p, level, stack, hand, hit);
        if (onBlock.consumesAction()) return onBlock;
        if (stack.isEmpty()) return InteractionResult.PASS;
        return stack.getItem().useOn(new UseOnContext(level, p, hand, stack, hit));
    }

    /**
     * The part of using a hand on a block that the client also runs on its level: the item's onItemUseFirst, which
     * stops there unless it passes; then the block's use with the item, then its use without item for the main
     * hand, both skipped when the player sneaks holding something.
     */
    public static InteractionResult useOnBlock(Player p, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        if (!stack.isEmpty()) {
            InteractionResult first = stack.getItem().onItemUseFirst(stack, new UseOnContext(level, p, hand, stack, hit));
            if (first != InteractionResult.PASS) return first;
        }
        BlockState state = level.getBlockState(hit.getBlockPos());
        boolean holding = !p.getMainHandItem().isEmpty() || !p.getOffhandItem().isEmpty();
        if (p.isShiftKeyDown() && holding) return InteractionResult.PASS;
        ItemInteractionResult r = state.useItemOn(stack, level, p, hand, hit);
        if (r.consumesAction()) return r.result();
        if (r == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
            return state.useWithoutItem(level, p, hit);
        }
        return InteractionResult.PASS;
    }

    /** Uses the stack in the air (right click): the item's use, then the stack it leaves goes back in the hand. */
    public InteractionResult useItem(ServerPlayer p, Level level, ItemStack stack, InteractionHand hand) {
        if (stack.isEmpty() || p.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        net.minecraft.world.InteractionResultHolder<ItemStack> r = stack.getItem().use(level, p, hand);
        if (r.getObject() != stack) p.setItemInHand(hand, r.getObject());
        return r.getResult();
    }

    /** Breaks the block as the player: the break event may cancel it; otherwise it goes and drops, unless creative. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        BlockEntity be = level.getBlockEntity(pos);
        state = state.getBlock().playerWillDestroy(level, pos, state, player);
        level.removeBlock(pos, false);
        if (!isCreative()) Block.dropResources(state, level, pos, be, player, player.getMainHandItem());
        return true;
    }
}
