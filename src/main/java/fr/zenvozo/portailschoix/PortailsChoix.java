/*
 * Mod entry point that declares the mod's blocks, items, entity types and creative tab through
 * static deferred registers. The four frame blocks are created through the cadre helper, which
 * also adds their block items. The constructor attaches each register to the mod event bus, adds
 * the entity-attribute and network listeners, and registers the common config spec. Every entry is
 * a supplier, so calling .get() on a holder is only valid once the bus has fired registration.
 * Other classes, such as Choix for its icons, read these holders afterwards.
 */
package fr.zenvozo.portailschoix;

import fr.zenvozo.portailschoix.block.CadreBlock;
import fr.zenvozo.portailschoix.block.VoileBlock;
import fr.zenvozo.portailschoix.entity.CloneEntity;
import fr.zenvozo.portailschoix.entity.Meteorite;
import fr.zenvozo.portailschoix.entity.Nuage;
import fr.zenvozo.portailschoix.entity.PouletGeant;
import fr.zenvozo.portailschoix.entity.Tapis;
import fr.zenvozo.portailschoix.entity.VacheVolante;
import fr.zenvozo.portailschoix.item.KitPortailItem;
import fr.zenvozo.portailschoix.item.TapisItem;
import fr.zenvozo.portailschoix.net.Net;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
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
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Enregistrement des blocs, entités, objets et de l'onglet créatif du mod (blocs + item de cadre, kit, tapis, œufs de spawn). */
@Mod(PortailsChoix.MODID)
public class PortailsChoix {
    public static final String MODID = "portailschoix";

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, MODID);
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    // 4 blocs de cadre -----------------------------------------------------------
    public static final DeferredBlock<Block> CADRE_ARC = cadre("cadre_arc", MapColor.COLOR_PINK, SoundType.AMETHYST);
    /**
     * Each cadre(...) call registers both a frame block and a block item with the same id.
     */
    public static final DeferredBlock<Block> CADRE_NEON = cadre("cadre_neon", MapColor.COLOR_MAGENTA, SoundType.GLASS);
    public static final DeferredBlock<Block> CADRE_CRISTAL = cadre("cadre_cristal", MapColor.DIAMOND, SoundType.AMETHYST);
    public static final DeferredBlock<Block> CADRE_AMBRE = cadre("cadre_ambre", MapColor.COLOR_ORANGE, SoundType.HONEY_BLOCK);

    // Bloc de voile (sans collision, lumineux, incassable) ------------------------
    public static final DeferredBlock<Block> VOILE = BLOCKS.register("voile",
            () -> new VoileBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.NONE).noCollission().strength(-1.0F, 3600000.0F)
                    .sound(SoundType.GLASS).lightLevel(s -> 11).noLootTable().noOcclusion()));

    // Entités ------------------------------------------------------------------
    public static final DeferredHolder<EntityType<?>, EntityType<VacheVolante>> VACHE_VOLANTE = ENTITIES.register("vache_volante",
            () -> EntityType.Builder.of(VacheVolante::new, MobCategory.CREATURE)
                    .sized(0.9F, 1.4F).clientTrackingRange(10).build("vache_volante"));
    /**
     * The 1.6 x 2.8 hitbox is larger than the 0.9 x 1.4 one of the flying cow.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PouletGeant>> POULET_GEANT = ENTITIES.register("poulet_geant",
            () -> EntityType.Builder.of(PouletGeant::new, MobCategory.CREATURE)
                    .sized(1.6F, 2.8F).clientTrackingRange(10).build("poulet_geant"));
    public static final DeferredHolder<EntityType<?>, EntityType<Nuage>> NUAGE = ENTITIES.register("nuage",
            () -> EntityType.Builder.of(Nuage::new, MobCategory.MISC)
                    .sized(1.4F, 0.6F).clientTrackingRange(10).build("nuage"));
    public static final DeferredHolder<EntityType<?>, EntityType<Tapis>> TAPIS = ENTITIES.register("tapis",
            () -> EntityType.Builder.of(Tapis::new, MobCategory.MISC)
                    .sized(1.2F, 0.2F).clientTrackingRange(10).build("tapis"));
    /**
     * updateInterval(1) sends the position to clients every tick, and noSave() keeps meteorites
     * out of saved chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Meteorite>> METEORITE = ENTITIES.register("meteorite",
            () -> EntityType.Builder.of(Meteorite::new, MobCategory.MISC)
                    .sized(0.9F, 0.9F).clientTrackingRange(10).updateInterval(1).noSave().build("meteorite"));
    /**
     * The 0.6 x 1.8 size is the same hitbox as a standing player.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CloneEntity>> CLONE = ENTITIES.register("clone",
            () -> EntityType.Builder.of(CloneEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.8F).clientTrackingRange(10).build("clone"));

    // Objets ------------------------------------------------------------------
    public static final DeferredItem<Item> KIT = ITEMS.register("kit_portail",
            () -> new KitPortailItem(new Item.Properties().stacksTo(16).rarity(Rarity.EPIC)));
    /**
     * This is the placeable carpet item, limited to one per stack, and it is also the TAPIS
     * choice's icon.
     */
    public static final DeferredItem<Item> TAPIS_ITEM = ITEMS.register("tapis_volant",
            () -> new TapisItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)));
    /**
     * The egg receives the entity holder rather than the type, so the type is resolved only when
     * needed. The two hex values are the egg's base and spot colours.
     */
    public static final DeferredItem<Item> OEUF_VACHE = ITEMS.register("vache_volante_spawn_egg",
            () -> new DeferredSpawnEggItem(VACHE_VOLANTE, 0x443626, 0xF2F2F2, new Item.Properties()));
    public static final DeferredItem<Item> OEUF_POULET = ITEMS.register("poulet_geant_spawn_egg",
            () -> new DeferredSpawnEggItem(POULET_GEANT, 0xF4F4F4, 0xFF3A2A, new Item.Properties()));
    public static final DeferredItem<Item> OEUF_NUAGE = ITEMS.register("nuage_spawn_egg",
            () -> new DeferredSpawnEggItem(NUAGE, 0xFFFFFF, 0xA9D6FF, new Item.Properties()));

    // Onglet créatif -----------------------------------------------------------
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register("portailschoix",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.portailschoix"))
                    .icon(() -> new ItemStack(KIT.get()))
                    .displayItems((params, out) -> {
                        // Items appear in the tab in the order of these accept calls.
                        out.accept(KIT.get());
                        out.accept(CADRE_ARC.get());
                        out.accept(CADRE_NEON.get());
                        out.accept(CADRE_CRISTAL.get());
                        out.accept(CADRE_AMBRE.get());
                        out.accept(TAPIS_ITEM.get());
                        out.accept(OEUF_VACHE.get());
                        out.accept(OEUF_POULET.get());
                        out.accept(OEUF_NUAGE.get());
                    })
                    .build());

    /**
     * The block item's supplier calls b.get() lazily, which works because the block is registered
     * first in the same register pass. Frames get strength 1.2 and light level 10.
     */
    private static DeferredBlock<Block> cadre(String name, MapColor color, SoundType sound) {
        DeferredBlock<Block> b = BLOCKS.register(name, () -> new CadreBlock(
                BlockBehaviour.Properties.of().mapColor(color).strength(1.2F).sound(sound).lightLevel(s -> 10)));
        ITEMS.register(name, () -> new BlockItem(b.get(), new Item.Properties()));
        return b;
    }

    /**
     * NeoForge supplies the mod event bus and container. Without the four register(bus) calls,
     * none of the static entries would ever be created.
     */
    public PortailsChoix(IEventBus bus, ModContainer container) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);
        TABS.register(bus);
        // Without this listener, the five mob types listed in attributs would have no default
        // attributes.
        bus.addListener(this::attributs);
        bus.addListener(Net::enregistrer);
        // This is registered as a COMMON config, so Config.duree reads the loaded values. Before
        // loading, it falls back to the enum defaults.
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    /**
     * Each put pairs a registered type with the attribute builder from its entity class. Meteorite
     * is not among them.
     */
    private void attributs(EntityAttributeCreationEvent e) {
        e.put(VACHE_VOLANTE.get(), VacheVolante.attributs().build());
        e.put(POULET_GEANT.get(), PouletGeant.attributs().build());
        e.put(NUAGE.get(), Nuage.attributs().build());
        e.put(TAPIS.get(), Tapis.attributs().build());
        e.put(CLONE.get(), CloneEntity.attributs().build());
    }
}
