package fr.zenvozo.rphone.server;

import fr.zenvozo.rphone.net.S2CCaca;
import fr.zenvozo.rphone.raoull.CrotteEntity;
import fr.zenvozo.rphone.raoull.TacheEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Action continue de caca, côté serveur.
 *
 * Pendant l'action, une tache est posée sous le joueur et grossit tant qu'il
 * reste au-dessus ; une traînée suit ses déplacements. À la fin, une
 * {@link CrotteEntity} est posée au bout de la traînée (ou sur la tache).
 */
@EventBusSubscriber(modid = "rphone")
public final class Caca {

    /** Délai (ticks) avant la première tache. */
    private static final int TOUTE_X_TICKS = 6;
    /** Espacement mini (m) entre points de la traînée. */
    private static final double PAS = 0.5;
    /** Taille initiale des taches et des traînées (m). */
    private static final float LARGEUR = 0.45f;

    /** Durée maximale de l'action (ticks). */
    private static final int TOUTE_DUREE = 200;

    /** État d'une action de caca en cours : la tache courante, la traînée et le dernier point posé. */
    private static final class EnCours {
        final int depart;
        TacheEntity tache;
        TacheEntity trainee;
        Vec3 dernierPoint;
        EnCours(int depart) { this.depart = depart; }
    }

    /**
     * Holds one action per player UUID. Entries leave through fin, timeout, an offline lookup or
     * logout.
     */
    private static final Map<UUID, EnCours> EN_COURS = new HashMap<>();

    /**
     * Counts server ticks. An action's age is measured against its depart value.
     */
    private static int tick;

    private Caca() {
    }

    /** Début de l'action : l'état est envoyé au joueur et à ceux qui le suivent. */
    public static void debut(ServerPlayer p) {
        // A second start during an action and starts by spectators are ignored, and no packet is
        // sent.
        if (EN_COURS.containsKey(p.getUUID()) || p.isSpectator()) return;
        EN_COURS.put(p.getUUID(), new EnCours(tick));
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(p, new S2CCaca(p.getId(), true));
    }

    /** Fin de l'action : prévient les clients et pose la crotte si une tache a été faite. */
    public static void fin(ServerPlayer p) {
        EnCours en = EN_COURS.remove(p.getUUID());
        if (en == null) return;
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(p, new S2CCaca(p.getId(), false));
        if (en.tache != null) {
            p.serverLevel().playSound(null, p.getX(), p.getY(), p.getZ(),
                    SoundEvents.HONEY_BLOCK_FALL, SoundSource.PLAYERS, 0.8f, 0.6f);
            // La crotte tombe au bout de la traînée s'il y en a une, sinon sur la tache.
            Vec3 ou = en.trainee != null && en.dernierPoint != null ? en.dernierPoint : en.tache.position();
            CrotteEntity.poser(p.serverLevel(), ou);
        }
    }

    /**
     * Point de dépôt derrière le joueur, selon l'orientation de son corps :
     * 0,45 m debout, 0,25 m accroupi. Y au sol via solSous ; null s'il n'y a pas de sol.
     */
    private static Vec3 pointAuSol(ServerLevel sl, ServerPlayer p) {
        double r = p.isCrouching() ? 0.25 : 0.45;
        float yaw = p.yBodyRot * Mth.DEG_TO_RAD;
        // Using sin and -cos of body yaw places the point behind the player. Yaw 0 gives z − r.
        double x = p.getX() + Mth.sin(yaw) * r;
        double z = p.getZ() - Mth.cos(yaw) * r;
        double y = TacheEntity.solSous(sl, x, p.getY(), z);
        return Double.isNaN(y) ? null : new Vec3(x, y, z);
    }

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post e) {
        tick++;
        if (EN_COURS.isEmpty()) return;

        Iterator<Map.Entry<UUID, EnCours>> it = EN_COURS.entrySet().iterator();
        while (it.hasNext()) {
            var entree = it.next();
            ServerPlayer p = e.getServer().getPlayerList().getPlayer(entree.getKey());
            // An offline player's entry is dropped without the end packet or a crotte.
            if (p == null) { it.remove(); continue; }                 // déconnecté
            EnCours en = entree.getValue();
            int duree = tick - en.depart;

            // fin changes the map under the live iterator, so the loop must stop. Other actions
            // wait for the next tick.
            if (duree > TOUTE_DUREE) { fin(p); return; }             // fin retire l'entrée de la map
            ServerLevel sl = p.serverLevel();
            // Petit bruit toutes les 6 ticks.
            if (duree % 6 == 0) {
                sl.playSound(null, p.getX(), p.getY(), p.getZ(),
                        SoundEvents.SLIME_SQUISH_SMALL, SoundSource.PLAYERS, 0.6f, 0.7f + sl.random.nextFloat() * 0.2f);
            }
            if (duree < TOUTE_X_TICKS) continue;                   // pas d'étalement tout de suite
            Vec3 point = pointAuSol(sl, p);
            // Première tache dès qu'un sol est trouvé ; ensuite la tache grossit
            // et la traînée suit les déplacements.
            if (en.tache == null) {
                if (point == null) continue;
                en.tache = TacheEntity.poser(sl, point, point.y, 0, LARGEUR);
                en.dernierPoint = point;
            } else {
                // La tache grossit seulement si le joueur est à moins de 0,6 m de son centre.
                double dx = p.getX() - en.tache.getX(), dz = p.getZ() - en.tache.getZ();
                // 0.36 is 0.6 m squared. Growth is checked only every 5 ticks.
                if (duree % 5 == 0 && dx * dx + dz * dz < 0.36)
                    en.tache.setTaille(Mth.clamp(LARGEUR + (duree - 6) / 120.0f, LARGEUR, 1.0f));
                if (point != null && point.distanceToSqr(en.dernierPoint) >= PAS * PAS) {
                    // A drop or climb over 1.5 m opens a trail at the new point, so no segment
                    // spans the gap.
                    boolean saut = Math.abs(point.y - en.dernierPoint.y) > 1.5;
                    // Each trail holds at most 160 points. The next trail starts at the last point
                    // so the path stays continuous.
                    if (saut || en.trainee == null || en.trainee.isRemoved() || en.trainee.nbPoints() >= 160) {
                        // Nouvelle traînée : après un saut de dénivelé, elle démarre au nouveau point.
                        Vec3 ancre = saut ? point : en.dernierPoint;
                        en.trainee = TacheEntity.trainee(sl, ancre, 0, LARGEUR);
                    }
                    if (!saut) en.trainee.ajouterPoint(point);
                    en.dernierPoint = point;
                }
            }
        }
    }

    /** Déconnexion pendant l'action : l'état est abandonné, sans crotte. */
    @SubscribeEvent
    public static void deconnexion(PlayerEvent.PlayerLoggedOutEvent e) {
        // No end packet or crotte is produced here. If the tick loop handled the player first, the
        // entry is already gone.
        EN_COURS.remove(e.getEntity().getUUID());
    }

}
