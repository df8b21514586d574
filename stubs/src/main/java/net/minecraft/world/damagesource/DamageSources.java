// Stand-in for the game host (Minecraft 1.21.1): the damage sources a level hands out.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private static final Holder<DamageType> GENERIC = Holder.direct(new DamageType("generic", 0.0F));
    private static final Holder<DamageType> MOB_ATTACK = Holder.direct(new DamageType("mob", 0.1F));
    private static final Holder<DamageType> PLAYER_ATTACK = Holder.direct(new DamageType("player", 0.1F));
    private static final Holder<DamageType> EXPLOSION = Holder.direct(new DamageType("explosion", 0.1F));

    public DamageSource generic() { return new DamageSource(GENERIC); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(MOB_ATTACK, mob); }
    public DamageSource playerAttack(Player player) { return new DamageSource(PLAYER_ATTACK, player); }
    public DamageSource explosion(Entity direct, Entity causing) { return new DamageSource(EXPLOSION, direct, causing); }
}
