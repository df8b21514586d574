package fr.zenvozo.amelioration.client.anim;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;

/**
 * Niveau virtuel qui ne connaît que les blocs de la forme, indexés par
 * position locale packée sur 10 bits par axe ; tout le reste est de l'air.
 * Teintes et ombres viennent du monde réel, l'éclairage est fixe.
 */
final class FauxNiveau implements BlockAndTintGetter {

    /** Demi-hauteur du niveau virtuel. */
    static final int C = 1024;

    private final ClientLevel monde;
    private final BlockPos base;
    /**
     * Maps a packed local position to a state id; the default -1 means air.
     */
    private final Int2IntOpenHashMap etats = new Int2IntOpenHashMap();

    FauxNiveau(ClientLevel monde, BlockPos base, int[] pos, int[] ids) {
        this.monde = monde;
        this.base = base;
        etats.defaultReturnValue(-1);
        // If a position appears twice, the last id wins.
        for (int i = 0; i < pos.length; i++) etats.put(pos[i], ids[i]);
    }

    private static int cle(BlockPos p) {
        int x = p.getX(), y = p.getY(), z = p.getZ();
        // Coordinates out of range, negatives included, read as air instead of wrapping into
        // another key. For example, (1, 2, 3) packs to 1 | 2048 | 3145728 = 3147777.
        if ((x | y | z) < 0 || x > 1023 || y > 1023 || z > 1023) return -1;
        return x | y << 10 | z << 20;
    }

    @Override
    public BlockState getBlockState(BlockPos p) {
        int k = cle(p);
        if (k < 0) return Blocks.AIR.defaultBlockState();
        int id = etats.get(k);
        return id < 0 ? Blocks.AIR.defaultBlockState() : Block.stateById(id);
    }

    @Override
    public FluidState getFluidState(BlockPos p) {
        return getBlockState(p).getFluidState();
    }

    /** Aucune entité de bloc : seul le modèle est rendu. */
    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos p) {
        return null;
    }

    @Override
    public int getHeight() {
        // The reported range of -1024 to 1023 contains every local y from 0 to 1023.
        return C * 2;
    }

    @Override
    public int getMinBuildHeight() {
        return -C;
    }

    /** Ombres : celles du monde réel. */
    @Override
    public float getShade(Direction d, boolean ombragePleinAir) {
        return monde.getShade(d, ombragePleinAir);
    }

    @Override
    public LevelLightEngine getLightEngine() {
        return monde.getLightEngine();
    }

    /** Teinte du monde réel, à la position correspondante. */
    @Override
    public int getBlockTint(BlockPos p, ColorResolver resolveur) {
        // base + p turns a local position back into a world position, so biome tints match the
        // real location.
        return monde.getBlockTint(base.offset(p), resolveur);
    }

    /** Éclairage fixe : plein ciel, aucune lumière de bloc. */
    @Override
    public int getBrightness(LightLayer couche, BlockPos p) {
        // Sky light is 15 and block light is 0 everywhere, whatever the position.
        return couche == LightLayer.SKY ? 15 : 0;
    }

    @Override
    public int getRawBrightness(BlockPos p, int assombri) {
        // Full sky light minus the darkening, whatever the position.
        return 15 - assombri;
    }
}
