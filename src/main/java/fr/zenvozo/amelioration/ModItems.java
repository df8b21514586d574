/*
 * Declares the mod's items in a deferred register: two block items that place the machine and the
 * récup chest, and the chantier item built by PlaceurItem. Each BlockItem supplier reads its block
 * holder, which works because the game registers blocks before items.
 */
package fr.zenvozo.amelioration;

import fr.zenvozo.amelioration.bloc.PlaceurItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Objets du mod. */
public final class ModItems {

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("amelioration");

    /**
     * Stacks to 16, while the récup chest item keeps the default stack size of 64.
     */
    public static final DeferredItem<BlockItem> MACHINE = ITEMS.register("machine",
            () -> new BlockItem(ModBlocks.MACHINE.get(), new Item.Properties().stacksTo(16)));

    /** Le coffre « récup ». */
    public static final DeferredItem<BlockItem> COFFRE_RECUP = ITEMS.register("coffre_recup",
            () -> new BlockItem(ModBlocks.COFFRE_RECUP.get(), new Item.Properties()));

    /** Le bloc de chantier. */
    public static final DeferredItem<PlaceurItem> BLOC_CHANTIER = ITEMS.register("bloc_chantier",
            () -> new PlaceurItem(new Item.Properties().stacksTo(1)));

    private ModItems() {}
}
