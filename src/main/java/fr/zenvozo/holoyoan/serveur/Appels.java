package fr.zenvozo.holoyoan.serveur;

import fr.zenvozo.holoyoan.Registre;
import fr.zenvozo.holoyoan.entite.HoloAppel;
import fr.zenvozo.holoyoan.ia.Assistant;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Apparition / disparition serveur de HoloAppel, un holo au plus par joueur.
 */
public final class Appels {

    /**
     * Maps a player's UUID to the entity id of their holo. The id is only looked up in the
     * player's current level, so it is only meaningful there.
     */
    private static final Map<UUID, Integer> HOLOS = new ConcurrentHashMap<>();

    private Appels() {
    }

    public static void appeler(ServerPlayer p) {
        if (!Droits.autorise(p)) {
            Assistant.envoyerSurServeur(p, (byte) 4, 0, "Tu n'as pas accès à l'holo de Mirabel.");
            return;
        }
        HoloAppel deja = trouver(p);
        // A holo whose fin() is negative counts as still present. Otherwise a new one is spawned
        // and the stored id below is overwritten.
        if (deja != null && deja.fin() < 0) return; // déjà présent
        ServerLevel l = p.serverLevel();
        Vec3 pos = position(p);
        HoloAppel h = Registre.HOLO_APPEL.get().create(l);
        // If creation fails, nothing is spawned and the map is left untouched.
        if (h == null) return;
        h.setProprio(p.getUUID());
        // Yaw is set so the holo faces the player's feet position.
        h.moveTo(pos.x, pos.y, pos.z, lacetVers(pos, p.position()), 0f);
        h.setYHeadRot(h.getYRot());
        l.addFreshEntity(h);
        HOLOS.put(p.getUUID(), h.getId());
        l.playSound(null, pos.x, pos.y + 1, pos.z, Registre.SON_APPARITION.get(), SoundSource.NEUTRAL, 0.9f, 1.0f);
    }

    public static void raccrocher(ServerPlayer p) {
        HoloAppel h = trouver(p);
        if (h != null) h.disparaitre();
        // The entry is dropped even when no live holo was found.
        HOLOS.remove(p.getUUID());
    }

    /** Id de l'holo du joueur, ou -1 s'il n'en a pas. */
    public static int idPour(ServerPlayer p) {
        HoloAppel h = trouver(p);
        return h == null ? -1 : h.getId();
    }

    public static HoloAppel trouver(ServerPlayer p) {
        Integer id = HOLOS.get(p.getUUID());
        if (id == null) return null;
        Entity e = p.serverLevel().getEntity(id);
        // Returns null for a stale id, an entity of another type, or a removed entity.
        return e instanceof HoloAppel h && !h.isRemoved() ? h : null;
    }

    public static void oublier(UUID joueur) {
        HOLOS.remove(joueur);
    }

    /** Position d'apparition : sur le sol et hors des murs, légèrement décalée du regard du joueur.
     *  Essaie plusieurs azimuts et distances, ignore celles masquées par un bloc et choisit
     *  le sol le plus proche de la hauteur des pieds. */
    private static Vec3 position(ServerPlayer p) {
        ServerLevel l = p.serverLevel();
        Vec3 oeil = p.getEyePosition();
        double pieds = p.getY();
        // Yaw offsets in degrees from the player's facing, paired with distances in blocks. The
        // preferred pair is -22 and 2.6, which scores zero.
        float[] angles = {-22, -14, -30, -6, -38};
        double[] distances = {2.6, 2.2, 1.9, 3.0, 1.6};
        Vec3 meilleur = null;
        double meilleurScore = Double.MAX_VALUE;
        for (float a : angles) {
            Vec3 dir = Vec3.directionFromRotation(0, p.getYRot() + a);
            for (double d : distances) {
                Vec3 c = p.position().add(dir.scale(d));
                // A ray cast at eye height toward the candidate column rejects spots hidden behind
                // a block.
                if (l.clip(new ClipContext(oeil, new Vec3(c.x, oeil.y, c.z),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p)).getType() != HitResult.Type.BLOCK) {
                    Double sol = sol(l, c.x, c.z, pieds);
                    if (sol != null) {
                        // Pénalise fortement l'écart de hauteur, puis l'écart à l'azimut et à la distance préférés.
                        double ecart = Math.abs(sol - pieds);
                        // The worst angle and distance terms together are 16/12 + 1.0 ≈ 2.33. So
                        // any height gap above about 0.12 blocks outweighs every azimuth or
                        // distance preference.
                        double score = ecart * 20 + Math.abs(a + 22) / 12.0 + Math.abs(d - 2.6);
                        if (score < meilleurScore) {
                            meilleurScore = score;
                            meilleur = new Vec3(c.x, sol, c.z);
                        }
                    }
                }
            }
        }
        if (meilleur != null) return meilleur;
        // Repli : devant le joueur.
        Vec3 dir = Vec3.directionFromRotation(0, p.getYRot());
        // The fallback is not checked for ground or walls, and keeps the player's own height.
        return p.position().add(dir.scale(1.2));
    }

    /** Ordonnée (pieds) où l'on peut se tenir en (x, z), avec deux blocs de dégagement ;
     *  cherche en descendant jusqu'à quatre blocs sous la hauteur de départ.
     *  Null si pas de sol accessible. */
    private static Double sol(ServerLevel l, double x, double z, double pieds) {
        int bx = Mth.floor(x), bz = Mth.floor(z);
        // The +0.01 absorbs rounding just below a block top. For example, feet at 63.999 give 64.
        int y0 = Mth.floor(pieds + 0.01);
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // On descend jusqu'au premier bloc solide en partant du niveau des pieds.
        for (int y = y0; y >= y0 - 4; y--) {
            m.set(bx, y, bz);
            BlockState s = l.getBlockState(m);
            VoxelShape forme = s.getCollisionShape(l, m);
            if (forme.isEmpty()) continue;
            // Returns the top of the collision shape, so a bottom slab at y=63 gives 63.5.
            if (libre(l, bx, y + 1, bz) && libre(l, bx, y + 2, bz)) return y + forme.max(Direction.Axis.Y);
            // At foot level, a solid block without headroom is stepped past. Lower down, the first
            // solid block ends the search.
            if (y != y0) return null; // sol trouvé sous les pieds mais sans dégagement
        }
        return null;
    }

    private static boolean libre(ServerLevel l, int x, int y, int z) {
        BlockPos b = new BlockPos(x, y, z);
        return l.getBlockState(b).getCollisionShape(l, b).isEmpty();
    }

    private static float lacetVers(Vec3 de, Vec3 vers) {
        double dx = vers.x - de.x, dz = vers.z - de.z;
        // Converts atan2 degrees to Minecraft yaw, where 0 faces +Z. For example, a target due +X
        // gives 0 − 90 = -90.
        return (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90f;
    }
}
