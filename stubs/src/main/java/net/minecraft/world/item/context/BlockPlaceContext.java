// Stand-in for the game host (Minecraft 1.21.1): a block item about to place its block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos placePos;

    public BlockPlaceContext(UseOnContext ctx) {
        super(ctx.getLevel(), ctx.getPlayer(), ctx.getHand(), ctx.getItemInHand(), ctx.hitResult());
        BlockPos clicked = ctx.getClickedPos();
        this.placePos = ctx.getLevel().getBlockState(clicked).canBeReplaced() ? clicked : clicked.relative(ctx.getClickedFace());
    }

    /** Where the block goes: the clicked block when it can be replaced, else the one against the clicked face. */
    @Override public BlockPos getClickedPos() { return placePos; }

    public boolean canPlace() { return getLevel().getBlockState(placePos).canBeReplaced(); }

    /** The way the placing player looks (north without a player). */
    public Direction getHorizontalDirection() { return getPlayer() == null ? Direction.NORTH : getPlayer().getDirection(); }
}
