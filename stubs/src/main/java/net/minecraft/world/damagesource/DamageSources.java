// Stand-in for the game host (Minecraft 1.21.1): the damage sources a level hands out, by damage type.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final RegistryAccess registries;

    public DamageSources(RegistryAccess registries) {
        this.registries = registries;
    }

    /** The damage type of that id from the level's registry (a plain one when the registry lacks it). */
    private Holder<DamageType> type(String id) {
        // A type the registry lacks becomes a plain one with exhaustion 0.1 here; the game throws
        // on a missing type.
        ResourceKey<DamageType> key = ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.withDefaultNamespace(id));
        return registries.registry(Registries.DAMAGE_TYPE)
                .filter(r -> r.containsKey(key.location()))
                .<Holder<DamageType>>map(r -> r.getHolderOrThrow(key))
                .orElseGet(() -> Holder.direct(new DamageType(id, 0.1F)));
    }

    public DamageSource generic() { return new DamageSource(type("generic")); }
    public DamageSource playerAttack(Player attacker) { return new DamageSource(type("player_attack"), attacker); }
    public DamageSource mobAttack(LivingEntity attacker) { return new DamageSource(type("mob_attack"), attacker); }
    /**
     * This always uses the explosion type; the game uses player_explosion when both entities are
     * given.
     */
    public DamageSource explosion(Entity direct, Entity cause) { return new DamageSource(type("explosion"), direct, cause); }

    public DamageSource thrown(Entity projectile, Entity thrower) { return new DamageSource(type("thrown"), projectile, thrower); }
    public DamageSource arrow(Entity arrow, Entity shooter) { return new DamageSource(type("arrow"), arrow, shooter); }
}
