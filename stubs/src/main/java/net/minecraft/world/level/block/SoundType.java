// Stand-in for the game host (Minecraft 1.21.1): the sounds of a block.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType();
    public static final SoundType WOOL = new SoundType();
    public static final SoundType GRASS = new SoundType();
    public static final SoundType METAL = new SoundType();

    public net.minecraft.sounds.SoundEvent getHitSound() { return net.minecraft.sounds.SoundEvents.STONE_STEP; }
    public net.minecraft.sounds.SoundEvent getBreakSound() { return net.minecraft.sounds.SoundEvents.STONE_FALL; }
}
