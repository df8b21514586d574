// Stand-in for the game host (Minecraft 1.21.1): what hurt an entity: a kind of damage and the entities behind it.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type, Entity entity) { this(type, entity, entity); }
    public DamageSource(Holder<DamageType> type) { this(type, null, null); }

    public Holder<DamageType> typeHolder() { return type; }
    public DamageType type() { return type.value(); }
    public String getMsgId() { return type().msgId(); }
    public Entity getDirectEntity() { return directEntity; }
    public Entity getEntity() { return causingEntity; }

    /** True when a player in creative mode caused it. */
    public boolean isCreativePlayer() {
        return causingEntity instanceof net.minecraft.world.entity.player.Player p && p.isCreative();
    }
}
