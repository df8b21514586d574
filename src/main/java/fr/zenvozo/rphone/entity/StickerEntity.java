package fr.zenvozo.rphone.entity;

import fr.zenvozo.rphone.ModEntities;
import fr.zenvozo.rphone.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A sticker glued to a block face. Up to four stickers share the same face. Left-click pops one
 * off and gives back its sticker item; right-click rotates it.
 */
public class StickerEntity extends Entity {

    /** Skin ids, in registration order. */
    public static final String[] VARIANTS = {
            "talcado_chien", "bande", "fantome", "anna_lucy", "awariz_kart", "ovni", "logo"
    };
    /** width / height for each variant, parallel to {@link #VARIANTS}. */
    public static final float[] RATIOS = {0.877f, 2.151f, 0.867f, 0.971f, 1.313f, 0.709f, 2.427f};

    /**
     * Network ids are handed out in the order these defineId calls run, so client and server must
     * define them in the same order.
     */
    private static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.defineId(StickerEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> FACE    = SynchedEntityData.defineId(StickerEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float>   ANGLE   = SynchedEntityData.defineId(StickerEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float>   OFF_U   = SynchedEntityData.defineId(StickerEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float>   OFF_V   = SynchedEntityData.defineId(StickerEntity.class, EntityDataSerializers.FLOAT);
    /** Fraction of a face the sticker occupies. */
    private static final EntityDataAccessor<Float>   SIZE    = SynchedEntityData.defineId(StickerEntity.class, EntityDataSerializers.FLOAT);

    /** The block this sticker stands on. The stickers of one surface are its siblings. */
    private BlockPos support = BlockPos.ZERO;

    public StickerEntity(EntityType<? extends StickerEntity> type, Level level) {
        super(type, level);
        // No collision movement: the position is only ever set by placeAt.
        this.noPhysics = true;
    }

    public static StickerEntity create(Level level, BlockPos support, Direction face,
                                       int variant, float angle, float offU, float offV, float size) {
        StickerEntity e = new StickerEntity(ModEntities.STICKER.get(), level);
        e.support = support;
        e.entityData.set(VARIANT, variant);
        e.entityData.set(FACE, face.get3DDataValue());
        e.entityData.set(ANGLE, angle);
        e.entityData.set(OFF_U, offU);
        e.entityData.set(OFF_V, offV);
        e.entityData.set(SIZE, size);
        // Runs last because placeAt reads face, u and v back from the synced data set just above.
        e.placeAt();
        return e;
    }

    /** Snap to the chosen position on the face, a hair off the face. */
    void placeAt() {
        Direction face = face();
        Vec3 centre = Vec3.atCenterOf(support);
        Vec3 normal = new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
        // Half a block reaches the face and the extra 0.0005 lifts it off. Example: support
        // (10,64,10) on UP gives y = 64.5 + 0.5005 = 65.0005.
        Vec3 pos = centre.add(normal.scale(0.5005));
        // slide along the two in-plane axes to the chosen cell (u, v in [0,1])
        Vec3[] axes = faceAxes(face);
        // Maps u, v from [0,1] to -0.5..+0.5 block along each axis. Example: u = 0.29 moves 0.21
        // block toward the negative end of the u axis.
        pos = pos.add(axes[0].scale(u() - 0.5)).add(axes[1].scale(v() - 0.5));
        setPos(pos.x, pos.y, pos.z);
        // a tight, centred hitbox so clicking only catches the sticker you point at
        setBoundingBox(new AABB(pos.x - 0.1, pos.y - 0.1, pos.z - 0.1,
                pos.x + 0.1, pos.y + 0.1, pos.z + 0.1));
    }

    /** The two unit axes spanning a face (u = first, v = second). */
    public static Vec3[] faceAxes(Direction face) {
        // Each pair lies in the plane of the face. The switch covers every Direction, so it needs
        // no default.
        return switch (face) {
            case NORTH -> new Vec3[]{new Vec3(-1, 0, 0), new Vec3(0, 1, 0)};
            case SOUTH -> new Vec3[]{new Vec3(1, 0, 0), new Vec3(0, 1, 0)};
            case WEST  -> new Vec3[]{new Vec3(0, 0, 1), new Vec3(0, 1, 0)};
            case EAST  -> new Vec3[]{new Vec3(0, 0, -1), new Vec3(0, 1, 0)};
            case UP    -> new Vec3[]{new Vec3(1, 0, 0), new Vec3(0, 0, 1)};
            case DOWN  -> new Vec3[]{new Vec3(1, 0, 0), new Vec3(0, 0, -1)};
        };
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults only; create and readAdditionalSaveData overwrite all of them.
        builder.define(VARIANT, 0);
        builder.define(FACE, Direction.NORTH.get3DDataValue());
        builder.define(ANGLE, 0f);
        // centred 0.5 cell by default, then re-packed as siblings arrive
        builder.define(OFF_U, 0.5f);
        builder.define(OFF_V, 0.5f);
        builder.define(SIZE, 0.5f);
    }

    /**
     * floorMod keeps the index inside VARIANTS even for a bad stored value. Example: -1 gives 6,
     * and 7 gives 0.
     */
    public int variant() { return Math.floorMod(entityData.get(VARIANT), VARIANTS.length); }
    public Direction face() { return Direction.from3DDataValue(entityData.get(FACE)); }
    public float angle() { return entityData.get(ANGLE); }
    public float u() { return entityData.get(OFF_U); }
    public float v() { return entityData.get(OFF_V); }
    public float size() { return entityData.get(SIZE); }
    public BlockPos support() { return support; }

    /**
     * Re-pack every sticker on a surface into the shared layout, with a little hand-jitter so
     * they look placed by a person rather than stamped by a machine.
     */
    public static void relayout(List<StickerEntity> stickers, RandomSource random) {
        // forCount caps at MAX, so with more than four stickers only the first four are re-packed.
        // The loop checks both lengths for that reason.
        StickerLayout.Slot[] slots = StickerLayout.forCount(stickers.size());
        for (int i = 0; i < stickers.size() && i < slots.length; i++) {
            StickerEntity e = stickers.get(i);
            StickerLayout.Slot slot = slots[i];
            // Jitter is at most ±0.015 on each axis.
            float u = slot.u() + (random.nextFloat() - 0.5f) * 0.03f;
            float v = slot.v() + (random.nextFloat() - 0.5f) * 0.03f;
            // The clamp keeps a sticker's centre at least 0.2 from every edge of the face.
            e.entityData.set(OFF_U, Mth.clamp(u, 0.2f, 0.8f));
            e.entityData.set(OFF_V, Mth.clamp(v, 0.2f, 0.8f));
            e.entityData.set(SIZE, slot.size());
            // a little rotational drift too, so the collage isn't ruler-straight
            e.entityData.set(ANGLE, (random.nextFloat() - 0.5f) * 16f);
            e.placeAt();
        }
    }

    /** If the block it was stuck to disappears, drop the sticker and let go. */
    @Override
    public void tick() {
        // Server only, and once every 20 ticks, so the block check does not run every tick.
        if (!level().isClientSide && tickCount % 20 == 0 && level().isEmptyBlock(support)) {
            drop();
        }
    }

    /** Pop this off the wall: spawn its item back, remove itself, re-pack the surface's siblings. */
    private void drop() {
        // The item and the sound only come from the server side.
        if (level() instanceof ServerLevel) {
            spawnAtLocation(new ItemStack(ModItems.STICKERS.get(variant()).get()));
            level().playSound(null, getX(), getY(), getZ(), SoundEvents.ITEM_FRAME_REMOVE_ITEM,
                    SoundSource.BLOCKS, 0.8f, 1.2f);
        }
        // Level, support and face are read before discard so the siblings can still be found
        // afterwards.
        Level lvl = level();
        BlockPos pos = support;
        Direction face = face();
        discard();
        // the surface just opened a cell — re-pack the rest on the server
        if (!lvl.isClientSide) {
            List<StickerEntity> rest = onSameFace(lvl, pos, face);
            // Drops this sticker if the lookup still returns it after discard, so it does not take
            // a slot.
            rest.removeIf(Entity::isRemoved);
            // With no siblings left, forCount(0) is empty and nothing is moved.
            relayout(rest, lvl.random);
        }
    }

    /** Any hit pops it off. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The isRemoved check stops a second hit in the same tick from dropping the item twice.
        if (level().isClientSide || isRemoved()) return false;
        // creative players remove it without getting the item back
        if (source.getEntity() instanceof Player player && player.isCreative()) {
            // Removes it with no item, no sound and no re-pack of the siblings.
            discard();
            return true;
        }
        drop();
        return true;
    }

    /**
     * Right-click to rotate 22.5° — but only when this is the sole sticker on its surface.
     * Once a second sticker shares the face, rotation is locked.
     */
    public InteractionResult interact(Player player, InteractionHand hand) {
        // The client only reports success; the rotation happens on the server.
        if (level().isClientSide) return InteractionResult.SUCCESS;
        List<StickerEntity> onFace = onSameFace(level(), support, face());
        // The list includes this sticker, so more than one means a sibling shares the face.
        if (onFace.size() > 1) {
            // layered collage: no rotating, locked to the layout
            player.displayClientMessage(net.minecraft.network.chat.Component.translatable("rphone.sticker.locked"), true);
            return InteractionResult.CONSUME;
        }
        // Sixteen steps make a full turn. A negative angle from relayout stays signed under %, for
        // example -5 + 22.5 = 17.5.
        entityData.set(ANGLE, (angle() + 22.5f) % 360f);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.ITEM_FRAME_ROTATE_ITEM,
                SoundSource.BLOCKS, 0.7f, 1.4f);
        return InteractionResult.CONSUME;
    }

    /** All stickers sharing this surface, including the caller's own. */
    public static List<StickerEntity> onSameFace(Level level, BlockPos pos, Direction face) {
        // The box reaches one block past the support on every side, which covers every sticker
        // position on its faces. The filter then keeps only this support and face.
        AABB box = new AABB(pos).inflate(1.0);
        return level.getEntitiesOfClass(StickerEntity.class, box,
                e -> e.support.equals(pos) && e.face() == face);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Missing keys read as 0, which gives support at the origin, variant 0, face DOWN and size
        // 0.
        support = new BlockPos(tag.getInt("sx"), tag.getInt("sy"), tag.getInt("sz"));
        entityData.set(VARIANT, tag.getInt("variant"));
        entityData.set(FACE, tag.getInt("face"));
        entityData.set(ANGLE, tag.getFloat("angle"));
        entityData.set(OFF_U, tag.getFloat("u"));
        entityData.set(OFF_V, tag.getFloat("v"));
        entityData.set(SIZE, tag.getFloat("size"));
        // Position and hitbox are derived values, so they are rebuilt only once every field is
        // restored.
        placeAt();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("sx", support.getX());
        tag.putInt("sy", support.getY());
        tag.putInt("sz", support.getZ());
        // Saves the raw variant, not the floorMod result.
        tag.putInt("variant", entityData.get(VARIANT));
        tag.putInt("face", entityData.get(FACE));
        tag.putFloat("angle", angle());
        tag.putFloat("u", u());
        tag.putFloat("v", v());
        tag.putFloat("size", size());
    }

    @Override
    public boolean isPickable() { return true; }

    /**
     * Break the sticker (the block stays). Attacks from a player who may not interact with the
     * supporting block are ignored.
     */
    @Override
    public boolean skipAttackInteraction(Entity attacker) {
        if (attacker instanceof Player player) {
            // When the player may not interact with the block, it returns true without calling
            // hurt, so the attack does nothing. Otherwise the result of hurt is returned.
            return !level().mayInteract(player, support) || hurt(damageSources().playerAttack(player), 0);
        }
        return false;
    }
}
