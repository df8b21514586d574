// Stand-in for the game host (Minecraft 1.21.1): the chunks the client holds, those within its view distance of
// the player.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientChunkCache {
    private final ClientLevel level;

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    /** The chunk if the client holds it, else null. */
    public LevelChunk getChunkNow(int x, int z) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level != level) return null;
        int r = mc.options.renderDistance().get();
        int px = mc.player.getBlockX() >> 4, pz = mc.player.getBlockZ() >> 4;
        if (Math.abs(x - px) > r || Math.abs(z - pz) > r) return null;
        return new LevelChunk(level, x, z);
    }
}
