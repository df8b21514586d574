// Stand-in for the game host (Minecraft 1.21.1): a test that narrows an entity to a type.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    T tryCast(B entity);

    Class<? extends B> getBaseClass();
}
