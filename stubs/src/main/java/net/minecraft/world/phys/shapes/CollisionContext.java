// Stand-in for the game host (Minecraft 1.21.1): who is asking for a block's shape.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
    static CollisionContext empty() { return new CollisionContext() { }; }
}
