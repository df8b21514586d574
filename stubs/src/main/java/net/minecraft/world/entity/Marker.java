// Stand-in for the game host (Minecraft 1.21.1): an invisible entity that only marks a place.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Marker extends Entity {
    public Marker(EntityType<?> type, Level level) {
        super(type, level);
    }
}
