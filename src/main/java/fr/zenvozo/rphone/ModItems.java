/*
 * Registers the mod's items and its own creative tab. A static loop creates one sticker item per
 * StickerEntity.VARIANTS entry, and the other items are declared as fields. The plush block items
 * reach their blocks through ModBlocks holders, and the spawn eggs point at ModEntities holders.
 * All these holders are resolved inside suppliers, so registration order between the registers is
 * handled at registration time. The mod tab is filled by Bannieres.remplir, and addToTabs also
 * puts the phone in the vanilla tools tab.
 */
package fr.zenvozo.rphone;

import fr.zenvozo.rphone.bannieres.BanniereItem;
import fr.zenvozo.rphone.bannieres.Bannieres;
import fr.zenvozo.rphone.bombe.BombeItem;
import fr.zenvozo.rphone.entity.StickerEntity;
import fr.zenvozo.rphone.item.PhoneItem;
import fr.zenvozo.rphone.item.StickerItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {

    private ModItems() {}

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("rphone");
    /**
     * ITEMS and TABS must stay above the static block and the item fields, which call register on
     * them during class initialisation.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "rphone");

    // Une variante d'autocollant par index.
    public static final List<DeferredItem<Item>> STICKERS = new ArrayList<>();
    static {
        // Runs once at class load. With an empty VARIANTS array no sticker items are registered
        // and STICKERS stays empty.
        for (int i = 0; i < StickerEntity.VARIANTS.length; i++) {
            // The lambda can only capture an effectively final local, so the index is copied. The
            // supplier created on the third pass keeps 2 even after i moves on.
            final int variant = i;
            // Items are added in VARIANTS order, so STICKERS.get(i) is the item for variant i,
            // registered as "sticker_" plus that variant's name.
            STICKERS.add(ITEMS.register("sticker_" + StickerEntity.VARIANTS[i],
                    () -> new StickerItem(new Item.Properties(), variant)));
        }
    }

    public static final DeferredItem<Item> PHONE =
            ITEMS.register("phone", () -> new PhoneItem(new Item.Properties().stacksTo(1)));

    // Modeles de taxi.
    public static final DeferredItem<Item> TAXI_BODY =
            ITEMS.register("taxi_body_model", () -> new Item(new Item.Properties().stacksTo(1)));
    /**
     * Plain items with no behaviour of their own, limited to one per stack like the phone and the
     * bomb.
     */
    public static final DeferredItem<Item> TAXI_WHEEL =
            ITEMS.register("taxi_wheel_model", () -> new Item(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> BANNIERE =
            ITEMS.register("banniere", () -> new BanniereItem(new Item.Properties()));

    public static final DeferredItem<Item> BOMBE =
            ITEMS.register("bombe", () -> new BombeItem(new Item.Properties().stacksTo(1)));

    // Versions inventaire des plushs + oeufs d'invocation.
    public static final DeferredItem<Item> PLUSH_TALCADO = ITEMS.register("plush_talcado",
            () -> new BlockItem(ModBlocks.PLUSH_TALCADO.get(), new Item.Properties()));
    /**
     * The block is looked up with get() inside the supplier, so it is read only when items
     * register, after the block holder exists.
     */
    public static final DeferredItem<Item> PLUSH_AWARIZ = ITEMS.register("plush_awariz",
            () -> new BlockItem(ModBlocks.PLUSH_AWARIZ.get(), new Item.Properties()));

    // Versions geantes.
    public static final DeferredItem<Item> PLUSH_TALCADO_GIANT = ITEMS.register("plush_talcado_giant",
            () -> new BlockItem(ModBlocks.PLUSH_TALCADO_GIANT.get(), new Item.Properties()));
    public static final DeferredItem<Item> PLUSH_AWARIZ_GIANT = ITEMS.register("plush_awariz_giant",
            () -> new BlockItem(ModBlocks.PLUSH_AWARIZ_GIANT.get(), new Item.Properties()));
    /**
     * Takes the entity holder itself rather than a resolved type, so the spawn egg does not need
     * the entity type to exist while items are being constructed.
     */
    public static final DeferredItem<Item> PLUSH_TALCADO_EGG = ITEMS.register("plush_talcado_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.PLUSH_TALCADO, 0xD0202A, 0x6B3A1E, new Item.Properties()));
    public static final DeferredItem<Item> PLUSH_AWARIZ_EGG = ITEMS.register("plush_awariz_spawn_egg",
            () -> new DeferredSpawnEggItem(ModEntities.PLUSH_AWARIZ, 0x2A7BD5, 0x5CC040, new Item.Properties()));

    // Onglet dedie du mod.
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register("main",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.rphone"))
                    .icon(() -> new ItemStack((ItemLike) PHONE.get()))
                    .displayItems((params, output) -> Bannieres.remplir(output))
                    .build());

    /**
     * Affects only the vanilla tools and utilities tab, where it adds the phone. Every other tab
     * is left unchanged.
     */
    public static void addToTabs(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
            event.accept((ItemLike) PHONE.get());
        }
    }
}
