/*
 * Runs one alien strike on the server. `lancer` builds it, adds it to a static list shared by
 * every strike, sends the start packet and plays the firing sound. `tick` then calls `avancer` on
 * each strike every server tick, and `avancer` fires the evacuation, explosion, smoke, digging and
 * beam damage at the instants set in `Chrono`. When a strike ends or throws, `terminer` finishes
 * the crater and removes the chunk ticket taken in the constructor. The strike is then dropped
 * from the list, and `tout_arreter` does the same for all strikes at shutdown.
 */
package fr.zenvozo.frappealien.frappe;

import fr.zenvozo.frappealien.FrappeAlien;
import fr.zenvozo.frappealien.ModSons;
import fr.zenvozo.frappealien.net.Net;
import fr.zenvozo.frappealien.net.S2CFrappe;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Une frappe en cours pour le serveur : chronologie, degats, destruction. */
public final class FrappeServeur {

    public static final ResourceKey<DamageType> LASER =
            ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("frappealien", "laser"));

    /**
     * Tickets are compared by packed chunk position and last 20 * 60 = 1200 ticks.
     */
    private static final TicketType<ChunkPos> TICKET = TicketType.create("frappealien", Comparator.comparingLong(ChunkPos::toLong), 20 * 60);

    /**
     * Strikes not yet terminated; `tick` walks a copy so that removing from this list inside its
     * loop is allowed.
     */
    private static final List<FrappeServeur> ACTIVES = new ArrayList<>();

    private final ServerLevel level;
    private final UUID tireurId;
    private final Vec3 tireurDepart;
    private final Vec3 cible;
    /**
     * Game time at launch. It is also sent to clients in the packet, so both sides count `t` from
     * the same tick.
     */
    private final long debut;
    private final Cratere cratere;

    /**
     * Starts at -1, below `LIBRE`, so `enCours` counts a strike as running even before its first
     * `avancer`.
     */
    private int t = -1;
    private boolean fini;

    private FrappeServeur(ServerLevel level, ServerPlayer tireur, Vec3 cible) {
        this.level = level;
        this.tireurId = tireur.getUUID();
        this.tireurDepart = tireur.position();
        this.cible = cible;
        this.debut = level.getGameTime();
        this.cratere = new Cratere(level, cible);
        // Maintient les chunks de la zone charges pour que le trou termine meme
        // si tout le monde s'eloigne en cours de route.
        ChunkPos c = new ChunkPos(BlockPos.containing(cible));
        level.getChunkSource().addRegionTicket(TICKET, c, 4, c);
    }

    /**
     * True while any strike has not yet reached `LIBRE` (386), which is 60 ticks after `IMPACT`.
     */
    public static boolean enCours() {
        for (FrappeServeur f : ACTIVES) {
            if (f.t < Chrono.LIBRE) {
                return true;
            }
        }
        return false;
    }

    public static void lancer(ServerLevel level, ServerPlayer tireur, Vec3 cible) {
        FrappeServeur f = new FrappeServeur(level, tireur, cible);
        ACTIVES.add(f);
        // Random seed passed only to clients in the packet; the server does not use it otherwise.
        long graine = level.random.nextLong();
        Net.frappe(level, cible, new S2CFrappe(f.debut, tireur.getId(), tireur.getX(), tireur.getY(), tireur.getZ(),
                cible.x, cible.y, cible.z, graine));
        level.playSound(null, tireur.getX(), tireur.getY(), tireur.getZ(), ModSons.TIR.get(), SoundSource.PLAYERS, 1.2f, 1.0f);
        FrappeAlien.LOGGER.info("Frappe alien lancee par {} sur {}", tireur.getName().getString(), cible);
    }

    public static void tick(MinecraftServer serveur) {
        if (ACTIVES.isEmpty()) {
            return;
        }
        for (FrappeServeur f : new ArrayList<>(ACTIVES)) {
            try {
                f.avancer();
            } catch (RuntimeException e) {
                // Une frappe qui plante ne doit surtout pas planter le serveur.
                FrappeAlien.LOGGER.error("Frappe alien : erreur, on arrete", e);
                // Marking the strike finished makes the check below terminate it and drop it on
                // this same tick.
                f.fini = true;
            }
            if (f.fini) {
                f.terminer();
                ACTIVES.remove(f);
            }
        }
    }

    /** Termine proprement toutes les frappes (fermeture du serveur). */
    public static void tout_arreter() {
        for (FrappeServeur f : ACTIVES) {
            f.terminer();
        }
        ACTIVES.clear();
    }

    private ServerPlayer tireur() {
        return level.getServer().getPlayerList().getPlayer(tireurId);
    }

    private void avancer() {
        // Elapsed time comes from game time rather than a counter. For example, a launch at 1000
        // read at 1326 gives t = 326, which is `IMPACT`.
        t = (int) (level.getGameTime() - debut);
        ServerPlayer tireur = tireur();

        // Le tireur est mis a l'abri juste avant l'impact.
        if (t == Chrono.EVAC && tireur != null && tireur.level() == level) {
            mettreALAbri(tireur);
        }

        // Explosion a l'impact.
        if (t == Chrono.IMPACT) {
            explosion();
        }

        // La fumee monte du trou pendant qu'il se creuse, et un peu apres.
        if (t > Chrono.IMPACT && t < Chrono.BRAISES + 10 && t % 2 == 0) {
            fumee(t);
        }

        // The dig radius reaches its full 50 blocks at 326 + 90 = 416. At `BRAISES`, `finir` then
        // digs any columns the per-tick budget left behind. Burning runs on even ticks counted
        // from impact.
        if (t >= Chrono.IMPACT && t <= Chrono.BRAISES) {
            cratere.creuserJusqua(Chrono.rayonCreuse(t));
            if ((t - Chrono.IMPACT) % 2 == 0) {
                bruler(Chrono.rayonLaser(t), tireur);
            }
        }

        if (t == Chrono.BRAISES) {
            cratere.finir();
        }

        // `FIN` is 496; `tick` terminates the strike on this same call.
        if (t >= Chrono.FIN) {
            fini = true;
        }
    }

    /**
     * Renvoie le tireur juste hors du trou s'il est dedans ou tout pres. S'il se
     * tient au centre, on l'ecarte du cote d'ou il a tire.
     */
    private void mettreALAbri(ServerPlayer tireur) {
        // Only horizontal distance counts. A shooter more than 53 blocks from the centre is left
        // where they are.
        double dx = tireur.getX() - cible.x;
        double dz = tireur.getZ() - cible.z;
        double d = Math.sqrt(dx * dx + dz * dz);
        if (d > Chrono.RAYON + 3) {
            return;
        }
        Vec3 dir;
        // Within one block of the centre, the direction is taken from where the shot was fired. If
        // that spot is also at the centre, the direction falls back to +Z.
        if (d < 1.0) {
            dx = tireurDepart.x - cible.x;
            dz = tireurDepart.z - cible.z;
            d = Math.sqrt(dx * dx + dz * dz);
            dir = d < 1.0 ? new Vec3(0, 0, 1) : new Vec3(dx / d, 0, dz / d);
        } else {
            dir = new Vec3(dx / d, 0, dz / d);
        }
        // The shooter lands 57 blocks out, 7 past the rim, on the heightmap top. For example,
        // target (0, 64, 0) with the shooter at x = 10 gives direction (1, 0, 0) and a landing at
        // x = 57, z = 0.
        double r = Chrono.RAYON + 7;
        double x = cible.x + dir.x * r;
        double z = cible.z + dir.z * r;
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(x), (int) Math.floor(z));
        tireur.teleportTo(level, x, y, z, tireur.getYRot(), tireur.getXRot());
        // Clears the fall distance built up before the teleport so it is not applied on landing.
        tireur.fallDistance = 0f;
        level.playSound(null, x, y, z, ModSons.EVAC.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    private void bruler(double rayon, ServerPlayer tireur) {
        // `rayonLaser` is 0 before impact and on the impact tick itself, so nothing is hit until
        // the beam has started widening.
        if (rayon < 0.5) {
            return;
        }
        // The box covers the whole build height with margins. The filter then keeps only entities
        // inside the vertical cylinder of the beam radius.
        AABB colonne = new AABB(cible.x - rayon, level.getMinBuildHeight() - 8, cible.z - rayon,
                cible.x + rayon, level.getMaxBuildHeight() + 64, cible.z + rayon);
        double r2 = rayon * rayon;
        // The source is tied to the shooter only while they are online.
        DamageSource source = tireur != null
                ? new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(LASER), tireur)
                : new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(LASER));

        for (Entity e : level.getEntities((Entity) null, colonne, e -> {
            double dx = e.getX() - cible.x;
            double dz = e.getZ() - cible.z;
            return dx * dx + dz * dz <= r2;
        })) {
            if (e == tireur) {
                continue; // jamais le tireur
            }
            if (e instanceof LivingEntity v) {
                if (v instanceof Player p && (p.isCreative() || p.isSpectator())) {
                    continue;
                }
                // Clearing `invulnerableTime` lets the 1,000,000 damage land even right after
                // another hit. Players in creative or spectator mode were skipped above.
                v.invulnerableTime = 0;
                v.hurt(source, 1_000_000f);
            } else if (!(e instanceof Player) && e.getPassengers().isEmpty()) {
                // On epargne la monture du tireur.
                if (tireur != null && e == tireur.getVehicle()) {
                    continue;
                }
                e.discard();
            }
        }
    }

    private void explosion() {
        // Ten emitters: the first at the centre, since r is 0 for i = 0. The rest lie on a ring 8
        // to 30 blocks out at 36° steps, each 2 to 8 blocks above the target.
        for (int i = 0; i < 10; i++) {
            double a = i * Math.PI * 2 / 10;
            double r = i == 0 ? 0 : 8 + level.random.nextDouble() * 22;
            level.sendParticles(ParticleTypes.EXPLOSION_EMITTER,
                    cible.x + Math.cos(a) * r, cible.y + 2 + level.random.nextDouble() * 6, cible.z + Math.sin(a) * r,
                    1, 0, 0, 0, 0);
        }
    }

    private void fumee(int t) {
        // Smoke rises at 70 to 100% of the current dig radius, so it follows the growing edge. One
        // puff in three also gets lava.
        double r = Chrono.rayonCreuse(t);
        for (int i = 0; i < 6; i++) {
            double a = level.random.nextDouble() * Math.PI * 2;
            double d = r * (0.7 + 0.3 * level.random.nextDouble());
            double x = cible.x + Math.cos(a) * d;
            double z = cible.z + Math.sin(a) * d;
            level.sendParticles(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, x, cible.y + 1, z, 2, 1.5, 0.5, 1.5, 0.02);
            if (level.random.nextInt(3) == 0) {
                level.sendParticles(ParticleTypes.LAVA, x, cible.y + 0.5, z, 1, 0.5, 0.2, 0.5, 0.0);
            }
        }
    }

    private void terminer() {
        try {
            // Errors from `finir` are caught here so that the ticket below is still removed.
            cratere.finir();
        } catch (RuntimeException e) {
            FrappeAlien.LOGGER.error("Frappe alien : fin du trou ratee", e);
        }
        ChunkPos c = new ChunkPos(BlockPos.containing(cible));
        // Removal uses the same position and radius 4 as `addRegionTicket` in the constructor.
        level.getChunkSource().removeRegionTicket(TICKET, c, 4, c);
    }
}
