// Stand-in for the game host (Minecraft 1.21.1): a test that narrows an entity to a type.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
    T tryCast(B entity);

    Class<? extends B> getBaseClass();

    static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> cls) {
        return new EntityTypeTest<>() {
            @Override public T tryCast(B entity) { return cls.isInstance(entity) ? cls.cast(entity) : null; }
            @Override public Class<? extends B> getBaseClass() { return cls; }
        };
    }
}
