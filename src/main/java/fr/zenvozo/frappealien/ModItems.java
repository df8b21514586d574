/*
 * Holds the deferred registers for the pistol item and the mod's creative tab. Both registers are
 * attached to the mod bus by the FrappeAlien constructor, and nothing here is in the registries
 * until that has run.
 */
package fr.zenvozo.frappealien;

import fr.zenvozo.frappealien.item.PistoletAlienItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {

    public static final DeferredRegister.Items ITEMS =
        DeferredRegister.createItems(FrappeAlien.MODID);

    public static final DeferredRegister<CreativeModeTab> ONGLETS =
        DeferredRegister.create(Registries.CREATIVE_MODE_TAB, FrappeAlien.MODID);

    /**
     * One pistol per stack, and the dropped item survives fire and lava.
     */
    public static final DeferredItem<Item> PISTOLET = ITEMS.register("pistolet_alien",
        () -> new PistoletAlienItem(new Item.Properties().stacksTo(1).fireResistant()));

    /**
     * Icon and contents call PISTOLET.get() inside lambdas, so the item is only looked up when the
     * tab is built, after item registration.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ONGLET = ONGLETS.register(
        "frappealien",
        () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.frappealien"))
            .icon(() -> new ItemStack((ItemLike) PISTOLET.get()))
            .displayItems((p, o) -> o.accept((ItemLike) PISTOLET.get()))
            .build());

    private ModItems() {}
}
