// Stand-in for the game host (Minecraft 1.21.1): the sounds of a block.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public class SoundType {
    public static final SoundType STONE = new SoundType();
    public static final SoundType WOOL = new SoundType();
    public static final SoundType GRASS = new SoundType();
    public static final SoundType AMETHYST = new SoundType();
    public static final SoundType GLASS = new SoundType();
    public static final SoundType HONEY_BLOCK = new SoundType();
    public static final SoundType METAL = new SoundType();
    public static final SoundType WOOD = new SoundType(SoundEvents.WOOD_PLACE);
    public static final SoundType CHAIN = new SoundType(SoundEvents.CHAIN_PLACE);

    private final SoundEvent placeSound;

    public SoundType(SoundEvent placeSound) { this.placeSound = placeSound; }

    public SoundType() { this(SoundEvents.STONE_PLACE); }

    public SoundEvent getPlaceSound() { return placeSound; }
    /**
     * This returns the place sound, unlike Minecraft, where breaking has its own sound.
     */
    public SoundEvent getBreakSound() { return placeSound; }
    /**
     * Every type gets stone's step here.
     */
    public SoundEvent getHitSound() { return net.minecraft.sounds.SoundEvents.STONE_STEP; }
}
