// Stand-in for the game host (Minecraft 1.21.1): a world (one dimension): blocks, block entities, entities, time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    public final RandomSource random = RandomSource.create();
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.isClientSide = clientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public boolean isClientSide() { return isClientSide; }
    public long getGameTime() { return gameTime; }
    public MinecraftServer getServer() { return null; }
    public abstract List<? extends Player> players();
    public abstract RegistryAccess registryAccess();

    @Override public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Sets the state; a block entity is created for an entity block and dropped when the block changes. */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        if (old.isAir() != state.isAir()) sectionCounts.merge(sectionKey(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4), state.isAir() ? -1 : 1, Integer::sum);
        // The old block hears it is replaced while its block entity is still there (a chest drops its contents).
        if (old != state && !isClientSide) old.onRemove(this, pos, state, (flags & 64) != 0);
        BlockEntity be = blockEntities.get(pos);
        if (be != null && old.getBlock() != state.getBlock()) {
            be.setRemoved();
            blockEntities.remove(pos);
            be = null;
        }
        if (be != null) be.setBlockState(state);
        if (be == null && state.getBlock() instanceof EntityBlock eb) {
            BlockEntity nbe = eb.newBlockEntity(pos, state);
            if (nbe != null) setBlockEntity(nbe);
        }
        if (old != state) {
            old.onRemove(this, pos, state, false);
            if ((flags & 1) != 0) updateNeighborsAt(pos, state.getBlock());
        }
        if ((flags & 16) == 0 && !old.equals(state)) {
            // The neighbours' shapes follow the change (a block may turn itself into air).
            for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) {
                BlockPos np = pos.relative(d);
                BlockState n = getBlockState(np);
                BlockState updated = n.updateShape(d.getOpposite(), state, this, np, pos);
                if (!updated.equals(n)) setBlock(np, updated, flags & ~1);
            }
        }
        return true;
    }

    /** Tells the six neighbours that the block at {@code pos} changed. */
    public void updateNeighborsAt(BlockPos pos, net.minecraft.world.level.block.Block block) {
        for (net.minecraft.core.Direction d : net.minecraft.core.Direction.values()) {
            BlockPos n = pos.relative(d);
            getBlockState(n).handleNeighborChanged(this, n, block, pos, false);
        }
    }

    public boolean hasChunkAt(BlockPos pos) { return true; }

    /** Particles are drawn by the client; nothing is shown here. */
    public void addParticle(net.minecraft.core.particles.ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) { }

    public Entity getEntity(java.util.UUID id) {
        for (Entity e : entities.values()) if (e.getUUID().equals(id)) return e;
        return null;
    }

    public List<Entity> getEntities(Entity except, net.minecraft.world.phys.AABB box) { return getEntities(except, box, e -> true); }

    public Player getPlayerByUUID(java.util.UUID id) {
        for (Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }

    /** The closest player within {@code distance} (any distance when negative). */
    public Player getNearestPlayer(Entity from, double distance) {
        return getNearestPlayer(from.getX(), from.getY(), from.getZ(), distance, false);
    }

    /** Whether a box meets no block that collides (entities are not counted here). */
    public boolean noCollision(Entity entity, net.minecraft.world.phys.AABB box) { return noBlockCollision(entity, box); }

    public BlockPos getHeightmapPos(net.minecraft.world.level.levelgen.Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    private final Map<Long, Integer> sectionCounts = new HashMap<>();

    static long sectionKey(int cx, int sy, int cz) { return BlockPos.asLong(cx, sy, cz); }

    /** How many non-air blocks the 16-cube section holds. */
    public int nonAirInSection(int cx, int sy, int cz) { return sectionCounts.getOrDefault(sectionKey(cx, sy, cz), 0); }

    public int getHeight() { return getMaxBuildHeight() - getMinBuildHeight(); }
    public int getSectionsCount() { return getHeight() >> 4; }
    public int getMinSection() { return getMinBuildHeight() >> 4; }

    public boolean isInWorldBounds(BlockPos pos) {
        return pos.getY() >= getMinBuildHeight() && pos.getY() < getMaxBuildHeight()
                && Math.abs(pos.getX()) < 30000000 && Math.abs(pos.getZ()) < 30000000;
    }

    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight(); }

    /** The chunk column (a view on this level's blocks). */
    public net.minecraft.world.level.chunk.LevelChunk getChunk(int cx, int cz) { return new net.minecraft.world.level.chunk.LevelChunk(this, cx, cz); }

    public net.minecraft.util.RandomSource getRandom() { return random; }

    public void updateNeighbourForOutputSignal(BlockPos pos, net.minecraft.world.level.block.Block block) { }

    public void blockEntityChanged(BlockPos pos) { }

    /** Breaks the block: it goes, dropping its resources when asked. */
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        BlockState st = getBlockState(pos);
        if (st.isAir()) return false;
        BlockEntity be = getBlockEntity(pos);
        if (drop) net.minecraft.world.level.block.Block.dropResources(st, this, pos, be, breaker, net.minecraft.world.item.ItemStack.EMPTY);
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }

    /** The live entities of a class whose position is inside the box. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> cls, net.minecraft.world.phys.AABB box) { return getEntitiesOfClass(cls, box, e -> true); }

    public boolean tryAddFreshEntityWithPassengers(Entity e) { return addFreshEntity(e); }

    public boolean removeBlock(BlockPos pos, boolean moving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public void setBlockEntity(BlockEntity be) {
        be.setLevel(this);
        BlockEntity old = blockEntities.put(be.getBlockPos(), be);
        if (old != null && old != be) old.setRemoved();
        be.onLoad();
    }

    /** Adds an entity, unless a listener of EntityJoinLevelEvent cancels it. */
    public boolean addFreshEntity(Entity e) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this)).isCanceled()) return false;
        e.setLevel(this);
        entities.put(e.getId(), e);
        return true;
    }

    public Entity getEntity(int id) { return entities.get(id); }

    public net.minecraft.world.damagesource.DamageSources damageSources() {
        return new net.minecraft.world.damagesource.DamageSources(registryAccess());
    }

    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }
    /** Whether the player may change things at that spot (no spawn protection here). */
    public boolean mayInteract(Player player, BlockPos pos) { return true; }

    /** Tells clients a block changed: the client level reads the server's, so nothing is sent here. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) { }

    /** The live entities of a class whose position is inside a box and that pass a test. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> test) {
        List<T> list = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (type.isInstance(e) && !e.isRemoved() && box.contains(e.position()) && test.test(type.cast(e))) list.add(type.cast(e));
        }
        return list;
    }

    /** The nearest player (not a spectator) within a distance (any distance when it is negative), or null. */
    public Player getNearestPlayer(double x, double y, double z, double distance, boolean creativeOnly) {
        Player best = null;
        double bestD = Double.MAX_VALUE;
        for (Player p : players()) {
            if (p.isSpectator()) continue;
            double d = p.position().distanceToSqr(x, y, z);
            if ((distance < 0 || d < distance * distance) && d < bestD) {
                best = p;
                bestD = d;
            }
        }
        return best;
    }

    /** The entities that pass the type test, meet the area and that the filter accepts. */
    public <T extends Entity> List<T> getEntities(net.minecraft.world.level.entity.EntityTypeTest<Entity, T> test, net.minecraft.world.phys.AABB area,
                                                  java.util.function.Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            T t = test.tryCast(e);
            if (t != null && !e.isRemoved() && e.getBoundingBox().intersects(area) && filter.test(t)) out.add(t);
        }
        return out;
    }

    /** What an explosion breaks: nothing, or the blocks around it. */
    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }

    /**
     * An explosion: living entities within twice the radius are hurt (more when closer), and unless the interaction
     * is NONE the blocks within the radius are removed. Nothing is drawn or heard.
     */
    public void explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        Vec3 centre = new Vec3(x, y, z);
        for (Entity e : getAllEntities()) {
            double d = Math.sqrt(e.distanceToSqr(centre)) / (radius * 2.0);
            if (e instanceof net.minecraft.world.entity.LivingEntity && d <= 1.0) {
                float amount = (float) ((1.0 - d) * (1.0 - d) * 7.0 * radius * 2.0 + 1.0);
                e.hurt(damageSources().explosion(source, source), amount);
            }
        }
        if (interaction == ExplosionInteraction.NONE) return;
        int r = (int) Math.ceil(radius);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
            if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
            p.set((int) Math.floor(x) + dx, (int) Math.floor(y) + dy, (int) Math.floor(z) + dz);
            BlockState s = getBlockState(p);
            if (!s.isAir() && !s.is(Blocks.BEDROCK)) setBlock(p.immutable(), Blocks.AIR.defaultBlockState(), 3);
        }
    }

    /** The time of day (it follows the game time here). */
    public long getDayTime() { return getGameTime(); }

    private float rainLevel;
    public void setRainLevel(float level) { rainLevel = Math.max(0f, Math.min(1f, level)); }
    public boolean isRaining() { return rainLevel > 0.2f; }
    /** The world's own weather: the stand-in has no weather cycle, so the world never rains by itself. */
    public net.minecraft.world.level.storage.LevelData getLevelData() { return () -> false; }

    /** Every place is in the plains (no biome data is loaded). */
    private static final net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> PLAINS = new net.minecraft.core.Holder.Reference<>(
            ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("plains")), new net.minecraft.world.level.biome.Biome());
    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getBiome(BlockPos pos) { return PLAINS; }

    /** Full daylight from the sky, none from blocks (no light engine here). */
    public int getBrightness(LightLayer layer, BlockPos pos) { return layer == LightLayer.SKY ? 15 : 0; }

    public int getMinBuildHeight() { return -64; }
    public int getMaxBuildHeight() { return 320; }

    /** The y just above the highest block of the column that the heightmap counts (the bottom of the world if none). */
    public int getHeight(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            if (type.isOpaque().test(getBlockState(p.set(x, y, z)))) return y + 1;
        }
        return getMinBuildHeight();
    }

    /** The entities (other than except) whose box meets the area and that the filter accepts. */
    public List<Entity> getEntities(Entity except, net.minecraft.world.phys.AABB area, java.util.function.Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(area) && filter.test(e)) out.add(e);
        }
        return out;
    }

    /** The collision shapes of the blocks in an area, placed in the world, that meet it. */
    public Iterable<net.minecraft.world.phys.shapes.VoxelShape> getBlockCollisions(Entity entity, net.minecraft.world.phys.AABB area) {
        List<net.minecraft.world.phys.shapes.VoxelShape> list = new ArrayList<>();
        int x1 = (int) Math.floor(area.minX), y1 = (int) Math.floor(area.minY), z1 = (int) Math.floor(area.minZ);
        int x2 = (int) Math.floor(area.maxX), y2 = (int) Math.floor(area.maxY), z2 = (int) Math.floor(area.maxZ);
        for (int x = x1; x <= x2; x++) for (int y = y1; y <= y2; y++) for (int z = z1; z <= z2; z++) {
            BlockPos pos = new BlockPos(x, y, z);
            net.minecraft.world.phys.shapes.VoxelShape shape = getBlockState(pos).getCollisionShape(this, pos).move(x, y, z);
            for (net.minecraft.world.phys.AABB b : shape.toAabbs()) {
                if (b.intersects(area)) {
                    list.add(shape);
                    break;
                }
            }
        }
        return list;
    }

    public boolean noBlockCollision(Entity entity, net.minecraft.world.phys.AABB area) {
        for (net.minecraft.world.phys.shapes.VoxelShape s : getBlockCollisions(entity, area)) if (!s.isEmpty()) return false;
        return true;
    }

    /** Casts the ray block by block (small steps); the first block the context stops at is hit, else a miss at the end. */
    public net.minecraft.world.phys.BlockHitResult clip(ClipContext c) {
        Vec3 from = c.getFrom(), d = c.getTo().subtract(from);
        double len = d.length();
        int steps = Math.max(1, (int) Math.ceil(len * 8));
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.add(d.scale(i / (double) steps));
            BlockState s = getBlockState(p.set((int) Math.floor(at.x), (int) Math.floor(at.y), (int) Math.floor(at.z)));
            if (c.stopsAt(s)) {
                BlockPos hit = p.immutable();
                Vec3 back = i == 0 ? at : from.add(d.scale((i - 1) / (double) steps));
                net.minecraft.core.Direction face = net.minecraft.core.Direction.UP;
                if ((int) Math.floor(back.x) != hit.getX()) face = back.x < hit.getX() ? net.minecraft.core.Direction.WEST : net.minecraft.core.Direction.EAST;
                else if ((int) Math.floor(back.z) != hit.getZ()) face = back.z < hit.getZ() ? net.minecraft.core.Direction.NORTH : net.minecraft.core.Direction.SOUTH;
                else if ((int) Math.floor(back.y) < hit.getY()) face = net.minecraft.core.Direction.DOWN;
                return new net.minecraft.world.phys.BlockHitResult(at, face, hit, i == 0);
            }
        }
        return net.minecraft.world.phys.BlockHitResult.miss(c.getTo(), net.minecraft.core.Direction.UP, BlockPos.containing(c.getTo()));
    }

    /** The entities in this level (players included). */
    public List<Entity> getAllEntities() { return new ArrayList<>(entities.values()); }

    /** Plays a sound at a block (PlayLevelSoundEvent.AtPosition; nothing is heard). */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    /** Plays a sound at a point (PlayLevelSoundEvent.AtPosition; nothing is heard). */
    public void playSound(Player except, double x, double y, double z, net.minecraft.core.Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        playSound(except, x, y, z, sound.value(), source, volume, pitch);
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        PlayLevelSoundEvent e = NeoForge.EVENT_BUS.post(new PlayLevelSoundEvent.AtPosition(this, new Vec3(x, y, z), Holder.direct(sound), source, volume, pitch));
        if (!e.isCanceled() && e.getSound() != null) playedSounds.add(e.getSound().value());
    }

    /** The host's own member: the sounds played in this level, in order (those a listener cancelled are not). */
    public final List<SoundEvent> playedSounds = new ArrayList<>();

    /** Plays a sound from an entity (PlayLevelSoundEvent.AtEntity; nothing is heard). */
    public void playSound(Player except, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
        PlayLevelSoundEvent e = NeoForge.EVENT_BUS.post(new PlayLevelSoundEvent.AtEntity(entity, Holder.direct(sound), source, volume, pitch));
        if (!e.isCanceled() && e.getSound() != null) playedSounds.add(e.getSound().value());
    }

    public void levelEvent(int type, BlockPos pos, int data) { }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance(Difficulty.NORMAL, gameTime, 0, 0.5F);
    }

    /** One game tick: time, then entities. */
    protected void tickLevel() {
        gameTime++;
        for (Entity e : getAllEntities()) {
            if (e.isRemoved() || e.level() != this) { entities.remove(e.getId()); continue; }
            e.setOldPosAndRot();
            e.tickCount++;
            e.tick();
            if (e.isRemoved()) continue;
            if (e.getVehicle() != null) e.getVehicle().positionRider(e);
            e.checkInsideBlocks();
        }
    }

    public net.minecraft.world.level.material.FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /** The cracks an entity draws on a block while breaking it (drawing only). */
    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) { }

    /** Every entity of the level that passes the type test and the filter. */
    public <T extends Entity> List<T> getEntities(net.minecraft.world.level.entity.EntityTypeTest<Entity, T> test, java.util.function.Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            T t = test.tryCast(e);
            if (t != null && !e.isRemoved() && filter.test(t)) out.add(t);
        }
        return out;
    }
}
