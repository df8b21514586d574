/*
 * Plans the work on a building site by comparing the world with the target schematic, and builds a
 * timed Plan from the result. calculer collects the positions to clear (anciens) and to place
 * (nouveaux). Along the way it records first-seen terrain into the TerrainData and decides which
 * blocks to restore. decouperNouveaux must run before decouperAnciens: it fills the poseA map of
 * placement ticks, and removal times in the same cell are capped by those ticks. Positions inside
 * Plan pieces are 10-bit coordinates relative to plan.base, packed with pack and read back with
 * px, py and pz.
 */
package fr.zenvozo.amelioration.travaux;

import fr.zenvozo.amelioration.ErreurTraduite;
import fr.zenvozo.amelioration.chantier.Chantier;
import fr.zenvozo.amelioration.chantier.TerrainData;
import fr.zenvozo.amelioration.schem.Schematique;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Calcule le plan des travaux d'un chantier : différence avec la nouvelle schématique,
 * restauration du relief, découpage des poses par tranches et par grue, et des retraits
 * par cellules.
 */
public final class CalculPlan {

    // Géométrie de la grue considérée par défaut.
    public static final float GRUE_HAUT_CHARIOT = 28.086f;
    /**
     * Of these constants, only the maximum reach, the half mast width and the sling length are
     * read here; they set the margin and the scale e of the cranes in decouperNouveaux.
     */
    public static final float GRUE_PORTEE_MAX = 26f;
    public static final float GRUE_PORTEE_MIN = 5f;
    public static final float GRUE_DEMI_MAT = 1.5f;
    public static final float GRUE_CROCHET = 1.4f;
    public static final float ELINGUES = 1.6f;

    /**
     * Output of calculer; plan stays null when nothing has to be removed or placed.
     */
    public static final class Resultat {
        @Nullable
        public Plan plan;
        /**
         * Block entity tags keyed by BlockPos.asLong, only for target positions whose block
         * actually changes.
         */
        public final Long2ObjectOpenHashMap<CompoundTag> be = new Long2ObjectOpenHashMap<>();
        /**
         * Tags of target positions whose world block already equals the target state, so the block
         * is not replaced.
         */
        public final Long2ObjectOpenHashMap<CompoundTag> beInchanges = new Long2ObjectOpenHashMap<>();
        /**
         * Terrain states to put back; air is never stored here because an air target only means
         * removal.
         */
        public final Long2ObjectOpenHashMap<BlockState> restaurer = new Long2ObjectOpenHashMap<>();
        /**
         * Tick at which each restaurer entry is applied: a default share of the duration, or two
         * ticks after the removal of the piece at that spot.
         */
        public final Long2IntOpenHashMap restaurerA = new Long2IntOpenHashMap();
        public final LongArrayList restaures = new LongArrayList();
        /**
         * Counts every removal, from the schematic diff and from the restoration pass, since both
         * write into anciens.
         */
        public int nbRetires;
        public int nbPoses;
    }

    private CalculPlan() {
    }

    /** Boîte-englobante monde d'une schématique (coordonnées réelles, après rotation). */
    public static int[] boiteMonde(Chantier c, Schematique s) {
        // The rotated corners may swap axes, so the world box takes the min and max of each
        // coordinate before offsetting by the origin.
        int[] b = Placement.boite(c.centre, s);
        BlockPos coinA = Placement.tourner(b[0], b[1], b[2], c.rotation);
        BlockPos coinZ = Placement.tourner(b[3], b[4], b[5], c.rotation);
        BlockPos o = c.origine;
        return new int[]{
                o.getX() + Math.min(coinA.getX(), coinZ.getX()),
                o.getY() + Math.min(coinA.getY(), coinZ.getY()),
                o.getZ() + Math.min(coinA.getZ(), coinZ.getZ()),
                o.getX() + Math.max(coinA.getX(), coinZ.getX()),
                o.getY() + Math.max(coinA.getY(), coinZ.getY()),
                o.getZ() + Math.max(coinA.getZ(), coinZ.getZ())};
    }

    /**
     * Inclusive bounds in the order minX, minY, minZ, maxX, maxY, maxZ; a null box contains
     * nothing.
     */
    private static boolean dans(@Nullable int[] b, int x, int y, int z) {
        return b != null && x >= b[0] && x <= b[3] && y >= b[1] && y <= b[4] && z >= b[2] && z <= b[5];
    }

    @Nullable
    private static int[] union(@Nullable int[] a, @Nullable int[] b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return new int[]{
                Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.min(a[2], b[2]),
                Math.max(a[3], b[3]), Math.max(a[4], b[4]), Math.max(a[5], b[5])};
    }

    /** Reçoit chaque bloc non-air parcouru dans une boîte-englobante monde. */
    private interface Visiteur {
        void bloc(int x, int y, int z, BlockState etat);
    }

    /**
     * Visits the box chunk by chunk and section by section, reading states directly from the
     * sections; only non-air blocks reach the visitor.
     */
    private static void parcourir(ServerLevel level, int[] b, Visiteur v) {
        // The box is clamped to the build height, so a box reaching above or below the world
        // yields no section lookups there.
        int yMin = Math.max(b[1], level.getMinBuildHeight());
        int yMax = Math.min(b[4], level.getMaxBuildHeight() - 1);
        for (int cx = b[0] >> 4; cx <= b[3] >> 4; cx++) {
            for (int cz = b[2] >> 4; cz <= b[5] >> 4; cz++) {
                LevelChunk chunk = level.getChunk(cx, cz);
                for (int sy = yMin >> 4; sy <= yMax >> 4; sy++) {
                    int idx = chunk.getSectionIndexFromSectionY(sy);
                    // Guards against section indices the chunk does not hold.
                    if (idx < 0 || idx >= chunk.getSections().length) {
                        continue;
                    }
                    LevelChunkSection sec = chunk.getSection(idx);
                    // All-air sections hold nothing to report, so skipping them saves the inner
                    // loops.
                    if (sec.hasOnlyAir()) {
                        continue;
                    }
                    // Intersection of the box with this 16×16×16 section; for example, box x
                    // 10..40 and chunk cx=1 give x 16..31.
                    int xa = Math.max(b[0], cx << 4), xb = Math.min(b[3], (cx << 4) + 15);
                    int ya = Math.max(yMin, sy << 4), yb = Math.min(yMax, (sy << 4) + 15);
                    int za = Math.max(b[2], cz << 4), zb = Math.min(b[5], (cz << 4) + 15);
                    for (int y = ya; y <= yb; y++) {
                        for (int z = za; z <= zb; z++) {
                            for (int x = xa; x <= xb; x++) {
                                // Masking with 15 turns world coordinates into the section's local
                                // 0..15 indices, negative coordinates included.
                                BlockState st = sec.getBlockState(x & 15, y & 15, z & 15);
                                if (!st.isAir()) {
                                    v.bloc(x, y, z, st);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Calcule le résultat de la planification du chantier (coûteux : parcours de la zone).
     *
     * @param terr    relevé de terrain mutable, complété sans effacer ce qui a été vu
     * @param duree   durée des travaux (ticks)
     * @param t0      instant de début du chantier
     * @param idPlan  identifiant attribué au {@link Plan}
     */
    public static Resultat calculer(ServerLevel level, Chantier ch, @Nullable Schematique ancien,
                                    @Nullable Schematique nouveau, TerrainData terr,
                                    int duree, long t0, int idPlan, RandomSource rng) {
        Resultat res = new Resultat();
        // Both boxes are null when their schematic is null; dans then rejects every point, and
        // union falls back to the other box.
        int[] bNew = nouveau == null ? null : boiteMonde(ch, nouveau);
        int[] bOld = ancien == null ? null : boiteMonde(ch, ancien);
        BlockState air = Blocks.AIR.defaultBlockState();

        // 1) Différence entre le monde et la nouvelle schématique ; le terrain remplacé hors de
        //    l'ancienne boîte est noté au relevé.
        Long2ObjectOpenHashMap<BlockState> anciens = new Long2ObjectOpenHashMap<>();
        Long2ObjectOpenHashMap<BlockState> nouveaux = new Long2ObjectOpenHashMap<>();
        // Holds every target position, unchanged ones included, so the restoration pass never
        // touches a block of the new building.
        Long2ObjectOpenHashMap<BlockState> ciblePleine = new Long2ObjectOpenHashMap<>();
        if (nouveau != null) {
            for (int i = 0; i < nouveau.positions.length; i++) {
                int p = nouveau.positions[i];
                BlockPos m = Placement.monde(ch, nouveau, p);
                long cle = m.asLong();
                BlockState etat = Placement.etat(ch, nouveau.etats[i]);
                ciblePleine.put(cle, etat);
                CompoundTag tag = nouveau.blocEntites.get(p);
                BlockState actuel = level.getBlockState(m);
                // An exact state match means no work: the position is neither removed nor placed.
                if (actuel == etat) {
                    if (tag != null) {
                        res.beInchanges.put(cle, tag);
                    }
                    continue;
                }
                // Existing non-air blocks must be cleared first; an air position only needs the
                // placement.
                if (!actuel.isAir()) {
                    anciens.put(cle, actuel);
                    // Terrain is recorded only at its first sighting and only outside the old box,
                    // so blocks of the former building are never remembered as relief.
                    if (!terr.connu(cle) && !dans(bOld, m.getX(), m.getY(), m.getZ())) {
                        terr.noter(cle, actuel);
                    }
                }
                nouveaux.put(cle, etat);
                if (tag != null) {
                    res.be.put(cle, tag);
                }
            }
        }

        // 2) Restauration : relief réel vs terrain connu/mémorisé, dans la zone touchée.
        int[] zoneTotale = union(bOld, bNew);
        if (zoneTotale != null) {
            // Blocs hors cible : à retirer, ou à remplacer par le relief mémorisé.
            parcourir(level, zoneTotale, (x, y, z, actuel) -> {
                long cle = BlockPos.asLong(x, y, z);
                if (ciblePleine.containsKey(cle)) {
                    return;
                }
                BlockState voulu;
                // Example: a stray block inside the new box is cleared; outside it, remembered
                // terrain wins, an old-building block with no memory becomes air, and unknown
                // ground is kept as it is.
                if (dans(bNew, x, y, z)) {
                    voulu = air; // zone du nouveau bâtiment : vidée
                } else {
                    BlockState mem = terr.get(cle);
                    voulu = mem != null ? mem : dans(bOld, x, y, z) ? air : actuel;
                }
                // The block already has its wanted state, so it is neither recorded nor removed.
                if (voulu == actuel) {
                    return;
                }
                if (!terr.connu(cle) && !dans(bOld, x, y, z)) {
                    terr.noter(cle, actuel);
                }
                anciens.put(cle, actuel);
                // An air target means the block is only removed; anything else is also queued for
                // restoration.
                if (!voulu.isAir()) {
                    res.restaurer.put(cle, voulu);
                }
            });
            // Blocs du relevé devenus air dans la zone, hors nouveau bâtiment : à restaurer.
            BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
            // The visit skips air, so this second pass catches recorded terrain that has since
            // been dug out and now reads as air.
            for (Long2ObjectMap.Entry<BlockState> e : terr.entrees()) {
                long cle = e.getLongKey();
                int x = BlockPos.getX(cle), y = BlockPos.getY(cle), z = BlockPos.getZ(cle);
                // Positions already handled above, or belonging to the new building, are left out.
                if (!dans(zoneTotale, x, y, z) || dans(bNew, x, y, z) || ciblePleine.containsKey(cle) || anciens.containsKey(cle)) {
                    continue;
                }
                BlockState voulu = e.getValue();
                if (voulu.isAir()) {
                    continue;
                }
                // Only positions that really are air now get refilled; anything else there is
                // kept.
                if (level.getBlockState(mp.set(x, y, z)).isAir()) {
                    res.restaurer.put(cle, voulu);
                }
            }
        }
        res.nbRetires = anciens.size();
        res.nbPoses = nouveaux.size();

        // Default restore tick, e.g. duree 1000 gives 80, and never below 1.
        int tRestau = Math.max(1, Math.round(duree * 0.08f));
        for (long cle : res.restaurer.keySet()) {
            res.restaurerA.put(cle, tRestau);
        }

        // Restorations alone build no Plan; they keep their default ticks.
        if (anciens.isEmpty() && nouveaux.isEmpty()) {
            return res; // rien à retirer ni à poser
        }

        // 3) Plan : grille spatiale commune (base = coin min), tailles en 10 bits.
        int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, z0 = Integer.MAX_VALUE;
        int x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE, z1 = Integer.MIN_VALUE;
        for (long cle : anciens.keySet()) {
            int x = BlockPos.getX(cle), y = BlockPos.getY(cle), z = BlockPos.getZ(cle);
            x0 = Math.min(x0, x);
            y0 = Math.min(y0, y);
            z0 = Math.min(z0, z);
            x1 = Math.max(x1, x);
            y1 = Math.max(y1, y);
            z1 = Math.max(z1, z);
        }
        for (long cle : nouveaux.keySet()) {
            int x = BlockPos.getX(cle), y = BlockPos.getY(cle), z = BlockPos.getZ(cle);
            x0 = Math.min(x0, x);
            y0 = Math.min(y0, y);
            z0 = Math.min(z0, z);
            x1 = Math.max(x1, x);
            y1 = Math.max(y1, y);
            z1 = Math.max(z1, z);
        }
        // Relative coordinates must fit the 10 bits of pack, so each span is capped at 1020, well
        // under 1023.
        if (x1 - x0 > 1020 || y1 - y0 > 1020 || z1 - z0 > 1020) {
            throw new UncheckedIOException(new ErreurTraduite("erreur.zone_trop_grande"));
        }
        Plan plan = new Plan();
        res.plan = plan;
        plan.id = idPlan;
        plan.chantier = ch.nom;
        plan.dimension = level.dimension().location().toString();
        plan.t0 = t0;
        plan.duree = duree;
        plan.base = new BlockPos(x0, y0, z0);
        plan.sx = x1 - x0 + 1;
        plan.sy = y1 - y0 + 1;
        plan.sz = z1 - z0 + 1;
        // With sy = 10 the flight height is 11.5 blocks above the base.
        plan.hautVol = plan.sy + 1.5f;
        // For duree 1000: cranes end at 860 and the bouffee tick is 935.
        plan.finGrues = Math.round(duree * 0.86f);
        plan.bouffee = Math.round(duree * 0.935f);
        int x0f = plan.base.getX(), y0f = plan.base.getY(), z0f = plan.base.getZ();

        Long2IntOpenHashMap poseA = new Long2IntOpenHashMap();
        // MAX_VALUE marks a position where nothing is placed; decouperAnciens relies on this
        // sentinel.
        poseA.defaultReturnValue(Integer.MAX_VALUE);

        // Pose d'abord : les instants de pose limitent ensuite ceux des retraits au même endroit.
        if (!nouveaux.isEmpty()) {
            decouperNouveaux(ch, plan, nouveaux, poseA, duree);
        }
        if (!anciens.isEmpty()) {
            decouperAnciens(plan, anciens, poseA, duree, rng);
        }
        // Chaque bloc restauré attend le retrait du morceau qui occupait sa place.
        for (Plan.Morceau m : plan.anciens) {
            for (int p : m.pos) {
                long cle = BlockPos.asLong(x0f + px(p), y0f + py(p), z0f + pz(p));
                if (res.restaurer.containsKey(cle)) {
                    res.restaurerA.put(cle, m.t1 + 2);
                }
            }
        }
        return res;
    }

    // --------------------------------------------------------------- Grues + tranches (nouveaux)

    private static void decouperNouveaux(Chantier ch, Plan plan, Long2ObjectOpenHashMap<BlockState> nouveaux,
                                         Long2IntOpenHashMap poseA, int duree) {
        // Measures the extent of the placed blocks only, relative to the base, since removals can
        // widen the plan box.
        BlockPos b = plan.base;
        int nx0 = Integer.MAX_VALUE, ny0 = Integer.MAX_VALUE, nz0 = Integer.MAX_VALUE;
        int nx1 = Integer.MIN_VALUE, ny1 = Integer.MIN_VALUE, nz1 = Integer.MIN_VALUE;
        for (long cle : nouveaux.keySet()) {
            int x = BlockPos.getX(cle) - b.getX();
            int y = BlockPos.getY(cle) - b.getY();
            int z = BlockPos.getZ(cle) - b.getZ();
            nx0 = Math.min(nx0, x);
            ny0 = Math.min(ny0, y);
            nz0 = Math.min(nz0, z);
            nx1 = Math.max(nx1, x);
            ny1 = Math.max(ny1, y);
            nz1 = Math.max(nz1, z);
        }
        // The long axis comes from the whole plan box, and a tie picks X; slicing between cranes
        // is along that axis.
        boolean longX = plan.sx >= plan.sz;
        int l0 = longX ? nx0 : nz0;
        int l1 = longX ? nx1 : nz1;
        int L = l1 - l0 + 1;

        // Nombre de grues : celui du chantier, ou estimé sur la longueur du bloc à poser.
        int nbGrues = ch.grues > 0 ? ch.grues : (L <= 28 ? 1 : L <= 45 ? 2 : L <= 62 ? 3 : L <= 85 ? 4 : 5);
        // Never more cranes than columns, so each crane's share of the length covers at least one
        // column.
        nbGrues = Math.max(1, Math.min(nbGrues, L));

        // Tranches de montée d'environ 2,5 blocs de haut, entre 2 et 8 (une seule si très bas).
        int H = ny1 - ny0 + 1;
        // H = 2 gives 1 slice, H = 10 gives round(4.0) = 4, and H = 30 gives round(12.0) = 12,
        // clamped to 8.
        int nbTranches = H <= 2 ? 1 : Mth.clamp(Math.round(H / 2.5f), 2, 8);

        // Regroupement des blocs par (tranche de montée, portion de longueur attribuée à une grue).
        Map<Integer, IntArrayList[]> cellules = new HashMap<>();
        for (Long2ObjectMap.Entry<BlockState> e : nouveaux.long2ObjectEntrySet()) {
            long cle = e.getLongKey();
            int x = BlockPos.getX(cle) - b.getX();
            int y = BlockPos.getY(cle) - b.getY();
            int z = BlockPos.getZ(cle) - b.getZ();
            // Example: H = 10 and 4 slices, a block 5 above ny0 goes to slice 20/10 = 2; the min
            // keeps the top row in the last slice.
            int t = Math.min(nbTranches - 1, ((y - ny0) * nbTranches) / H);
            int l = (longX ? x : z) - l0;
            // Example: L = 50 and 3 cranes, column l = 49 gives 147/50 = 2, the last crane.
            int s = Math.min(nbGrues - 1, (l * nbGrues) / L);
            // The key t*nbGrues+s is unique because s stays below nbGrues; each cell holds packed
            // positions and block ids side by side.
            IntArrayList[] g = cellules.computeIfAbsent(t * nbGrues + s,
                    k -> new IntArrayList[]{new IntArrayList(), new IntArrayList()});
            g[0].add(pack(x, y, z));
            g[1].add(Block.getId(e.getValue()));
        }

        // Placement fills the window from 16% to 84% of the duration, split evenly between slices.
        int a0 = Math.round(duree * 0.16f);
        int a1 = Math.round(duree * 0.84f);
        float creneau = (float) (a1 - a0) / nbTranches;
        // Découpage : un morceau par cellule (tranche, grue).
        List<List<Integer>> parGrue = new ArrayList<>();
        for (int s = 0; s < nbGrues; s++) {
            parGrue.add(new ArrayList<>());
        }

        float hautMorceauMax = 1f;
        // Slices are visited bottom-up, so plan.nouveaux is ordered by slice, and parGrue keeps
        // each crane's indices into that list.
        for (int t = 0; t < nbTranches; t++) {
            for (int s = 0; s < nbGrues; s++) {
                IntArrayList[] g = cellules.get(t * nbGrues + s);
                if (g == null || g[0].isEmpty()) {
                    continue;
                }
                Plan.Morceau m = morceau(g[0].toIntArray(), g[1].toIntArray());
                m.grue = s;
                // For duree 1000 and 4 slices the slot is 170: slice 1 gives t1 = 330, t3 = 500
                // and t2 = round(330 + 146.2) = 476.
                m.t1 = Math.round(a0 + t * creneau);
                m.t3 = Math.round(a0 + (t + 1) * creneau);
                m.t2 = Math.round(m.t1 + 0.86f * (m.t3 - m.t1));
                hautMorceauMax = Math.max(hautMorceauMax, m.maxY - m.minY);
                for (int p : m.pos) { // instant de pose de chaque position
                    // Each position remembers its piece's t2, which decouperAnciens uses as the
                    // latest time to clear that spot.
                    poseA.put(BlockPos.asLong(b.getX() + px(p), b.getY() + py(p), b.getZ() + pz(p)), m.t2);
                }
                parGrue.get(s).add(plan.nouveaux.size());
                plan.nouveaux.add(m);
            }
        }

        // Échelle des grues : assez haute pour lever le plus haut morceau au-dessus du chantier.
        float e = Math.max(0.5f, (plan.hautVol + hautMorceauMax + ELINGUES + 1f) / 24.686f);
        // Chaque grue d'un côté du bâtiment, réparties le long de sa plus grande longueur.
        // Deux passes pour que l'échelle couvre la portée réelle vers les morceaux.
        for (int passe = 0; passe < 2; passe++) {
            float portee = 0f;
            plan.grues.clear();
            for (int s = 0; s < nbGrues; s++) {
                Plan.Grue g = new Plan.Grue();
                // Even-indexed cranes stand on the negative side, odd ones on the far side; a
                // single crane always takes the negative side.
                int cote = nbGrues == 1 || s % 2 == 0 ? -1 : 1;
                float marge = GRUE_DEMI_MAT * e + 2.5f;
                // Crane at the middle of its share: l0 = 0, L = 50, 3 cranes, crane 1 stands at
                // 25.
                float lc = l0 + (s + 0.5f) * L / nbGrues;
                // The short-axis position sits just outside the plan box, at a distance of half a
                // mast plus 2.5 blocks.
                float court = cote < 0 ? -marge : (longX ? plan.sz : plan.sx) + marge;
                g.x = longX ? lc : court;
                g.z = longX ? court : lc;
                g.y = 0; // sol
                g.sortieX = longX ? 0f : cote;
                g.sortieZ = longX ? cote : 0f;
                // Rest angle from atan2(dx, dz), pointing the jib at the plan centre.
                g.angleRepos = (float) Math.atan2(plan.sx / 2f - g.x, plan.sz / 2f - g.z);
                List<Integer> l = parGrue.get(s);
                g.morceaux = l.stream().mapToInt(Integer::intValue).toArray();
                for (int i : g.morceaux) {
                    Plan.Morceau m = plan.nouveaux.get(i);
                    float d = (float) Math.hypot(m.cx - g.x, m.cz - g.z);
                    portee = Math.max(portee, d);
                    // Reach also covers the far half of each piece across the short axis, beyond
                    // the mast clearance.
                    portee = Math.max(portee, GRUE_DEMI_MAT * e + 2f + (longX ? m.demiZ : m.demiX));
                }
                plan.grues.add(g);
            }
            // L'échelle couvre aussi la portée la plus longue, plafonnée à 3.
            e = Math.max(e, portee / GRUE_PORTEE_MAX);
            e = Math.min(e, 3f);
            for (Plan.Grue g : plan.grues) {
                g.echelle = e;
            }
        }
    }

    // --------------------------------------------------------------- Démolition (anciens)

    private static void decouperAnciens(Plan plan, Long2ObjectOpenHashMap<BlockState> anciens,
                                        Long2IntOpenHashMap poseA, int duree, RandomSource rng) {
        BlockPos b = plan.base;
        // Côté des cellules selon le nombre de blocs, entre 2 et 7 ; grille décalée au hasard.
        int c = Mth.clamp(Math.round((float) Math.cbrt(anciens.size() / 45.0)), 2, 7);
        // The random offset moves cell boundaries so that demolitions do not always split at the
        // same planes.
        int ox = rng.nextInt(c), oy = rng.nextInt(c), oz = rng.nextInt(c);

        Map<Long, IntArrayList[]> cellules = new HashMap<>();
        Map<Long, Integer> limite = new HashMap<>(); // instant de pose le plus tôt dans chaque cellule
        for (Long2ObjectMap.Entry<BlockState> e : anciens.long2ObjectEntrySet()) {
            long cle = e.getLongKey();
            int x = BlockPos.getX(cle) - b.getX();
            int y = BlockPos.getY(cle) - b.getY();
            int z = BlockPos.getZ(cle) - b.getZ();
            // Relative coordinates are never negative, so integer division gives plain cell
            // indices, packed into one long key.
            long ck = BlockPos.asLong((x + ox) / c, (y + oy) / c, (z + oz) / c);
            IntArrayList[] g = cellules.computeIfAbsent(ck, k -> new IntArrayList[]{new IntArrayList(), new IntArrayList()});
            g[0].add(pack(x, y, z));
            g[1].add(Block.getId(e.getValue()));
            int pa = poseA.get(cle); // Integer.MAX_VALUE si rien n'est posé à cette position
            if (pa != Integer.MAX_VALUE) {
                // Keeps the earliest placement tick among the cell's positions.
                limite.merge(ck, pa, Math::min);
            }
        }

        // Ordre de retrait : cellules les plus hautes d'abord, avec un peu de hasard.
        List<Map.Entry<Long, IntArrayList[]>> liste = new ArrayList<>(cellules.entrySet());
        List<float[]> tri = new ArrayList<>();
        for (int i = 0; i < liste.size(); i++) {
            // Jitter stays below 0.9, so a cell can only change order against cells of its own
            // layer, never a full layer above or below.
            tri.add(new float[]{BlockPos.getY(liste.get(i).getKey()) + rng.nextFloat() * 0.9f, i});
        }
        // Negated key sorts highest cells first.
        tri.sort(Comparator.comparingDouble(a -> -a[0]));

        float cx0 = plan.sx / 2f, cz0 = plan.sz / 2f;
        // For duree 1000, removals spread from tick 30 to about 500.
        int d0 = Math.max(1, Math.round(duree * 0.03f));
        int d1 = Math.round(duree * 0.50f);
        int n = tri.size();
        for (int j = 0; j < n; j++) {
            Map.Entry<Long, IntArrayList[]> e = liste.get((int) tri.get(j)[1]);
            Plan.Morceau m = morceau(e.getValue()[0].toIntArray(), e.getValue()[1].toIntArray());
            // Example: 10 cells, rank 5 gives 30 + round(5 * 470 / 10) = 265; a placement limit of
            // 200 would pull it to 197.
            int t = d0 + Math.round(j * (d1 - d0) / (float) Math.max(1, n));
            Integer lim = limite.get(e.getKey());
            if (lim != null) {
                t = Math.min(t, lim - 3); // retrait avant la pose au même endroit
            }
            // The cap can push the start to zero or below, so it is raised to at least tick 1.
            m.t1 = Math.max(1, t);
            // Every removal piece lasts exactly 34 ticks between t1 and t2.
            m.t2 = m.t1 + 34;
            // Projection vers l'extérieur depuis le centre du bâtiment, avec une légère déviation.
            float dx = m.cx - cx0, dz = m.cz - cz0;
            float dl = (float) Math.sqrt(dx * dx + dz * dz);
            // A piece almost at the centre has no outward direction, so a random unit direction is
            // drawn instead.
            if (dl < 0.5f) {
                float a = rng.nextFloat() * 6.2831855f;
                dx = Mth.cos(a);
                dz = Mth.sin(a);
                dl = 1f;
            }
            dx /= dl;
            dz /= dl;
            // Rotates the outward direction by up to ±0.4 radians.
            float jit = (rng.nextFloat() - 0.5f) * 0.8f;
            float ddx = dx * Mth.cos(jit) - dz * Mth.sin(jit);
            float ddz = dx * Mth.sin(jit) + dz * Mth.cos(jit);
            // Horizontal throw of 9 to 17 blocks; vertical speed from 4 to 10.
            float dist = 9f + rng.nextFloat() * 8f;
            m.vx = ddx * dist;
            m.vz = ddz * dist;
            m.vy = 4f + rng.nextFloat() * 6f;
            // A random spin axis from components in [-0.5, 0.5), normalised; a near-zero vector
            // falls back to the X axis.
            float axx = rng.nextFloat() - 0.5f, axy = rng.nextFloat() - 0.5f, axz = rng.nextFloat() - 0.5f;
            float al = (float) Math.sqrt(axx * axx + axy * axy + axz * axz);
            if (al < 0.001f) {
                axx = 1f;
                al = 1f;
            }
            m.ax = axx / al;
            m.ay = axy / al;
            m.az = axz / al;
            // Spin of 0.6π to 1.6π radians, in a random direction.
            m.angle = (0.6f + rng.nextFloat()) * 3.1415927f * (rng.nextBoolean() ? 1 : -1);
            plan.anciens.add(m);
        }
    }

    /** Construit un morceau : centre, demi-tailles et hauteurs, en coordonnées relatives à la base. */
    private static Plan.Morceau morceau(int[] pos, int[] etats) {
        Plan.Morceau m = new Plan.Morceau();
        m.pos = pos;
        m.etats = etats;
        int x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, z0 = Integer.MAX_VALUE;
        int x1 = Integer.MIN_VALUE, y1 = Integer.MIN_VALUE, z1 = Integer.MIN_VALUE;
        for (int p : pos) {
            x0 = Math.min(x0, px(p));
            y0 = Math.min(y0, py(p));
            z0 = Math.min(z0, pz(p));
            x1 = Math.max(x1, px(p));
            y1 = Math.max(y1, py(p));
            z1 = Math.max(z1, pz(p));
        }
        m.cx = (x0 + x1 + 1) / 2f;
        m.cz = (z0 + z1 + 1) / 2f;
        m.minY = y0;
        m.maxY = y1 + 1;
        m.demiX = (x1 - x0 + 1) / 2f;
        m.demiZ = (z1 - z0 + 1) / 2f;
        return m;
    }

    /**
     * Each coordinate keeps 10 bits, so values must lie in 0..1023; for example (3, 2, 1) packs to
     * 3 + 2048 + 1048576 = 1050627.
     */
    public static int pack(int x, int y, int z) {
        return (x & 1023) | ((y & 1023) << 10) | ((z & 1023) << 20);
    }

    public static int px(int p) {
        return p & 1023;
    }

    /**
     * Bits 10 to 19; the mask also drops any bits above them.
     */
    public static int py(int p) {
        return (p >> 10) & 1023;
    }

    public static int pz(int p) {
        return (p >> 20) & 1023;
    }

}
