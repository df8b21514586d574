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

    public DamageType type() { return type.value(); }
    public String getMsgId() { return type().msgId(); }
    public Entity getEntity() { return causingEntity; }

    /** Whether the damage type is in the tag: its vanilla members (the void and /kill for bypasses_invulnerability), then the data files'. */
    public boolean is(net.minecraft.tags.TagKey<DamageType> tag) {
        String id = type.unwrapKey().map(k -> k.location().toString()).orElse("minecraft:" + type().msgId());
        if (tag == net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY && (id.equals("minecraft:out_of_world") || id.equals("minecraft:generic_kill"))) {
            return true;
        }
        return standin.DataFiles.tagValues(tag).contains(id);
    }

    /** True when a player in creative mode caused it. */
    public boolean isCreativePlayer() {
        return causingEntity instanceof net.minecraft.world.entity.player.Player p && p.isCreative();
    }
}
