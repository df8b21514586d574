// Stand-in for the game host (Minecraft 1.21.1): the kinds of synced entity values the mods use.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

/**
 * These never read or write buffers, unlike the game's serializers, which send values to clients.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Optional<UUID>> OPTIONAL_UUID = new EntityDataSerializer<>() { };

    public static final EntityDataSerializer<net.minecraft.nbt.CompoundTag> COMPOUND_TAG = new EntityDataSerializer<>() { };

    private EntityDataSerializers() {
    }
}
