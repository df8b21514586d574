/*
 * Places a StickerEntity on the block face a player right-clicks, working only on the server. It
 * refuses air and faces that already hold StickerLayout.MAX stickers. After spawning, it re-packs
 * every sticker on that face into the shared layout, plays a sound and uses up one item unless the
 * player is in creative mode.
 */
package fr.zenvozo.rphone.item;

import fr.zenvozo.rphone.entity.StickerEntity;
import fr.zenvozo.rphone.entity.StickerLayout;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * A sticker you stick ANYWHERE — right-click a block face to stamp a {@link StickerEntity}
 * on it. Up to four stickers layer onto the same surface.
 */
public class StickerItem extends Item {

    private final int variant;

    public StickerItem(Properties properties, int variant) {
        super(properties);
        this.variant = variant;
    }

    public int variant() { return variant; }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.getLevel();
        BlockPos support = ctx.getClickedPos();
        Direction face = ctx.getClickedFace();
        // The client places nothing; the entity is spawned on the server only.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // don't stick to air
        if (level.isEmptyBlock(support)) return InteractionResult.FAIL;

        List<StickerEntity> already = StickerEntity.onSameFace(level, support, face);
        // Here MAX is 4, so with 3 stickers already present a fourth is placed, and with 4 the
        // click is refused with a message.
        if (already.size() >= StickerLayout.MAX) {
            if (ctx.getPlayer() != null) {
                ctx.getPlayer().displayClientMessage(
                        Component.translatable("rphone.sticker.full"), true);
            }
            return InteractionResult.FAIL;
        }

        // The angle, offsets and size given here are overwritten by relayout a few lines below.
        StickerEntity sticker = StickerEntity.create(level, support, face, variant,
                0f, 0.5f, 0.5f, 0.5f);
        level.addFreshEntity(sticker);
        // re-pack the whole surface into the shared layout (the new sticker included)
        List<StickerEntity> all = StickerEntity.onSameFace(level, support, face);
        // The order of this list decides which sticker gets which slot.
        StickerEntity.relayout(all, level.random);
        level.playSound(null, support, SoundEvents.SLIME_BLOCK_PLACE, SoundSource.BLOCKS, 0.7f, 1.6f);

        ItemStack stack = ctx.getItemInHand();
        // A use with no player, where getPlayer is null, still shrinks the stack.
        if (ctx.getPlayer() == null || !ctx.getPlayer().isCreative()) stack.shrink(1);
        return InteractionResult.CONSUME;
    }
}
