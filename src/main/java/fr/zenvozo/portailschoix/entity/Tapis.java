package fr.zenvozo.portailschoix.entity;

import fr.zenvozo.portailschoix.PortailsChoix;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Tapis volant : monture rapide, rendue comme objet quand on en descend. */
public class Tapis extends MontureVolante {

    public Tapis(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected double vitesseMax() {
        // 0.85 blocks per tick, the fastest of the mounts.
        return 0.85;
    }

    @Override
    protected double decalageCavalier() {
        // Combined with the base's −0.35, the seat sits 0.55 below the mount's feet plus the
        // rider's offset.
        return -0.2; // cavalier assis bas, sur le tapis
    }

    /** Quand le joueur descend : le tapis retourne dans l'inventaire, ou tombe
     *  au sol si l'inventaire est plein. */
    @Override
    protected void quandOnDescend(ServerPlayer p) {
        super.quandOnDescend(p);
        // super calls finir when vie ≥ 0, which already discards the mount and gives no item back.
        if (isRemoved()) return; // déjà retiré par finir()
        ItemStack s = new ItemStack(PortailsChoix.TAPIS_ITEM.get());
        // If the inventory has no room, the item is dropped at the player.
        if (!p.getInventory().add(s)) p.drop(s, false);
        // Petit « pouf » à la disparition.
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.POOF, getX(), getY() + 0.2, getZ(), 12, 0.5, 0.1, 0.5, 0.02);
            sl.playSound(null, getX(), getY(), getZ(), SoundEvents.WOOL_PLACE, SoundSource.PLAYERS, 1f, 0.8f);
        }
        // With vie = −1 the carpet still disappears on every dismount.
        discard();
    }
}
