// Stand-in for the game host (Minecraft 1.21.1): the kinds of item-stack data the mods use.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("minecraft:custom_data");
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("minecraft:custom_name");
    public static final DataComponentType<CustomData> BLOCK_ENTITY_DATA = new DataComponentType<>("minecraft:block_entity_data");

    private DataComponents() {}
}
