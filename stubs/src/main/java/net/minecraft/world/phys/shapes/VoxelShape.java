// Stand-in for the game host (Minecraft 1.21.1): a block shape (here a full cube or nothing).
package net.minecraft.world.phys.shapes;

public class VoxelShape {
    private final boolean empty;

    VoxelShape(boolean empty) { this.empty = empty; }

    public boolean isEmpty() { return empty; }
}
