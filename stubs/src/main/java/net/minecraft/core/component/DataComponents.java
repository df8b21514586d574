// Stand-in for the game host (Minecraft 1.21.1): the vanilla item data components the mods use.
package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    private DataComponents() {
    }

    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("custom_data");
}
