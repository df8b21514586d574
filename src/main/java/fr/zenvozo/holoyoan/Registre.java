/*
 * Declares the holo mod's six deferred registers and their entries: the projector block, its item
 * and block-entity type, the call-hologram entity type, four sounds and a creative tab. Every
 * entry is a supplier resolved later by the registry events, so one entry may call get() on
 * another inside its supplier. enregistrer must attach all six registers to the mod bus during
 * construction, or none of these entries exist.
 */
package fr.zenvozo.holoyoan;

import fr.zenvozo.holoyoan.bloc.ProjecteurBlock;
import fr.zenvozo.holoyoan.bloc.ProjecteurBlockEntity;
import fr.zenvozo.holoyoan.bloc.ProjecteurItem;
import fr.zenvozo.holoyoan.entite.HoloAppel;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Tout ce que le mod ajoute au jeu : le projecteur, son entité de bloc, l'holo d'appel, les sons. */
public final class Registre {

    private Registre() {
    }

    /**
     * The Blocks and Items forms hand back DeferredBlock and DeferredItem holders.
     */
    public static final DeferredRegister.Blocks BLOCS = DeferredRegister.createBlocks(HoloYoan.MODID);
    public static final DeferredRegister.Items OBJETS = DeferredRegister.createItems(HoloYoan.MODID);
    public static final DeferredRegister<BlockEntityType<?>> ENTITES_BLOC =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, HoloYoan.MODID);
    public static final DeferredRegister<EntityType<?>> ENTITES =
            DeferredRegister.create(Registries.ENTITY_TYPE, HoloYoan.MODID);
    public static final DeferredRegister<SoundEvent> SONS =
            DeferredRegister.create(Registries.SOUND_EVENT, HoloYoan.MODID);
    public static final DeferredRegister<CreativeModeTab> ONGLETS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, HoloYoan.MODID);

    /**
     * noOcclusion keeps the block from hiding the faces of its neighbours.
     */
    public static final DeferredBlock<ProjecteurBlock> PROJECTEUR = BLOCS.register("projecteur",
            () -> new ProjecteurBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(1.5f)
                    .sound(SoundType.METAL)
                    .noOcclusion()));

    /**
     * PROJECTEUR.get() is called only inside the supplier, when the item runs after the block has
     * been registered.
     */
    public static final DeferredItem<ProjecteurItem> PROJECTEUR_ITEM = OBJETS.register("projecteur",
            () -> new ProjecteurItem(PROJECTEUR.get(), new Item.Properties()));

    /**
     * build(null): no data-fixer type is given for this block entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ProjecteurBlockEntity>> BE_PROJECTEUR =
            ENTITES_BLOC.register("projecteur",
                    () -> BlockEntityType.Builder.of(ProjecteurBlockEntity::new, PROJECTEUR.get()).build(null));

    /**
     * noSave keeps HoloAppel entities out of chunk saves, so they are gone after an unload or
     * restart; clientTrackingRange counts in chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HoloAppel>> HOLO_APPEL =
            ENTITES.register("holo_appel",
                    () -> EntityType.Builder.<HoloAppel>of(HoloAppel::new, MobCategory.MISC)
                            .sized(0.6f, 1.9f)
                            .clientTrackingRange(8)
                            .noSave()
                            .build("holo_appel"));

    /**
     * Each sound id is the mod namespace plus the given name.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> SON_APPARITION = son("apparition");
    public static final DeferredHolder<SoundEvent, SoundEvent> SON_DISPARITION = son("disparition");
    public static final DeferredHolder<SoundEvent, SoundEvent> SON_CONFIRMATION = son("confirmation");
    public static final DeferredHolder<SoundEvent, SoundEvent> SON_ACTION = son("action");

    /**
     * The icon and the contents are suppliers too, read only when the tab is shown.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ONGLET =
            ONGLETS.register("holoyoan", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.holoyoan"))
                    .icon(() -> new ItemStack(PROJECTEUR_ITEM.get()))
                    .displayItems((params, out) -> out.accept(PROJECTEUR_ITEM.get()))
                    .build());

    /**
     * For example, son("apparition") registers holoyoan:apparition; with variable range, the
     * hearing distance follows the volume the sound is played at.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> son(String nom) {
        return SONS.register(nom, () -> SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath(HoloYoan.MODID, nom)));
    }

    /** Attache chaque registre au bus du mod. */
    static void enregistrer(IEventBus bus) {
        // Blocks go first, since the item and block-entity suppliers fetch the projector block.
        BLOCS.register(bus);
        OBJETS.register(bus);
        ENTITES_BLOC.register(bus);
        ENTITES.register(bus);
        SONS.register(bus);
        ONGLETS.register(bus);
    }
}
