/*
 * Builds the mod's creative tab, titled by the itemGroup.amelioration translation key and shown
 * with the machine item as its icon. Its contents are the machine and the récup chest, read from
 * ModItems holders when the tab is filled.
 */
package fr.zenvozo.amelioration;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Onglet créatif du mod. */
public final class ModTabs {

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "amelioration");

    /**
     * The icon is given as a supplier, so ModItems.MACHINE.get() runs lazily, once items are
     * registered.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ONGLET = TABS.register("amelioration",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.amelioration"))
                    .icon(() -> new ItemStack(ModItems.MACHINE.get()))
                    .displayItems((params, sortie) -> {
                        // Entries appear in the order they are accepted: machine first, then the
                        // récup chest.
                        sortie.accept(ModItems.MACHINE.get());
                        sortie.accept(ModItems.COFFRE_RECUP.get());
                    })
                    .build());

    private ModTabs() {}
}
