// Stand-in for the game host (Minecraft 1.21.1): the height maps of a chunk: the top block of each column by kind.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE(s -> !s.isAir()),
        MOTION_BLOCKING(s -> s.getBlock().properties().hasCollision() || s.liquid()),
        MOTION_BLOCKING_NO_LEAVES(s -> (s.getBlock().properties().hasCollision() || s.liquid())
                && !String.valueOf(s.getBlock().builtInId()).endsWith("_leaves")),
        OCEAN_FLOOR(s -> s.getBlock().properties().hasCollision());

        private final Predicate<BlockState> opaque;

        Types(Predicate<BlockState> opaque) { this.opaque = opaque; }

        public Predicate<BlockState> isOpaque() { return opaque; }
    }
}
