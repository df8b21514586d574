// Stand-in for the game host (Minecraft 1.21.1): the vanilla item data components the mods read.
package net.minecraft.core.component;

import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    /**
     * Unlike the game's, these component types carry only an id: they have no codec and no entry
     * in any registry.
     */
    public static final DataComponentType<CustomData> CUSTOM_DATA = DataComponentType.named("minecraft:custom_data");
    public static final DataComponentType<CustomData> BLOCK_ENTITY_DATA = DataComponentType.named("minecraft:block_entity_data");
    public static final DataComponentType<net.minecraft.network.chat.Component> CUSTOM_NAME = DataComponentType.named("minecraft:custom_name");

    public static final DataComponentType<net.minecraft.world.food.FoodProperties> FOOD = DataComponentType.named("minecraft:food");
    public static final DataComponentType<net.minecraft.world.item.alchemy.PotionContents> POTION_CONTENTS = DataComponentType.named("minecraft:potion_contents");
    public static final DataComponentType<net.minecraft.world.item.component.ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = DataComponentType.named("minecraft:attribute_modifiers");

    private DataComponents() {
    }
}
