// Stand-in for the game host (Minecraft 1.21.1): the level as the client sees it; blocks, block entities, entities
// and time are read from the server level it mirrors (the client's own player stands for its server player).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final ServerLevel mirror;

    public ClientLevel(ServerLevel mirror) {
        super(mirror.dimension(), true);
        this.mirror = mirror;
    }

    /** The host's own member: the server level this client level shows. */
    public ServerLevel mirror() { return mirror; }

    /** The other players of the mirrored level, as this client sees them (one per server player). */
    private final java.util.Map<net.minecraft.server.level.ServerPlayer, net.minecraft.client.player.RemotePlayer> others = new java.util.HashMap<>();

    @Override public List<AbstractClientPlayer> players() {
        LocalPlayer p = Minecraft.getInstance().player;
        List<AbstractClientPlayer> list = new ArrayList<>();
        if (p != null && p.clientLevel == this) list.add(p);
        others.keySet().removeIf(sp -> !mirror.players().contains(sp));
        for (net.minecraft.server.level.ServerPlayer sp : mirror.players()) {
            if (p != null && sp.getUUID().equals(p.getUUID())) continue;
            list.add(others.computeIfAbsent(sp, s -> new net.minecraft.client.player.RemotePlayer(this, s)));
        }
        return list;
    }

    @Override public RegistryAccess registryAccess() { return mirror.registryAccess(); }
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);
    public ClientChunkCache getChunkSource() { return chunkSource; }
    @Override public long getDayTime() { return mirror.getDayTime(); }
    @Override public long getGameTime() { return mirror.getGameTime(); }
    @Override public BlockState getBlockState(BlockPos pos) { return mirror.getBlockState(pos); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return mirror.getBlockEntity(pos); }

    @Override public Entity getEntity(int id) {
        LocalPlayer p = Minecraft.getInstance().player;
        if (p != null && p.getId() == id) return p;
        Entity own = entities.get(id);
        return own != null ? own : mirror.getEntity(id);
    }

    @Override public List<Entity> getAllEntities() {
        LocalPlayer p = Minecraft.getInstance().player;
        List<Entity> list = new ArrayList<>();
        for (Entity e : mirror.getAllEntities()) list.add(p != null && e == p.serverPlayer() ? p : e);
        list.addAll(entities.values());
        return list;
    }

    /** Plays a sound at a point for this client only. */
    public void playLocalSound(double x, double y, double z, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source,
                               float volume, float pitch, boolean distanceDelay) {
        Minecraft.getInstance().getSoundManager().play(new net.minecraft.client.resources.sounds.SimpleSoundInstance(
                sound, source, volume, pitch, random, x, y, z));
    }

    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }
}
