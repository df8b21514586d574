package fr.zenvozo.prophunt;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * A block or item a player is disguised as: the block state (negative for an item disguise), the item,
 * the hitbox size, the facing and any extra render data.
 */
public record Disguise(
        int stateId,
        ItemStack item,
        float width,
        float height,
        /** Facing in degrees, normalized to [0, 360). */
        float rotation,
        /** Optional block-entity data for the disguised block. */
        @Nullable CompoundTag blockData,
        /** Whether this is a plush copy (see {@link #asPlush()}). */
        boolean plush) {
    /** Smallest allowed width and height. */
    public static final float MIN_SIZE = 0.30f;
    /** Width cap, just below a full block. */
    public static final float MAX_WIDTH = 0.98f;
    /** Height cap. */
    public static final float MAX_HEIGHT = 1.8f;

    /** True when this disguise is a block rather than an item. */
    public boolean isBlock() {
        // A negative stateId marks an item disguise; zero and above are block-state ids.
        return stateId >= 0;
    }

    /**
     * Only meaningful when isBlock() is true, since item disguises carry a negative id.
     */
    public BlockState state() {
        return Block.stateById(stateId);
    }

    /** Rotation step in degrees: 22.5 for blocks with 16 rotations, 90 for other blocks, 45 for items. */
    public float step() {
        if (!isBlock()) return 45f;
        return state().hasProperty(BlockStateProperties.ROTATION_16) ? 22.5f : 90f;
    }

    /** A copy facing a new direction, normalized to [0, 360). */
    public Disguise withRotation(float r) {
        // Java's % keeps the dividend's sign, so -90 gives -90 and the next line lifts it to 270;
        // 370 gives 10.
        float n = r % 360f;
        if (n < 0f) n += 360f;
        return new Disguise(stateId, item, width, height, n, blockData, plush);
    }

    /**
     * A copy marked as plush, with the block's facing reset to north (when it has one) and the
     * rotation zeroed.
     */
    public Disguise asPlush() {
        int id = stateId;
        if (isBlock()) {
            BlockState s = state();
            if (s.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
                s = s.setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH);
            } else if (s.hasProperty(BlockStateProperties.FACING)) {
                s = s.setValue(BlockStateProperties.FACING, Direction.NORTH);
            }
            // Facing is part of the block state, so the id is recomputed after the facing changes.
            id = Block.getId(s);
        }
        // The item, size and block data carry over unchanged; only the id, rotation and plush flag
        // change.
        return new Disguise(id, item, width, height, 0f, blockData, true);
    }

    /**
     * The matching upper half when this disguises the lower half of a double block. Null for
     * anything that isn't a lower half.
     */
    @Nullable
    public BlockState upperHalf() {
        if (!isBlock()) return null;
        BlockState s = state();
        if (!s.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)) return null;
        if (s.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) != DoubleBlockHalf.LOWER) return null;
        return s.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER);
    }

    /** Dimensions for the disguised player: the disguise's width and height. */
    public EntityDimensions dimensions() {
        return EntityDimensions.scalable(width, height).withEyeHeight(eyeHeight());
    }

    public float eyeHeight() {
        // Eye sits at 85% of the height, never below 0.2: a height of 1.0 gives 0.85, and 0.2
        // would give 0.17, which is raised to 0.2.
        return Math.max(0.2f, height * 0.85f);
    }

    public Component name() {
        return isBlock() ? state().getBlock().getName() : item.getHoverName();
    }

    /** The block's item for block disguises; the disguise item otherwise. */
    public ItemStack icon() {
        if (!isBlock()) return item;
        return new ItemStack(state().getBlock().asItem());
    }

    /**
     * Keeps the width within [0.30, 0.98]: for example, 1.5 becomes 0.98 and 0.1 becomes 0.30.
     */
    public static float clampWidth(double w) {
        return (float) Math.max(MIN_SIZE, Math.min(MAX_WIDTH, w));
    }

    public static float clampHeight(double h) {
        return (float) Math.max(MIN_SIZE, Math.min(MAX_HEIGHT, h));
    }

    public void write(RegistryFriendlyByteBuf buf) {
        // Shifted by one so that an item disguise's -1 is sent as 0. A negative VarInt would take
        // five bytes. read() subtracts the same one.
        buf.writeVarInt(stateId + 1);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, item);
        buf.writeFloat(width);
        buf.writeFloat(height);
        buf.writeFloat(rotation);
        buf.writeNbt(blockData);
        buf.writeBoolean(plush);
    }

    /**
     * Fields must be read in exactly the order write() wrote them. Java evaluates arguments left
     * to right, so width, height and rotation come off the buffer in that order.
     */
    public static Disguise read(RegistryFriendlyByteBuf buf) {
        int state = buf.readVarInt() - 1;
        ItemStack item = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
        return new Disguise(state, item, buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readNbt(), buf.readBoolean());
    }
}
