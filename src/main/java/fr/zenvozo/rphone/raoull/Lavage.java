package fr.zenvozo.rphone.raoull;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

/**
 * Une fiole d'eau lancée (eau simple, sans effet) lave les taches et les crottes
 * posées autour du point d'impact.
 */
@EventBusSubscriber(modid = "rphone")
public final class Lavage {

    /** Marge de recherche des taches en traînée autour de la zone, en blocs. */
    private static final double PORTEE_TRAINEE = 82;

    private Lavage() {
    }

    @SubscribeEvent
    public static void potion(ProjectileImpactEvent e) {
        // Only thrown potions that land in a server level are handled.
        if (!(e.getProjectile() instanceof ThrownPotion potion)
                || !(potion.level() instanceof ServerLevel sl)) return;
        ItemStack fiole = potion.getItem();
        // Only plain water with no custom effects washes. Any other potion leaves the stains in
        // place.
        PotionContents pc = fiole.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY);
        if (!pc.is(Potions.WATER)
                || !pc.customEffects().isEmpty()) return;
        Vec3 ou = e.getRayTraceResult().getLocation();
        laverZone(sl, new AABB(ou, ou).inflate(4, 2, 4));
    }

    /** Lave les taches et crottes posées de la zone ; les traînées sont lavées point par point. */
    public static void laverZone(ServerLevel sl, AABB zone) {
        // The search box is widened by PORTEE_TRAINEE so that trails whose entity lies outside the
        // zone, but which still cross it, are found.
        for (TacheEntity t : sl.getEntitiesOfClass(TacheEntity.class,
                zone.inflate(PORTEE_TRAINEE))) {
            if (t.estTrainee()) {
                // seuls les points de la traînée situés dans la zone sont lavés
                t.laverPoints(zone::contains, true);
            } else if (zone.contains(t.position())) {
                t.laver(true);
            }
        }
        // Droppings are searched in the zone itself, and only placed ones are washed.
        for (CrotteEntity c : sl.getEntitiesOfClass(CrotteEntity.class, zone)) {
            if (c.estPosee()) c.laver(true);
        }
    }
}
