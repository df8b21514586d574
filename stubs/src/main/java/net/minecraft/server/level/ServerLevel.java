// Stand-in for the game host (Minecraft 1.21.1): a level on the server, with its saved data.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataFolder) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder, server.registryAccess());
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public ServerLevel getLevel() { return this; }
    @Override public RegistryAccess registryAccess() { return server.registryAccess(); }
    public DimensionDataStorage getDataStorage() { return dataStorage; }

    /** The entity with this UUID in this level, or null. */
    public net.minecraft.world.entity.Entity getEntity(java.util.UUID id) {
        for (net.minecraft.world.entity.Entity e : getAllEntities()) if (e.getUUID().equals(id)) return e;
        return null;
    }
    public ServerChunkCache getChunkSource() { return chunkSource; }

    @Override public List<ServerPlayer> players() {
        return entities.values().stream().filter(e -> e instanceof ServerPlayer).map(e -> (ServerPlayer) e).toList();
    }

    public void removePlayer(ServerPlayer p) { entities.remove(p.getId()); }

    /** Takes the player out of the level at once, marked removed for that reason. */
    public void removePlayerImmediately(ServerPlayer p, net.minecraft.world.entity.Entity.RemovalReason reason) {
        entities.remove(p.getId());
        p.remove(reason);
    }

    /** Puts an entity (a player coming back from a respawn or teleport) into the level. */
    public void addDuringTeleport(net.minecraft.world.entity.Entity e) { addFreshEntity(e); }

    private net.minecraft.core.BlockPos sharedSpawnPos = new net.minecraft.core.BlockPos(0, 65, 0);

    /** Where players appear when they have no bed (the host puts them at 0 65 0). */
    public net.minecraft.core.BlockPos getSharedSpawnPos() { return sharedSpawnPos; }

    /** Particles for one player (not drawn here, kept in its particles, one per packet); answers whether they are sent. */
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T type, boolean longDistance, double x, double y, double z,
                                                             int count, double dx, double dy, double dz, double speed) {
        if (player.serverLevel() != this) return false;
        player.particles.add(type);
        return true;
    }

    /** Particles are not drawn here; answers how many would be sent. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        return count;
    }

    public void tick(BooleanSupplier hasTime) { tickLevel(); }
}
