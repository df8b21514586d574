// Stand-in for the game host (Minecraft 1.21.1): an entity with an owner.
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    UUID getOwnerUUID();

    /** The owner, when it is in the entity's level. */
    LivingEntity getOwner();
}
