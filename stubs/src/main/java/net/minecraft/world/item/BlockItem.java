// Stand-in for the game host (Minecraft 1.21.1): an item that places its block.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties p) {
        super(p);
        this.block = block;
    }

    public Block getBlock() { return block; }

    /** A block's item is named as its block. */
    @Override public String getDescriptionId() { return block.getDescriptionId(); }

    /** Places the block against the clicked face, where the spot is free and the block can stand. */
    @Override public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        net.minecraft.world.item.context.BlockPlaceContext place = new net.minecraft.world.item.context.BlockPlaceContext(ctx);
        BlockPos pos = place.getClickedPos();
        if (!place.canPlace()) return InteractionResult.FAIL;
        BlockState state = block.getStateForPlacement(place);
        if (state == null || !state.canSurvive(level, pos)) return InteractionResult.FAIL;
        level.setBlock(pos, state, 11);
        Player player = ctx.getPlayer();
        block.setPlacedBy(level, pos, state, player, ctx.getItemInHand());
        if (player == null || !player.isCreative()) ctx.getItemInHand().shrink(1);
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
}
