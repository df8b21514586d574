// Stand-in for the game host (Minecraft 1.21.1): who a shape is asked for.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    static CollisionContext empty() { return new CollisionContext() { }; }

    static CollisionContext of(Entity entity) { return empty(); }
}
