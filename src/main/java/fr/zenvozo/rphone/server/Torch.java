package fr.zenvozo.rphone.server;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;

/**
 * Phone torch: while on, keeps a light block at the player's eye level.
 *
 * <p>The flag is held server-side per player UUID. Light moves with the player
 * by replacing the previous light block each tick; the light block is only
 * placed inside air so we never clobber solid terrain.
 */
public final class Torch {

    private static final Map<UUID, BlockPos> LIGHTS = new ConcurrentHashMap<>();
    /**
     * ON holds who wants light. LIGHTS holds the one light block currently placed for each player.
     */
    private static final Set<UUID> ON = ConcurrentHashMap.newKeySet();
    /** The level each entry of LIGHTS was placed in. */
    private static final Map<UUID, ServerLevel> LIGHT_LEVELS = new ConcurrentHashMap<>();

    public static void on(ServerPlayer p) {
        ON.add(p.getUUID());
    }

    public static void off(ServerPlayer p) {
        ON.remove(p.getUUID());
        clear(p.serverLevel(), p.getUUID());
    }

    public static boolean isOn(UUID id) {
        return ON.contains(id);
    }

    public static void forget(ServerPlayer p) {
        ON.remove(p.getUUID());
        clear(p.serverLevel(), p.getUUID());
    }

    public static void tick(MinecraftServer server) {
        if (ON.isEmpty()) return;
        // The concurrent key set allows the removal below during this loop.
        for (UUID id : ON) {
            ServerPlayer sp = server.getPlayerList().getPlayer(id);
            if (sp == null || !sp.isAlive()) {
                ON.remove(id);
                ServerLevel old = LIGHT_LEVELS.get(id);
                if (old != null) clear(old, id);
                continue;
            }
            ServerLevel lvl = sp.serverLevel();
            // Eye height if the headspace is air, else the block above the feet.
            BlockPos candidate = BlockPos.containing(sp.getX(), sp.getEyeY(), sp.getZ());
            // Non-air includes water and this player's own light block from an earlier tick.
            if (!lvl.getBlockState(candidate).isAir()) {
                candidate = sp.blockPosition().above();
            }
            BlockPos prev = LIGHTS.get(id);
            // A light left in another level goes there (clear reads the level it was placed in).
            if (prev != null && LIGHT_LEVELS.get(id) != lvl) {
                clear(lvl, id);
                prev = null;
            }
            // Still in the same block, so nothing to move.
            if (candidate.equals(prev)) continue;
            // A non-air block is never overwritten. The old light then stays where it was.
            if (!lvl.getBlockState(candidate).isAir()) continue;

            // Flag 3 updates neighbours and sends the change to clients. The new light is placed
            // before the old one goes.
            lvl.setBlock(candidate, Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, 15), 3);
            LIGHTS.put(id, candidate);
            LIGHT_LEVELS.put(id, lvl);

            // The old spot is cleared only if it still holds a light block, so anything placed
            // there since is kept.
            if (prev != null && lvl.getBlockState(prev).is(Blocks.LIGHT)) {
                lvl.setBlock(prev, Blocks.AIR.defaultBlockState(), 3);
            }
        }
    }

    private static void clear(ServerLevel lvl, UUID id) {
        BlockPos prev = LIGHTS.remove(id);
        ServerLevel at = LIGHT_LEVELS.remove(id);
        if (at != null) lvl = at;
        // Same rule: only a light block is turned back into air.
        if (prev != null && lvl.getBlockState(prev).is(Blocks.LIGHT)) {
            lvl.setBlock(prev, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    private Torch() {}
}
