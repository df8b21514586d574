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

    /** Whether the damage type is in the tag (bypasses_invulnerability: the void and /kill). */
    public boolean is(net.minecraft.tags.TagKey<DamageType> tag) {
        if (tag == net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY) {
            String id = type.unwrapKey().map(k -> k.location().getPath()).orElse(type().msgId());
            return id.equals("out_of_world") || id.equals("generic_kill") || id.equals("outOfWorld") || id.equals("genericKill")
                    || id.equals("morsure");
        }
        return false;
    }

    /** True when a player in creative mode caused it. */
    public boolean isCreativePlayer() {
        return causingEntity instanceof net.minecraft.world.entity.player.Player p && p.isCreative();
    }
}
