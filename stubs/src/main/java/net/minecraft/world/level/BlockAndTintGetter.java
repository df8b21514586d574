// Stand-in for the game host (Minecraft 1.21.1): a view of blocks that also answers tints and light.
package net.minecraft.world.level;

public interface BlockAndTintGetter extends BlockGetter {
}
