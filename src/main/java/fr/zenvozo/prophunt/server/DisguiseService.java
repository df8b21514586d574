package fr.zenvozo.prophunt.server;

import fr.zenvozo.prophunt.Disguise;
import fr.zenvozo.prophunt.Disguises;
import fr.zenvozo.prophunt.PropCollider;
import fr.zenvozo.prophunt.PropHunt;
import fr.zenvozo.prophunt.net.Net;
import fr.zenvozo.prophunt.net.S2CDisguise;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Server-authoritative disguise and prop-frozen state. Disguises themselves live in
 * {@link Disguises#SERVER}.
 */
public final class DisguiseService {

    /** Taunt cooldown per player. */
    public static final long TAUNT_COOLDOWN_MS = 10_000;

    private static final Map<UUID, Long> LAST_TAUNT = new ConcurrentHashMap<>();
    // disguised+frozen players -> the solid box holding them at the block spot
    private static final Map<UUID, PropCollider> FROZEN = new ConcurrentHashMap<>();

    private static final List<SoundEvent> TAUNTS = List.of(
            SoundEvents.CAT_AMBIENT,
            SoundEvents.CHICKEN_AMBIENT,
            SoundEvents.VILLAGER_AMBIENT,
            SoundEvents.PARROT_AMBIENT,
            SoundEvents.PIG_AMBIENT,
            SoundEvents.FOX_SCREECH,
            SoundEvents.GOAT_SCREAMING_AMBIENT,
            SoundEvents.DONKEY_AMBIENT,
            SoundEvents.WOLF_HOWL,
            SoundEvents.FROG_AMBIENT,
            SoundEvents.NOTE_BLOCK_BELL.value(),
            SoundEvents.NOTE_BLOCK_DIDGERIDOO.value());

    private DisguiseService() {}

    public static boolean isDisguised(Player player) {
        return Disguises.SERVER.containsKey(player.getUUID());
    }

    /** True while the player has a frozen prop collider. */
    public static boolean isFrozen(UUID id) {
        return FROZEN.containsKey(id);
    }

    public static void disguiseAsBlock(ServerPlayer player, BlockPos pos) {
        var level = player.level();
        BlockState state = level.getBlockState(pos);

        // Two-block-tall blocks (doors…) — resolve to the lower half so the
        // whole block is one prop, keeping the lower's properties (facing/open…).
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.UPPER) {
            BlockState below = level.getBlockState(pos.below());
            // Only steps down when the block below is the same block. A lone upper half stays as
            // it is.
            if (below.getBlock() == state.getBlock()) {
                pos = pos.below();
                state = below;
            }
        }

        // Inherently unrenderable: no geometry AND no block-entity model AND no item
        // (barrier, light, structure void…) -> refused.
        boolean nothingToDraw = state.getRenderShape() == RenderShape.INVISIBLE
                && !(state.getBlock() instanceof EntityBlock)
                && state.getBlock().asItem() == Items.AIR;
        // Air, liquids and blocks with nothing to draw are refused before any state changes.
        if (state.isAir() || state.getBlock() instanceof LiquidBlock || nothingToDraw) {
            player.displayClientMessage(Component.literal("Impossible de se déguiser en ça")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        // The prop never carries water.
        if (state.hasProperty(BlockStateProperties.WATERLOGGED)) {
            // Applied after the refusal checks, so a waterlogged block is still accepted.
            state = state.setValue(BlockStateProperties.WATERLOGGED, false);
        }

        // Block-entity data, if any; a failing save just means no data.
        CompoundTag data = null;
        BlockEntity be = level.getBlockEntity(pos);
        if (be != null) {
            try {
                // Any failure, including errors, leaves data null, and the disguise goes ahead
                // without it.
                data = be.saveWithoutMetadata(level.registryAccess());
            } catch (Throwable ignored) {
                data = null;
            }
        }

        // R-Phone plushes become plush disguises.
        Disguise d = fromBlock(state, shapeOf(state, level, pos), data);
        apply(player, pelucheRPhone(state) ? d.asPlush() : d);
    }

    /** True for the R-Phone plush_talcado / plush_awariz blocks. */
    public static boolean pelucheRPhone(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // Guards against a block with no registry key.
        return id != null && "rphone".equals(id.getNamespace())
                && ("plush_talcado".equals(id.getPath()) || "plush_awariz".equals(id.getPath()));
    }

    public static void disguiseAsItem(ServerPlayer player, ItemStack stack) {
        // Only one item is ever shown, whatever the stack size.
        ItemStack one = stack.copyWithCount(1);
        // An item-block disguises as its actual block; anything else becomes a fixed
        // 0.4 cube that holds the held item.
        if (stack.getItem() instanceof BlockItem bi) {
            BlockState state = bi.getBlock().defaultBlockState();
            if (!state.isAir()) {
                CustomData beData = stack.get(DataComponents.BLOCK_ENTITY_DATA);
                // There is no world position for an item, so the shape is taken in an empty getter
                // at the origin.
                apply(player, fromBlock(state, shapeOf(state, EmptyBlockGetter.INSTANCE, BlockPos.ZERO),
                        beData == null ? null : beData.copyTag()));
                return;
            }
        }
        // Takes -1 where block disguises pass Block.getId, together with the single held item.
        apply(player, new Disguise(-1, one, 0.4f, 0.4f, 0f, null, false));
    }

    public static void disguiseAsEntity(ServerPlayer player, Entity entity) {
        ItemStack pick = entity.getPickResult();
        if (pick == null || pick.isEmpty()) {
            player.displayClientMessage(Component.literal("Impossible de se déguiser en ça")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Block picks go through the block path.
        if (pick.getItem() instanceof BlockItem) {
            // The pick item goes through disguiseAsItem, which turns it into its block's default
            // state.
            disguiseAsItem(player, pick);
            return;
        }
        // Footprint from the target entity's bounding box.
        apply(player, new Disguise(-1, pick.copyWithCount(1),
                Disguise.clampWidth(entity.getBbWidth()), Disguise.clampHeight(entity.getBbHeight()),
                0f, null, false));
    }

    /** Block shape for footprint math; empty if it can't be computed. */
    private static VoxelShape shapeOf(BlockState state, BlockGetter level, BlockPos pos) {
        try {
            return state.getShape(level, pos);
        } catch (Throwable ignored) {
            return Shapes.empty();
        }
    }

    /**
     * Footprint from the block's bounds: width is the larger horizontal extent, height
     * the top of the shape. Lower halves of two-block-tall blocks add the upper half.
     */
    private static Disguise fromBlock(BlockState state, VoxelShape shape, CompoundTag data) {
        // Footprint used when the shape is empty or could not be computed.
        double w = 0.5, h = 0.5;
        if (!shape.isEmpty()) {
            AABB b = shape.bounds();
            w = Math.max(b.getXsize(), b.getZsize());
            h = b.maxY;
        }
        // Tall lower half: the stack is this block + the one above, so measure the upper half.
        if (state.hasProperty(BlockStateProperties.DOUBLE_BLOCK_HALF)
                && state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER) {
            VoxelShape up = shapeOf(state.setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER),
                    EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
            // The stack is one full block plus the upper half's top. A door whose upper shape ends
            // at 1.0 gives h = 2.0. If the upper shape is empty, 0.8 is assumed, giving 1.8.
            h = 1.0 + (up.isEmpty() ? 0.8 : up.bounds().maxY);
        }
        return new Disguise(Block.getId(state), ItemStack.EMPTY,
                Disguise.clampWidth(w), Disguise.clampHeight(h), 0f, cleanData(data), false);
    }

    /** Sanitize block-entity NBT for replication: drop inventories and oversized data. */
    private static CompoundTag cleanData(CompoundTag data) {
        // Null or empty input gives null, meaning no block-entity data is replicated.
        if (data == null || data.isEmpty()) return null;
        CompoundTag copy = data.copy();
        copy.remove("Items");
        copy.remove("Inventory");
        copy.remove("inventory");
        // Null when nothing remains after stripping or when the tag exceeds 16,384 bytes.
        return copy.isEmpty() || copy.sizeInBytes() > 16_384 ? null : copy;
    }

    private static void apply(ServerPlayer player, Disguise disguise) {
        // Refuse if the disguise's box doesn't fit here.
        if (!fits(player, disguise.dimensions())) {
            player.displayClientMessage(Component.literal("Pas assez de place ici pour cet objet")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Any collider sized to the previous disguise is dropped before the new one takes effect.
        removeCollider(player.getUUID());

        // The map entry is written before refreshDimensions and the broadcast, so both see the new
        // disguise.
        Disguises.SERVER.put(player.getUUID(), disguise);
        player.setInvisible(true);
        // Hiders don't sprint.
        player.setSprinting(false);
        player.refreshDimensions();   // player box + eye now match the disguise
        Net.toAll(new S2CDisguise(player.getUUID(), disguise));

        ServerLevel level = player.serverLevel();
        level.sendParticles(ParticleTypes.POOF, player.getX(), player.getY() + 0.3, player.getZ(),
                12, 0.25, 0.2, 0.25, 0.02);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 0.6f, 1.3f);
        player.displayClientMessage(Component.literal("Tu es déguisé en ")
                .withStyle(ChatFormatting.GREEN)
                .append(disguise.name().copy().withStyle(ChatFormatting.WHITE)), true);
    }

    /**
     * Leave disguise mode. {@code force} skips the free-room check, the pose change,
     * the particles and the message.
     */
    public static void undisguise(ServerPlayer player, boolean force) {
        // Not disguised means nothing to undo.
        Disguise old = Disguises.SERVER.get(player.getUUID());
        if (old == null) return;
        if (!force) {
            // Pick the tallest pose the room allows before dropping the disguise.
            Pose pose = null;
            // Tried tallest first: 1.8 standing, 1.5 crouching, then 0.6, all 0.6 wide. The first
            // that fits wins.
            if (fits(player, EntityDimensions.scalable(0.6f, 1.8f))) pose = Pose.STANDING;
            else if (fits(player, EntityDimensions.scalable(0.6f, 1.5f))) pose = Pose.CROUCHING;
            else if (fits(player, EntityDimensions.scalable(0.6f, 0.6f)))
                pose = Pose.SWIMMING; // 0.6-tall = crawl
            if (pose == null) {
                // No room for any pose: keep the disguise.
                player.displayClientMessage(Component.literal("Pas assez de place pour redevenir toi-même")
                        .withStyle(ChatFormatting.RED), true);
                return;
            }
            player.setPose(pose);
        }
        // The collider goes before the disguise entry, so no frozen box outlives its disguise.
        removeCollider(player.getUUID());
        Disguises.SERVER.remove(player.getUUID());
        // Stay invisible while an invisibility effect is active.
        player.setInvisible(player.hasEffect(MobEffects.INVISIBILITY));
        player.refreshDimensions();
        // A null disguise tells every client that this player is no longer disguised.
        Net.toAll(new S2CDisguise(player.getUUID(), null));
        if (!force) {
            player.serverLevel().sendParticles(ParticleTypes.POOF, player.getX(), player.getY() + 0.5, player.getZ(),
                    12, 0.3, 0.4, 0.3, 0.02);
            player.displayClientMessage(Component.literal("Tu es redevenu toi-même").withStyle(ChatFormatting.GREEN), true);
        }
    }

    /** True if a box of the given size at the player's position collides with nothing. */
    private static boolean fits(ServerPlayer player, EntityDimensions dims) {
        // Shrinking the box by 1e-7 keeps a box that only touches a neighbouring wall, floor or
        // ceiling from counting as a collision.
        AABB box = dims.makeBoundingBox(player.getX(), player.getY(), player.getZ()).deflate(1e-7);
        // The player's own frozen collider sits on this spot: it must not block its own check.
        PropCollider own = FROZEN.get(player.getUUID());
        return player.level().noBlockCollision(player, box)
                && player.level().getEntities(player, box, e -> e != own && e.canBeCollidedWith()).isEmpty();
    }

    public static void rotate(ServerPlayer player, int dir) {
        Disguise d = Disguises.SERVER.get(player.getUUID());
        if (d == null || d.plush()) return; // plush props don't rotate
        // Only the sign of dir counts. For example, 5 and 1 both turn by one step, and 0
        // rebroadcasts the same rotation.
        Disguise turned = d.withRotation(d.rotation() + Math.signum(dir) * d.step());
        Disguises.SERVER.put(player.getUUID(), turned);
        Net.toAll(new S2CDisguise(player.getUUID(), turned));
    }

    public static void taunt(ServerPlayer player) {
        if (!isDisguised(player)) return;
        long now = System.currentTimeMillis();
        long last = LAST_TAUNT.getOrDefault(player.getUUID(), 0L);
        // Passes once 9,850 ms have gone by since the last accepted taunt. With no earlier taunt
        // the stored time is 0, so the first one always passes. Example: a taunt at 20,000 ms
        // blocks the next until 29,850 ms.
        if (now - last < TAUNT_COOLDOWN_MS - 150) return; // 150 ms short of the full cooldown
        LAST_TAUNT.put(player.getUUID(), now);
        // Picks uniformly among the fixed list of taunt sounds.
        SoundEvent sound = TAUNTS.get(player.getRandom().nextInt(TAUNTS.size()));
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                sound, SoundSource.PLAYERS, 1.5f, 0.9f + player.getRandom().nextFloat() * 0.2f);
    }

    public static void forget(UUID id) {
        LAST_TAUNT.remove(id);
        // The disguise entry in Disguises.SERVER is left untouched here.
        removeCollider(id);
    }

    /**
     * Lock/unlock a disguised player at the given spot. Locking spawns a solid collider
     * sized to the disguise; it requires a non-plush disguise.
     */
    public static void setFrozen(ServerPlayer player, boolean frozen, double x, double y, double z) {
        Disguise d = Disguises.SERVER.get(player.getUUID());
        // Plush disguises never get a collider. Any call without a disguise just clears a leftover
        // one.
        if (!frozen || d == null || d.plush()) {
            // unlocking, or nothing to colliderize
            removeCollider(player.getUUID());
            return;
        }
        // Fall back to the current position if the requested spot is more than 1 block away.
        if (player.distanceToSqr(x, y, z) > 1.0) {
            x = player.getX();
            y = player.getY();
            z = player.getZ();
        }
        removeCollider(player.getUUID());
        PropCollider box = PropHunt.COLLIDER.get().create(player.level());
        // The previous collider is already gone at this point, so a failed create leaves the
        // player unfrozen.
        if (box == null) return;
        // Widths of 0.97 or more become exactly 1.0. So 0.98 gives a full-block collider, while
        // 0.9 stays 0.9.
        box.setup(player.getUUID(), d.width() >= 0.97f ? 1.0f : d.width(), d.height());
        box.moveTo(x, y, z, 0f, 0f);
        // Only an entity the level actually accepted is recorded, so isFrozen stays false when
        // spawning fails.
        if (player.level().addFreshEntity(box)) FROZEN.put(player.getUUID(), box);
    }

    public static void clearAll() {
        Disguises.SERVER.clear();
        FROZEN.clear();
        LAST_TAUNT.clear();
    }

    public static void removeCollider(UUID id) {
        PropCollider box = FROZEN.remove(id);
        if (box != null && !box.isRemoved()) box.discard();
    }
}
