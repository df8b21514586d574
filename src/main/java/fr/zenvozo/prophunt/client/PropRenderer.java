/*
 * Renders a disguised player as a block or an item, choosing among several geometry paths for each
 * block state. render sets up either the disguise rotation or a plush walking pose. renderBlock
 * then tries the block entity's own renderer, the world-lit baked model, a plain single-block
 * model and finally the block's item, each later step used only when earlier ones drew nothing or
 * failed. Fake block entities are cached per player UUID, in one map for the main block and one
 * for an upper half. A block state whose path threw goes into that path's set, so the path is
 * skipped from then on; forget drops one player's cached entities, and clear drops everything.
 */
package fr.zenvozo.prophunt.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import fr.zenvozo.prophunt.Disguise;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.RenderTypeHelper;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.slf4j.Logger;

/**
 * Draws a player disguised as their prop, turned by {@link Disguise#rotation()} in degrees.
 *
 * <p>Blocks with a {@link BlockEntity} are drawn from a fake block entity through its own
 * {@link BlockEntityRenderer}.
 *
 * <p>Every geometry path is wrapped: each one falls back one step at a time, and the step that
 * failed is remembered per block state until {@link #clear()}.
 */
public final class PropRenderer {

    private static final Logger LOG = LogUtils.getLogger();

    /**
     * Fake block entities per player for the main block; FAKE_BE_UP holds a separate one for an
     * upper half, so both halves stay cached at once.
     */
    private static final Map<UUID, BlockEntity> FAKE_BE = new HashMap<>();
    private static final Map<UUID, BlockEntity> FAKE_BE_UP = new HashMap<>();

    /**
     * A state in one of these sets skips that path and falls through to the next. BROKEN_BER
     * covers both creating and rendering the block entity.
     */
    private static final Set<BlockState> BROKEN_BER = Collections.newSetFromMap(new HashMap<>());
    private static final Set<BlockState> BROKEN_MODEL = Collections.newSetFromMap(new HashMap<>());
    private static final Set<BlockState> BROKEN_WORLD_LIT = Collections.newSetFromMap(new HashMap<>());
    private static final Set<BlockState> BROKEN_ITEM = Collections.newSetFromMap(new HashMap<>());

    private PropRenderer() {
    }

    /**
     * The broken-state sets are left alone, since they are kept per block state and not per
     * player.
     */
    public static void forget(UUID player) {
        FAKE_BE.remove(player);
        FAKE_BE_UP.remove(player);
    }

    /**
     * Emptying the broken sets lets every path be tried again for every state.
     */
    public static void clear() {
        FAKE_BE.clear();
        FAKE_BE_UP.clear();
        BROKEN_BER.clear();
        BROKEN_MODEL.clear();
        BROKEN_WORLD_LIT.clear();
        BROKEN_ITEM.clear();
    }

    /**
     * @param pose already positioned at the player's feet
     */
    public static void render(Disguise d, Player player, PoseStack pose, MultiBufferSource buffers,
                              int light, float partialTick) {
        // Plush props with a dedicated model are drawn by PeluchesRPhone; anything it can't draw
        // falls through to the renderer below.
        if (d.plush() && d.isBlock()) {
            String v = PeluchesRPhone.variante(d.state());
            // With no variant, or a false return from dessiner, the plush falls through to the
            // generic rendering below.
            if (v != null && PeluchesRPhone.dessiner(v, player, pose, buffers, light, partialTick)) {
                return;
            }
        }

        pose.pushPose();
        if (d.plush()) {
            plushPose(player, pose, partialTick);
        } else {
            pose.mulPose(Axis.YP.rotationDegrees(-d.rotation()));
        }

        if (d.isBlock()) {
            pose.pushPose();
            // World blocks are drawn from their minimum corner.
            pose.translate(-0.5, 0.0, -0.5);
            // The 0.01 nudge places feet resting on a block top in that block even with a slightly
            // low y; for example, 63.995 becomes 64.005, giving block 64. This position seeds and
            // lights the world-lit model.
            BlockPos feet = BlockPos.containing(player.getX(), player.getY() + 0.01, player.getZ());
            renderBlock(d.state(), d.blockData(), player, feet, FAKE_BE, pose, buffers, light, partialTick);

            // The upper half goes one block up, with its own cache and no saved data, so its fake
            // entity never replaces the lower one's.
            BlockState upper = d.upperHalf();
            if (upper != null) {
                pose.translate(0.0, 1.0, 0.0);
                renderBlock(upper, null, player, feet.above(), FAKE_BE_UP, pose, buffers, light, partialTick);
            }
            pose.popPose();
        } else {
            renderItem(d, player, pose, buffers, light);
        }
        pose.popPose();
    }

    /** Runs walking cartoon animation so the prop looks alive. */
    private static void plushPose(Player player, PoseStack pose, float partialTick) {
        // Plush props ignore rotation() and turn with the interpolated head yaw instead.
        float yaw = Mth.rotLerp(partialTick, player.yHeadRotO, player.yHeadRot);
        float speed = Math.min(1f, player.walkAnimation.speed(partialTick));
        // Below 0.01 speed the plush only turns. Moving, it hops up to 0.18 blocks, sways up to
        // ±10 degrees about Z and tilts 6 degrees about X, all scaled by speed; speed 0.5 halves
        // them to 0.09, ±5 and 3.
        if (speed > 0.01f) {
            float phase = player.walkAnimation.position(partialTick) * 0.6662f;
            float hop = Math.abs(Mth.sin(phase)) * 0.18f * speed;
            pose.translate(0.0, hop, 0.0);
            pose.mulPose(Axis.YP.rotationDegrees(180f - yaw));
            pose.mulPose(Axis.ZP.rotationDegrees(Mth.sin(phase) * 10f * speed));
            pose.mulPose(Axis.XP.rotationDegrees(-6f * speed));
        } else {
            pose.mulPose(Axis.YP.rotationDegrees(180f - yaw));
        }
    }

    /** The pose is at the block's minimum corner. */
    private static void renderBlock(BlockState state, @Nullable CompoundTag data, Player player, BlockPos at,
                                    Map<UUID, BlockEntity> cache, PoseStack pose, MultiBufferSource buffers,
                                    int light, float partialTick) {
        BlockEntity be = null;
        boolean drawn = false;

        if (state.getBlock() instanceof EntityBlock entityBlock) {
            be = fakeBlockEntity(player, state, entityBlock, data, cache);
            if (be != null) {
                drawn = renderBlockEntity(be, state, pose, buffers, light, partialTick);
            }
        }

        RenderShape shape = state.getRenderShape();
        // MODEL shapes still get the baked model after the entity renderer, on top of what it
        // drew. ENTITYBLOCK_ANIMATED gets the baked model only when the renderer drew nothing.
        // Other shapes reach the item fallback unless the renderer drew.
        if (shape == RenderShape.MODEL || (shape == RenderShape.ENTITYBLOCK_ANIMATED && !drawn)) {
            drawn |= renderModel(state, be, player, at, pose, buffers, light);
        }
        if (!drawn) {
            renderBlockItem(state, player, pose, buffers, light);
        }
    }

    @Nullable
    private static BlockEntity fakeBlockEntity(Player player, BlockState state, EntityBlock block,
                                               @Nullable CompoundTag data, Map<UUID, BlockEntity> cache) {
        BlockEntity be = cache.get(player.getUUID());
        // The cached entity is reused only while it was built for this exact state; a different
        // state, such as a new facing, builds a new one.
        if (be != null && be.getBlockState() == state) {
            return be;
        }
        // Checked after the cache, so an entity built before its renderer failed is still returned
        // and renderModel can read its model data.
        if (BROKEN_BER.contains(state)) {
            return null;
        }
        try {
            be = block.newBlockEntity(player.blockPosition(), state);
            if (be == null) {
                // A null entity is marked broken without a log line, unlike a thrown failure.
                BROKEN_BER.add(state);
                return null;
            }
            be.setLevel(player.level());
            if (data != null) {
                try {
                    // Loading works on a copy, so the disguise's own tag is not altered; if
                    // loading throws, the entity keeps whatever state it had.
                    be.loadWithComponents(data.copy(), player.level().registryAccess());
                } catch (Throwable ignored) {
                    // une apparence imparfaite vaut mieux qu'un plantage
                }
            }
            // Replaces any entity this player had cached for another state.
            cache.put(player.getUUID(), be);
            return be;
        } catch (Throwable t) {
            broken(BROKEN_BER, state, "bloc-entite", t);
            return null;
        }
    }

    /** @return whether the entity's own renderer actually drew it */
    private static boolean renderBlockEntity(BlockEntity be, BlockState state, PoseStack pose,
                                             MultiBufferSource buffers, int light, float partialTick) {
        if (BROKEN_BER.contains(state)) {
            return false;
        }
        try {
            BlockEntityRenderer<BlockEntity> renderer =
                    Minecraft.getInstance().getBlockEntityRenderDispatcher().getRenderer(be);
            // No registered renderer counts as not drawn but is not marked broken, so the lookup
            // repeats each frame.
            if (renderer == null) {
                return false;
            }
            // The renderer gets a copy, so one that throws mid-draw cannot leave pushes on the
            // caller's stack.
            renderer.render(be, partialTick, copy(pose), buffers, light, OverlayTexture.NO_OVERLAY);
            return true;
        } catch (Throwable t) {
            broken(BROKEN_BER, state, "rendu anime", t);
            return false;
        }
    }

    /** Lit from the world first, then a plain single-block render as fallback. */
    private static boolean renderModel(BlockState state, @Nullable BlockEntity be, Player player, BlockPos at,
                                       PoseStack pose, MultiBufferSource buffers, int light) {
        // Model data comes from the fake entity when there is one; any failure falls back to empty
        // data.
        ModelData modelData = ModelData.EMPTY;
        if (be != null) {
            try {
                modelData = be.getModelData();
            } catch (Throwable ignored) {
                modelData = ModelData.EMPTY;
            }
        }
        BlockRenderDispatcher dispatcher = Minecraft.getInstance().getBlockRenderer();

        if (!BROKEN_WORLD_LIT.contains(state)) {
            try {
                BakedModel model = dispatcher.getBlockModel(state);
                // Seeding from the position keeps randomised model choices stable between frames.
                // Each render type is drawn into its moving-block buffer, lit from the world at
                // that position rather than with the passed light.
                long seed = state.getSeed(at);
                for (RenderType type : model.getRenderTypes(state, RandomSource.create(seed), modelData)) {
                    dispatcher.getModelRenderer().tesselateBlock(player.level(), model, state, at,
                            copy(pose), buffers.getBuffer(RenderTypeHelper.getMovingBlockRenderType(type)),
                            false, RandomSource.create(), seed, OverlayTexture.NO_OVERLAY, modelData, type);
                }
                // Counts as drawn even when the model returned no render types.
                return true;
            } catch (Throwable t) {
                broken(BROKEN_WORLD_LIT, state, "rendu eclaire", t);
            }
        }
        // Reached when the world-lit path is already marked broken or has just failed;
        // renderSingleBlock uses the packed light passed in.
        if (BROKEN_MODEL.contains(state)) {
            return false;
        }
        try {
            dispatcher.renderSingleBlock(state, copy(pose), buffers, light, OverlayTexture.NO_OVERLAY, modelData, null);
            return true;
        } catch (Throwable t) {
            // le chemin objet prendra le relais
            broken(BROKEN_MODEL, state, "modele", t);
            return false;
        }
    }

    private static void renderBlockItem(BlockState state, Player player, PoseStack pose, MultiBufferSource buffers,
                                        int light) {
        if (BROKEN_ITEM.contains(state)) {
            return;
        }
        ItemStack stack = new ItemStack(state.getBlock());
        // A block with no item gives an empty stack; it is marked so the stack is not rebuilt
        // every frame.
        if (stack.isEmpty()) {
            BROKEN_ITEM.add(state);
            return;
        }
        try {
            PoseStack own = copy(pose);
            // The pose is at the block's minimum corner, so this moves the item to the block's
            // centre.
            own.translate(0.5, 0.5, 0.5);
            Minecraft.getInstance().getItemRenderer().renderStatic(stack, ItemDisplayContext.NONE, light,
                    OverlayTexture.NO_OVERLAY, own, buffers, player.level(), 0);
        } catch (Throwable t) {
            broken(BROKEN_ITEM, state, "objet", t);
        }
    }

    private static void renderItem(Disguise d, Player player, PoseStack pose, MultiBufferSource buffers, int light) {
        Minecraft mc = Minecraft.getInstance();
        ItemStack stack = d.item();
        try {
            PoseStack own = copy(pose);
            BakedModel model = mc.getItemRenderer().getModel(stack, player.level(), null, 0);
            if (model.isGui3d()) {
                // Block-like items are sized by the disguise height clamped to 0.3 to 1, then
                // raised by half that size. Height 0.5 gives scale 0.5 raised 0.25; heights of 2
                // or 0.1 clamp to 1 and 0.3.
                float scale = Math.max(0.3f, Math.min(1.0f, d.height()));
                own.translate(0.0, 0.5 * scale, 0.0);
                own.scale(scale, scale, scale);
                mc.getItemRenderer().renderStatic(stack, ItemDisplayContext.NONE, light,
                        OverlayTexture.NO_OVERLAY, own, buffers, player.level(), 0);
            } else {
                // Flat items use the GROUND display context, enlarged 1.6 times and raised 0.2
                // blocks.
                own.translate(0.0, 0.2, 0.0);
                own.scale(1.6f, 1.6f, 1.6f);
                mc.getItemRenderer().renderStatic(stack, ItemDisplayContext.GROUND, light,
                        OverlayTexture.NO_OVERLAY, own, buffers, player.level(), 0);
            }
        } catch (Throwable ignored) {
            // a malformed item must never crash the whole player model
        }
    }

    /** Fresh matrices, because a failing renderer may have pushed onto its pose and never popped. */
    private static PoseStack copy(PoseStack pose) {
        // Only the top pose and normal matrices are carried over, so a push without a pop in the
        // callee stays on this throwaway stack.
        PoseStack own = new PoseStack();
        own.last().pose().set(pose.last().pose());
        own.last().normal().set(pose.last().normal());
        return own;
    }

    private static void broken(Set<BlockState> set, BlockState state, String what, Throwable t) {
        // add returns true only for a state's first failure on a path, so each state is logged
        // once per path until clear.
        if (set.add(state)) {
            LOG.warn("[Prop Hunt] {} de {} impossible a dessiner, on passe au secours : {}", what, state, t.toString());
        }
    }
}
