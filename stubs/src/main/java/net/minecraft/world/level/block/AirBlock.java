// Stand-in for the game host (Minecraft 1.21.1): air.
package net.minecraft.world.level.block;

public class AirBlock extends Block {
    public AirBlock(Properties p) {
        super(p);
    }
}
