/*
 * Each tick, colours up to four loaded chunks from a square around the player's chunk into
 * ChunkColorCache, one 16×16 grid per chunk. A cursor walks the square row by row and restarts at
 * 0 when the player enters another chunk. It skips chunks the cache still holds as fresh or that
 * the client hasn't loaded. Each column takes the map colour of its top coloured block, brightened
 * or darkened by height, and packs it with the height into one int.
 */
package fr.zenvozo.rphone.client;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

/**
 * Feed the app map with the loaded chunks around the player, one
 * small batch per tick.
 */
public final class MapScanner {

    /** chunks scanned per tick */
    private static final int CHUNKS_PER_TICK = 4;
    /**
     * Age, in milliseconds, after which ChunkColorCache.isFresh lets a chunk be scanned again.
     */
    private static final long RESCAN_MS = 60000L;

    private static int cursor = 0;
    private static int lastCenterX = Integer.MIN_VALUE;
    private static int lastCenterZ = Integer.MIN_VALUE;

    private MapScanner() {}

    public static void tick(Minecraft mc) {
        if (mc.player == null || mc.level == null) return;
        ChunkColorCache.ensureLoaded();

        // >> 4 floor-divides by 16, negatives included: block −1 is in chunk −1.
        int centerX = mc.player.getBlockX() >> 4;
        int centerZ = mc.player.getBlockZ() >> 4;
        if (centerX != lastCenterX || centerZ != lastCenterZ) {
            lastCenterX = centerX;
            lastCenterZ = centerZ;
            cursor = 0;
        }

        // The radius is at least 2; a render distance of 8 gives side 17 and 289 indices.
        int radius = Math.max(2, mc.options.renderDistance().get());
        int side = radius * 2 + 1;
        int total = side * side;

        int done = 0;
        int tries = 0;
        // tries limits the walk to one full pass, so a tick where every chunk is fresh or unloaded
        // ends after total steps.
        while (done < CHUNKS_PER_TICK && tries < total) {
            tries++;
            if (cursor >= total) cursor = 0;
            int index = cursor++;
            // Index 0 is the corner at (centerX − radius, centerZ − radius); each run of side
            // indices is one row along x.
            int cx = centerX + (index % side) - radius;
            int cz = centerZ + (index / side) - radius;

            if (ChunkColorCache.isFresh(cx, cz, RESCAN_MS)) continue;

            // only touch chunks the client already loaded
            LevelChunk chunk = mc.level.getChunkSource().getChunkNow(cx, cz);
            if (chunk == null) continue;

            scanChunk(mc, chunk, cx, cz);
            done++;
        }
    }

    private static void scanChunk(Minecraft mc, LevelChunk chunk, int cx, int cz) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int baseX = cx << 4;
        int baseZ = cz << 4;
        int[] colors = new int[16 * 16];

        for (int dz = 0; dz < 16; dz++) {
            for (int dx = 0; dx < 16; dx++) {
                int worldX = baseX + dx;
                int worldZ = baseZ + dz;
                int height = chunk.getHeight(Heightmap.Types.WORLD_SURFACE, dx, dz);

                // surface block : skip air and colorless blocks on top
                pos.set(worldX, height, worldZ);
                BlockState state = chunk.getBlockState(pos);
                int guard = 0;
                // Walks down past air and colourless blocks, at most 24 steps and never below the
                // minimum build height.
                while ((state.isAir() || state.getMapColor(mc.level, pos) == MapColor.NONE)
                        && pos.getY() > mc.level.getMinBuildHeight() && guard++ < 24) {
                    pos.setY(pos.getY() - 1);
                    state = chunk.getBlockState(pos);
                }

                FluidState fluid = state.getFluidState();
                // A fluid takes the colour of its block form, so waterlogged blocks show as water.
                BlockState colored = fluid.isEmpty() ? state : fluid.createLegacyBlock();
                int color = colored.getMapColor(mc.level, pos).col;

                // shade the color a bit based on the height
                float shade = 1.0F + Math.max(-0.18F, Math.min(0.18F, (height - 70) / 260.0F));
                // Math.min keeps a brightened channel in range, for example 230 × 1.18 = 271
                // becomes 255.
                int r = Math.min(255, (int) (((color >> 16) & 255) * shade));
                int g = Math.min(255, (int) (((color >> 8) & 255) * shade));
                int b = Math.min(255, (int) ((color & 255) * shade));

                // Index (dz << 4) | dx is dz × 16 + dx. The top byte holds the packed height,
                // followed by blue, green and red.
                colors[(dz << 4) | dx] =
                        (ChunkColorCache.packHeight(height) << 24) | (b << 16) | (g << 8) | r;
            }
        }
        // Keyed by ChunkPos.asLong(cx, cz).
        ChunkColorCache.putChunk(ChunkPos.asLong(cx, cz), colors);
    }
}
