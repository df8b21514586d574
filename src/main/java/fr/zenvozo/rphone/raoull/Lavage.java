package fr.zenvozo.rphone.raoull;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Une fiole d'eau lancée (eau simple, sans effet) lave les taches et les crottes
 * posées autour du point d'impact.
 */
@Mod.EventBusSubscriber(modid = "rphone")
public final class Lavage {

    /** Marge de recherche des taches en traînée autour de la zone, en blocs. */
    private static final double PORTEE_TRAINEE = 82;

    private Lavage() {
    }

    @SubscribeEvent
    public static void potion(ProjectileImpactEvent e) {
        // Only thrown potions that land in a server level are handled.
        if (!(e.getProjectile() instanceof ThrownPotion potion)
                || !(potion.m_9236_() instanceof ServerLevel sl)) return;
        ItemStack fiole = potion.m_7846_();
        // Only plain water with no custom effects washes. Any other potion leaves the stains in
        // place.
        if (PotionUtils.m_43579_(fiole) != Potions.f_43599_
                || !PotionUtils.m_43547_(fiole).isEmpty()) return;
        Vec3 ou = e.getRayTraceResult().m_82450_();
        laverZone(sl, new AABB(ou, ou).m_82377_(4, 2, 4));
    }

    /** Lave les taches et crottes posées de la zone ; les traînées sont lavées point par point. */
    public static void laverZone(ServerLevel sl, AABB zone) {
        // The search box is widened by PORTEE_TRAINEE so that trails whose entity lies outside the
        // zone, but which still cross it, are found.
        for (TacheEntity t : sl.m_45976_(TacheEntity.class,
                zone.m_82400_(PORTEE_TRAINEE))) {
            if (t.estTrainee()) {
                // seuls les points de la traînée situés dans la zone sont lavés
                t.laverPoints(zone::m_82390_, true);
            } else if (zone.m_82390_(t.m_20182_())) {
                t.laver(true);
            }
        }
        // Droppings are searched in the zone itself, and only placed ones are washed.
        for (CrotteEntity c : sl.m_45976_(CrotteEntity.class, zone)) {
            if (c.estPosee()) c.laver(true);
        }
    }
}
