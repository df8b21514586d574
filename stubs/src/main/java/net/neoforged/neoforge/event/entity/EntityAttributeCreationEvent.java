// Stand-in for the game host (NeoForge 21.1): mods give their living entity types their attribute sets.
package net.neoforged.neoforge.event.entity;

import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class EntityAttributeCreationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> map;

    public EntityAttributeCreationEvent(Map<EntityType<? extends LivingEntity>, AttributeSupplier> map) {
        this.map = map;
    }

    /**
     * A type is refused here only when this event's map already holds it; NeoForge instead refuses
     * a type that vanilla's DefaultAttributes already cover.
     */
    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier supplier) {
        if (map.putIfAbsent(entity, supplier) != null) throw new IllegalStateException("Duplicate DefaultAttributes entry: " + EntityType.getKey(entity));
    }
}
