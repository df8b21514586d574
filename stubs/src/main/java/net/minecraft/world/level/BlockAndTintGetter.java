// Stand-in for the game host (Minecraft 1.21.1): a view of blocks that also answers tints and light (full daylight here).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.lighting.LevelLightEngine;

public interface BlockAndTintGetter extends BlockGetter {
    default float getShade(Direction d, boolean shade) { return 1.0F; }
    default LevelLightEngine getLightEngine() { return new LevelLightEngine(); }
    default int getBlockTint(BlockPos pos, ColorResolver resolver) { return resolver.getColor(new Biome(), pos.getX(), pos.getZ()); }
    default int getBrightness(LightLayer layer, BlockPos pos) { return layer == LightLayer.SKY ? 15 : 0; }
    default int getRawBrightness(BlockPos pos, int darkening) { return getLightEngine().getRawBrightness(pos, darkening); }
}
