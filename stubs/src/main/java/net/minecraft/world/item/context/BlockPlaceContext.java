// Stand-in for the game host (Minecraft 1.21.1): an item used to place a block: where it goes and which way the player faces.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    protected boolean replaceClicked;

    public BlockPlaceContext(UseOnContext ctx) {
        super(ctx.getLevel(), ctx.getPlayer(), ctx.getHand(), ctx.getItemInHand(), ctx.getHitResult());
        relativePos = ctx.getClickedPos().relative(ctx.getClickedFace());
        replaceClicked = ctx.getLevel().getBlockState(ctx.getClickedPos()).canBeReplaced();
    }

    /** The clicked block when it can be replaced, else the one against its face. */
    @Override public BlockPos getClickedPos() { return replaceClicked ? super.getClickedPos() : relativePos; }

    public boolean canPlace() { return replaceClicked || getLevel().getBlockState(getClickedPos()).canBeReplaced(); }

    public boolean replacingClickedOnBlock() { return replaceClicked; }

    public Direction getNearestLookingDirection() { return getHorizontalDirection(); }
}
