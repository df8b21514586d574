// Stand-in for the game host (Minecraft 1.21.1): a shape asked for by an entity (or by nobody).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public class EntityCollisionContext implements CollisionContext {
    static final EntityCollisionContext EMPTY = new EntityCollisionContext(null);
    private final Entity entity;

    protected EntityCollisionContext(Entity entity) { this.entity = entity; }

    public Entity getEntity() { return entity; }
}
