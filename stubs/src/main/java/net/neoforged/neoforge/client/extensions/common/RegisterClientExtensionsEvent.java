// Stand-in for the game host (NeoForge 21.1): mods attach client extensions to their items; they are kept by item.
package net.neoforged.neoforge.client.extensions.common;

import java.util.Map;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    private final Map<Item, IClientItemExtensions> items;

    public RegisterClientExtensionsEvent(Map<Item, IClientItemExtensions> items) {
        this.items = items;
    }

    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item i : items) {
            if (this.items.putIfAbsent(i, extensions) != null) throw new IllegalStateException("Item already has client extensions: " + i);
        }
    }
}
