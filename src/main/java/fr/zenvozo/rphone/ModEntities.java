/*
 * Registers the mod's entity types: two plush creatures that share the PlushEntity class and a
 * small wall sticker. The plush types differ only in hitbox height and in the variant string their
 * factory passes to the constructor. onAttributes has to be registered as a listener for the
 * attribute creation event so that both plush types receive their attribute sets. It reads the
 * holders with get(), so it only works once the entity register has filled them.
 */
package fr.zenvozo.rphone;

import fr.zenvozo.rphone.entity.PlushEntity;
import fr.zenvozo.rphone.entity.StickerEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEntities {

    /**
     * Uses the same "rphone" namespace as the block and item registers; ids such as plush_talcado
     * can repeat because each registry has its own id space.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, "rphone");

    // Gros plushs : corps compact.
    public static final DeferredHolder<EntityType<?>, EntityType<PlushEntity>> PLUSH_TALCADO = ENTITIES.register("plush_talcado",
            () -> EntityType.Builder.of((EntityType<PlushEntity> type, Level lvl) -> new PlushEntity(type, lvl, "talcado"),
                            MobCategory.CREATURE)
                    .sized(0.5f, 0.92f)
                    .build("plush_talcado"));

    /**
     * Same 0.5 width as talcado but 0.88 tall instead of 0.92. The factory lambda fixes the
     * "awariz" variant for every entity this type creates.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PlushEntity>> PLUSH_AWARIZ = ENTITIES.register("plush_awariz",
            () -> EntityType.Builder.of((EntityType<PlushEntity> type, Level lvl) -> new PlushEntity(type, lvl, "awariz"),
                            MobCategory.CREATURE)
                    .sized(0.5f, 0.88f)
                    .build("plush_awariz"));

    // Sticker colle aux murs.
    // updateInterval max : sa position est fixe, inutile de re-synchroniser.
    public static final DeferredHolder<EntityType<?>, EntityType<StickerEntity>> STICKER = ENTITIES.register("sticker",
            () -> EntityType.Builder.of(StickerEntity::new, MobCategory.MISC)
                    .sized(0.2f, 0.2f)
                    .clientTrackingRange(10)
                    .updateInterval(Integer.MAX_VALUE)
                    .build("sticker"));

    /**
     * Builds a separate attribute set for each type from the same createAttributes builder. A
     * plush type registered above but left out here would get no attributes.
     */
    public static void onAttributes(EntityAttributeCreationEvent event) {
        event.put(PLUSH_TALCADO.get(), PlushEntity.createAttributes().build());
        event.put(PLUSH_AWARIZ.get(), PlushEntity.createAttributes().build());
    }
}
