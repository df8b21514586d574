// Stand-in for the game host (Minecraft 1.21.1): where in a level a menu was opened.
package net.minecraft.world.inventory;

import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Lacks the game's Optional-returning evaluate and its execute.
 */
public interface ContainerLevelAccess {
    ContainerLevelAccess NULL = new ContainerLevelAccess() {
        @Override public <T> T evaluate(BiFunction<Level, BlockPos, T> f, T otherwise) { return otherwise; }
    };

    <T> T evaluate(BiFunction<Level, BlockPos, T> f, T otherwise);

    static ContainerLevelAccess create(Level level, BlockPos pos) {
        return new ContainerLevelAccess() {
            @Override public <T> T evaluate(BiFunction<Level, BlockPos, T> f, T otherwise) { return f.apply(level, pos); }
        };
    }
}
