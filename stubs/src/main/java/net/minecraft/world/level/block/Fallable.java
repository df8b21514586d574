// Stand-in for the game host (Minecraft 1.21.1): marks blocks that fall when unsupported.
package net.minecraft.world.level.block;

public interface Fallable {
}
