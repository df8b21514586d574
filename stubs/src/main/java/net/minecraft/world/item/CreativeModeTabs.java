// Stand-in for the game host (Minecraft 1.21.1): the game's own creative tabs that the mods name.
package net.minecraft.world.item;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = register("tools_and_utilities");

    private CreativeModeTabs() {
    }

    private static ResourceKey<CreativeModeTab> register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        ((MappedRegistry<CreativeModeTab>) BuiltInRegistries.CREATIVE_MODE_TAB).add(id, CreativeModeTab.builder()
                .title(Component.translatable("itemGroup." + name)).build());
        // The tab registered here has only a title, with no icon and no items, unlike the game's
        // filled tools tab.
        return ResourceKey.create(Registries.CREATIVE_MODE_TAB, id);
    }
}
