// Stand-in for the game host (Minecraft 1.21.1): sand, gravel and the other blocks that fall.
package net.minecraft.world.level.block;

public class FallingBlock extends Block implements Fallable {
    public FallingBlock(Properties p) {
        super(p);
    }
}
