/*
 * Declares deferred registers for the one block, its item and a creative tab, and wires them up in
 * the constructor. Registry entries are built lazily from suppliers, so BLOC_ITEM's supplier can
 * call BLOC.get() and the tab's icon and contents can call BLOC_ITEM.get() once the block exists.
 * The constructor also puts a Logique instance on the game event bus, where it receives game
 * events.
 */
package fr.zenvozo.oneblock;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** One Block : point d'entrée du mod (enregistrement du bloc, de l'item, de l'onglet, du gestionnaire). */
@Mod(OneBlockMod.MODID)
public class OneBlockMod {

    /**
     * MODID prefixes every id registered below, so the block becomes oneblock:one_block.
     */
    public static final String MODID = "oneblock";

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /** Le bloc se comporte comme un bloc d'herbe, mais luit. */
    public static final DeferredBlock<Block> BLOC = BLOCKS.register("one_block", () -> new OneBlockBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GRASS)
                    .strength(0.6f)
                    .sound(SoundType.GRASS)
                    .lightLevel(s -> 6)));

    /**
     * The item reuses the name one_block. Blocks and items live in separate registries, so the two
     * ids do not clash.
     */
    public static final DeferredItem<Item> BLOC_ITEM = ITEMS.register("one_block",
            () -> new BlockItem(BLOC.get(), new Item.Properties().rarity(Rarity.EPIC)));

    /**
     * The tab uses the block item as its icon and lists only that one item.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB =
            TABS.register("oneblock", () -> CreativeModeTab.builder()
                    .title(Component.literal("One Block"))
                    .icon(() -> new ItemStack(BLOC_ITEM.get()))
                    .displayItems((params, out) -> out.accept(BLOC_ITEM.get()))
                    .build());

    /**
     * Registration happens only on the mod bus passed in, so all three registers must be attached
     * here. Logique goes on NeoForge.EVENT_BUS, the game-wide bus, instead.
     */
    public OneBlockMod(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        TABS.register(bus);
        NeoForge.EVENT_BUS.register(new Logique());
    }
}
