/*
 * Declares the deferred registrations for the Raoull mob, the stain and dung entity types, and the
 * Raoull and dung items. They are registered when the class loads, which init triggers.
 * onAttributes supplies the attribute set of the Raoull mob; only that entity type gets attributes
 * here.
 */
package fr.zenvozo.rphone.raoull;

import fr.zenvozo.rphone.ModEntities;
import fr.zenvozo.rphone.ModItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

public final class Raoull {
    private Raoull() {}

    /**
     * Hitbox 0.6 wide and 0.8 tall, tracked by clients within 10 chunks; the supplier builds the
     * type only when registration runs.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<RaoullEntity>> ENTITE =
            ModEntities.ENTITIES.register("raoull", () -> EntityType.Builder
                    .of(RaoullEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 0.8F)
                    .clientTrackingRange(10)
                    .build("raoull"));

    /** Une tache plaquée sur un bloc ou une entité. */
    public static final DeferredHolder<EntityType<?>, EntityType<TacheEntity>> TACHE =
            ModEntities.ENTITIES.register("raoull_tache", () -> EntityType.Builder
                    .of(TacheEntity::new, MobCategory.MISC)
                    .sized(0.6F, 0.05F)
                    .clientTrackingRange(8)
                    .updateInterval(20)
                    .build("raoull_tache"));

    /**
     * Only one fits in an inventory slot.
     */
    public static final DeferredItem<Item> OBJET = ModItems.ITEMS.register("raoull",
            () -> new RaoullItem(new Item.Properties().stacksTo(1)));

    /** La crotte : projectile qui devient, une fois posée, un item-tas ramassable. */
    public static final DeferredHolder<EntityType<?>, EntityType<CrotteEntity>> CROTTE_ENTITE =
            ModEntities.ENTITIES.register("crotte", () -> EntityType.Builder
                    .<CrotteEntity>of(CrotteEntity::new, MobCategory.MISC)
                    .sized(0.3F, 0.3F)
                    .clientTrackingRange(6)
                    .updateInterval(10)
                    .build("crotte"));
    /**
     * Stacks to 16, and each throw in CrotteItem uses one.
     */
    public static final DeferredItem<Item> CROTTE = ModItems.ITEMS.register("crotte",
            () -> new CrotteItem(new Item.Properties().stacksTo(16)));

    /** Force le chargement de la classe, et donc les enregistrements ci-dessus. */
    public static void init() {}

    /**
     * Every living entity type needs its attributes put in this event before it can spawn.
     */
    public static void onAttributes(EntityAttributeCreationEvent event) {
        // build() finishes the builder that createAttributes returns.
        event.put(ENTITE.get(), RaoullEntity.createAttributes().build());
    }
}
