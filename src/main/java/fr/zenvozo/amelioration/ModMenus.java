/*
 * Registers the two menu types. IMenuTypeExtension.create takes a constructor that also receives
 * the extra buffer the server sends when it opens the menu. This lets MachineMenu and ReglagesMenu
 * rebuild their state on the client from that buffer.
 */
package fr.zenvozo.amelioration;

import fr.zenvozo.amelioration.menu.MachineMenu;
import fr.zenvozo.amelioration.menu.ReglagesMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Interfaces (menus) du mod. */
public final class ModMenus {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "amelioration");

    /**
     * The registry ids become amelioration:machine and amelioration:reglages.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<MachineMenu>> MACHINE =
            MENUS.register("machine", () -> IMenuTypeExtension.create(MachineMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<ReglagesMenu>> REGLAGES =
            MENUS.register("reglages", () -> IMenuTypeExtension.create(ReglagesMenu::new));

    private ModMenus() {}
}
