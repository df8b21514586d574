/*
 * Mod entry point that declares three deferred registers, for items, entity types and creative
 * tabs, and registers the disguise wand, the prop collider type and a tab into them. The
 * constructor attaches each register to the mod event bus. Only then are the queued suppliers run
 * and the holders filled, so get() on any holder must wait until registration has finished.
 */
package fr.zenvozo.prophunt;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Mod entry point: registers the disguise wand item, the prop collider entity and the creative tab.
 */
@Mod(PropHunt.MODID)
public class PropHunt {
    /**
     * Namespace for every registered entry, for the entity type's build id and for the keys built
     * by id.
     */
    public static final String MODID = "prophunt";

    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(MODID);
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, MODID);
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /** Invisible entity that carries the disguised prop's hitbox — see {@link PropCollider}. */
    public static final DeferredHolder<EntityType<?>, EntityType<PropCollider>> COLLIDER =
            ENTITIES.register("prop_collider", () -> EntityType.Builder
                    .of(PropCollider::new, MobCategory.MISC)
                    .sized(1f, 1f)
                    .noSummon()
                    .noSave()
                    .fireImmune()
                    .clientTrackingRange(8)
                    .updateInterval(100)
                    .build(MODID + ":prop_collider"));

    /**
     * Stacks to one; the supplier builds the item only when the items register is processed.
     */
    public static final DeferredItem<Item> WAND =
            ITEMS.register("disguise_wand", () -> new DisguiseWandItem(
                    new Item.Properties().stacksTo(1)));

    /**
     * The icon and display lambdas call WAND.get() lazily, because the wand only exists once
     * registration has run.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB =
            TABS.register(MODID, () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.prophunt"))
                    .icon(() -> new ItemStack((ItemLike) WAND.get()))
                    .displayItems((params, output) -> output.accept((ItemLike) WAND.get()))
                    .build());

    public PropHunt(IEventBus modBus, ModContainer container) {
        // The static fields have already queued every entry, so attaching the registers here is
        // enough to create them all.
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
        TABS.register(modBus);
    }

    public static ResourceLocation id(String path) {
        // For example id("x") gives prophunt:x.
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
