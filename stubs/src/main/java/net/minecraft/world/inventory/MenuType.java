// Stand-in for the game host (Minecraft 1.21.1): a kind of container menu and how the client builds its copy.
package net.minecraft.world.inventory;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x3 = Registry.register(BuiltInRegistries.MENU, "generic_9x3",
            new MenuType<>((id, inv) -> ChestMenu.threeRows(id, inv)));

    private final MenuSupplier<T> constructor;
    private final ExtendedFactory<T> extended;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
        this.extended = null;
    }

    /** A type whose client copy reads the extra data the server wrote when opening (NeoForge's extension). */
    public MenuType(ExtendedFactory<T> extended) {
        this.constructor = (id, inv) -> extended.create(id, inv, null);
        this.extended = extended;
    }

    public T create(int id, Inventory inv) { return constructor.create(id, inv); }

    /** The client's copy, built from the data the server wrote (or as a plain menu when the type reads none). */
    public T create(int id, Inventory inv, RegistryFriendlyByteBuf data) {
        return extended != null ? extended.create(id, inv, data) : constructor.create(id, inv);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int id, Inventory inv);
    }

    public interface ExtendedFactory<T extends AbstractContainerMenu> {
        T create(int id, Inventory inv, RegistryFriendlyByteBuf data);
    }
}
