/*
 * Replays a precomputed build plan on a server level, tick by tick. Old pieces are removed when
 * their t1 is reached, new pieces are placed when their t2 is reached, and terrain blocks come
 * back when their restore tick is reached. The constructor sorts three index arrays by those
 * times, so each tick only moves three cursors forward from where the last tick stopped. Once the
 * elapsed time reaches the plan duration, terminer applies whatever remains and finaliser commits
 * the site's new level, its terrain memory, its block entity contents and its entities.
 * terminerSansTitre does the same at once, without titles or sounds.
 */
package fr.zenvozo.amelioration.travaux;

import fr.zenvozo.amelioration.Txt;
import fr.zenvozo.amelioration.chantier.Chantier;
import fr.zenvozo.amelioration.chantier.Chantiers;
import fr.zenvozo.amelioration.chantier.TerrainData;
import fr.zenvozo.amelioration.schem.Schematique;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Clearable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Déroulé d'un chantier : à chaque tick, retire les anciens morceaux, pose les nouveaux et
 * restaure le terrain dont le moment est venu.
 */
public final class Travaux {
    /** Flags de pose : notification des clients, formes connues. */
    static final int POSE = 18;
    /** Flags de retrait : comme la pose, sans drop. */
    static final int RETRAIT = 50;

    final ServerLevel level;
    final Chantier chantier;
    final Plan plan;
    /** Niveau de destination, négatif pour un démontage. */
    final int cible;
    final CalculPlan.Resultat res;
    /** Schéma entrant ; sert à poser les entités. */
    @Nullable
    final Schematique nouveau;
    /** Sérialisation du plan. */
    final byte[] donnees;

    /**
     * Indices into plan.anciens, sorted by t1. They are boxed Integers because Arrays.sort with a
     * Comparator needs objects, and that sort is stable, so pieces with the same t1 keep their
     * plan order.
     */
    private final Integer[] ordreDeparts;
    private final Integer[] ordrePoses;
    /**
     * restauPos and restauT are parallel arrays: the packed world position and the restore tick of
     * each terrain block, sorted by tick.
     */
    private final long[] restauPos;
    private final int[] restauT;
    /**
     * Cursors only move forward. Every entry before a cursor has already been applied, so each
     * piece or terrain block is handled at most once.
     */
    private int iDepart;
    private int iPose;
    private int iRestau;
    private boolean sonGrues;
    private boolean sonBouffee;
    boolean fini;

    Travaux(ServerLevel level, Chantier chantier, Plan plan, int cible, CalculPlan.Resultat res,
            @Nullable Schematique nouveau) {
        this.level = level;
        this.chantier = chantier;
        this.plan = plan;
        this.cible = cible;
        this.res = res;
        this.nouveau = nouveau;
        this.donnees = plan.encoder();
        this.ordreDeparts = new Integer[plan.anciens.size()];
        for (int i = 0; i < ordreDeparts.length; i++) ordreDeparts[i] = i;
        Arrays.sort(ordreDeparts, Comparator.comparingInt(idx -> plan.anciens.get(idx).t1));
        this.ordrePoses = new Integer[plan.nouveaux.size()];
        for (int i = 0; i < ordrePoses.length; i++) ordrePoses[i] = i;
        Arrays.sort(ordrePoses, Comparator.comparingInt(idx -> plan.nouveaux.get(idx).t2));
        // The keys are boxed to Long so they can be sorted by their tick in res.restaurerA.
        long[] cles = res.restaurer.keySet().toLongArray();
        Long[] tri = new Long[cles.length];
        for (int i = 0; i < cles.length; i++) tri[i] = cles[i];
        Arrays.sort(tri, Comparator.comparingInt(cle -> res.restaurerA.get((long) cle)));
        this.restauPos = new long[tri.length];
        this.restauT = new int[tri.length];
        for (int i = 0; i < tri.length; i++) {
            restauPos[i] = tri[i];
            restauT[i] = res.restaurerA.get(restauPos[i]);
        }
    }

    /** Centre du chantier en coordonnées monde. */
    public Vec3 centre() {
        // Example: with base x = 10 and sx = 8, the centre x is 10 + 4.0 = 14.0.
        return new Vec3(plan.base.getX() + plan.sx / 2.0, plan.base.getY() + plan.sy / 2.0,
                plan.base.getZ() + plan.sz / 2.0);
    }

    /** Ticks écoulés depuis le départ des travaux (négatif avant le départ). */
    long ecoule() {
        // Counted from plan.t0. At game time t0 + 20 this returns 20.
        return level.getGameTime() - plan.t0;
    }

    /** Un tick de chantier. */
    void tick() {
        if (fini) return;
        long t = ecoule();
        if (t < 0) return; // pas encore commencé

        boolean sonDepart = false;
        // Removing several pieces can finish in one tick. sonDepart lets only the first of them
        // play a break sound, while every placed piece plays its own sounds.
        while (iDepart < ordreDeparts.length) {
            Plan.Morceau m = plan.anciens.get(ordreDeparts[iDepart]);
            // The array is sorted by t1, so the first piece not yet due ends the loop.
            if (m.t1 > t) break;
            retirer(m, !sonDepart);
            sonDepart = true;
            iDepart++;
        }
        while (iPose < ordrePoses.length) {
            Plan.Morceau m = plan.nouveaux.get(ordrePoses[iPose]);
            if (m.t2 > t) break;
            poser(m, true);
            iPose++;
        }
        while (iRestau < restauPos.length && restauT[iRestau] <= t) {
            restaurer(level, res, restauPos[iRestau++]);
        }

        // The crane sounds play once, on the first tick with t >= 0.
        if (!sonGrues && !plan.grues.isEmpty()) {
            sonGrues = true;
            for (Plan.Grue g : plan.grues) {
                level.playSound(null, plan.base.getX() + g.x, plan.base.getY() + g.y,
                        plan.base.getZ() + g.z, SoundEvents.PISTON_EXTEND, SoundSource.BLOCKS, 2.0F, 0.5F);
            }
        }
        // Plays once, on the first tick that reaches plan.bouffee.
        if (!sonBouffee && t >= plan.bouffee) {
            sonBouffee = true;
            Vec3 c = centre();
            level.playSound(null, c.x, c.y, c.z, SoundEvents.FIREWORK_ROCKET_TWINKLE, SoundSource.BLOCKS, 3.0F, 1.0F);
            level.playSound(null, c.x, c.y, c.z, SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, SoundSource.BLOCKS, 3.0F, 1.0F);
        }
        // Une fois par seconde, rappel aux joueurs proches.
        if (t % 20 == 0) messageChantier();

        // terminer sets fini through terminerSansTitre, so later calls return at once.
        if (t >= plan.duree) terminer();
    }

    /** Affiche l'état du chantier au-dessus de la hotbar des joueurs proches. */
    private void messageChantier() {
        net.minecraft.network.chat.Component msg = Txt.t(chantier.plateforme != null
                ? "msg.chantier_plateforme" : "msg.chantier_en_cours").withStyle(ChatFormatting.YELLOW);
        Vec3 c = centre();
        for (ServerPlayer p : level.players()) {
            // 25600 is 160 squared, so only players within 160 blocks of the centre get the
            // message. The true argument shows it above the hotbar instead of in chat.
            if (p.distanceToSqr(c) < 25600.0) p.displayClientMessage(msg, true);
        }
    }

    /** Retire un morceau ancien. Les block entities sont purgées avant la destruction. */
    private void retirer(Plan.Morceau m, boolean son) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockState premier = null;
        // Each int in m.pos packs a position relative to plan.base, which CalculPlan.px, py and pz
        // unpack.
        for (int p : m.pos) {
            pos.set(plan.base.getX() + CalculPlan.px(p), plan.base.getY() + CalculPlan.py(p),
                    plan.base.getZ() + CalculPlan.pz(p));
            BlockState ws = level.getBlockState(pos);
            // Air is skipped, so premier becomes the first non-air state, and that state gives the
            // break sound.
            if (ws.isAir()) continue;
            if (premier == null) premier = ws;
            BlockEntity be = level.getBlockEntity(pos);
            if (be != null) Clearable.tryClear(be); // vide les conteneurs sans drop
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), RETRAIT);
        }
        if (son && premier != null) {
            // The sound comes from the piece's column (cx, cz) at its lowest level, minY.
            level.playSound(null, plan.base.getX() + m.cx, plan.base.getY() + m.minY, plan.base.getZ() + m.cz,
                    premier.getSoundType().getBreakSound(), SoundSource.BLOCKS, 1.2F, 0.8F);
        }
    }

    /** Pose un morceau du nouveau bâtiment. */
    private void poser(Plan.Morceau m, boolean son) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockState premier = null;
        for (int i = 0; i < m.pos.length; i++) {
            int p = m.pos[i];
            pos.set(plan.base.getX() + CalculPlan.px(p), plan.base.getY() + CalculPlan.py(p),
                    plan.base.getZ() + CalculPlan.pz(p));
            // m.etats runs parallel to m.pos and holds one block state id per position.
            BlockState st = Block.stateById(m.etats[i]);
            if (premier == null) premier = st;
            BlockEntity ancien = level.getBlockEntity(pos);
            // Any old block entity is cleared first, so replacing its block does not drop its
            // contents.
            if (ancien != null) Clearable.tryClear(ancien);
            level.setBlock(pos, st, POSE);
            // res.be is keyed by the absolute world position, not the packed relative one.
            CompoundTag t = res.be.get(pos.asLong());
            if (t != null) chargerBe(pos, t);
        }
        if (son && premier != null) {
            double x = plan.base.getX() + m.cx;
            double y = plan.base.getY() + m.minY;
            double z = plan.base.getZ() + m.cz;
            level.playSound(null, x, y, z, premier.getSoundType().getPlaceSound(), SoundSource.BLOCKS, 1.8F, 0.8F);
            level.playSound(null, x, y, z, SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 0.25F, 1.7F);
        }
    }

    /**
     * Loads saved block entity data into the block entity that setBlock just created. If no block
     * entity exists there, nothing happens.
     */
    private void chargerBe(BlockPos pos, CompoundTag t) {
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) return;
        // The copy keeps the stored tag in res.be unchanged. The x, y and z keys are overwritten
        // so the loaded data names the position where the block actually sits.
        CompoundTag c = t.copy();
        c.putInt("x", pos.getX());
        c.putInt("y", pos.getY());
        c.putInt("z", pos.getZ());
        // A tag that fails to load is ignored, and the block entity keeps its freshly placed
        // state.
        try {
            be.loadWithComponents(c, level.registryAccess());
            be.setChanged();
        } catch (Exception ignored) {
        }
    }

    /** Force immédiate : applique tout d'un coup, sans titre. */
    void terminerSansTitre() {
        // fini is set first so neither tick nor terminer runs the plan again. Removals come before
        // placements, as in tick, so a new block at a position an old piece also covers is not
        // turned back into air.
        fini = true;
        while (iDepart < ordreDeparts.length) retirer(plan.anciens.get(ordreDeparts[iDepart++]), false);
        while (iPose < ordrePoses.length) poser(plan.nouveaux.get(ordrePoses[iPose++]), false);
        while (iRestau < restauPos.length) restaurer(level, res, restauPos[iRestau++]);
        finaliser(level, chantier, cible, res, nouveau);
    }

    /** Reconstitue un bloc de terrain et le note comme restauré. */
    static void restaurer(ServerLevel level, CalculPlan.Resultat res, long k) {
        // remove makes each terrain block restore at most once. A key that was already consumed
        // returns null, which is what happens in finaliser after terminerSansTitre has emptied the
        // queue.
        BlockState st = res.restaurer.remove(k);
        if (st == null) return;
        BlockPos pos = BlockPos.of(k);
        level.setBlock(pos, st, POSE);
        res.restaures.add(k);
    }

    /** Fin naturelle : applique le reste et affiche le titre aux joueurs proches. */
    void terminer() {
        if (fini) return;
        terminerSansTitre();
        // If the site has no current level, the generic "titre.vide" text is shown instead of a
        // name.
        Component nom = chantier.niveauActuel() == null ? Txt.t("titre.vide")
                : Component.literal(chantier.niveauActuel().nom.toUpperCase(Locale.ROOT));
        Vec3 c = centre();
        for (ServerPlayer p : level.players()) {
            if (p.distanceToSqr(c) > 25600.0) continue;
            // Titles fade in over 8 ticks, stay for 50 and fade out over 18.
            p.connection.send(new ClientboundSetTitlesAnimationPacket(8, 50, 18));
            p.connection.send(new ClientboundSetTitleTextPacket(nom.copy().withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)));
            // A target of zero or more shows the level reached; a negative target shows the
            // dismantled text.
            p.connection.send(new ClientboundSetSubtitleTextPacket((cible >= 0
                    ? Txt.t("titre.niveau_atteint", cible) : Txt.t("titre.demonte"))
                    .withStyle(ChatFormatting.YELLOW)));
            level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.UI_TOAST_CHALLENGE_COMPLETE,
                    SoundSource.PLAYERS, 0.9F, 1.0F);
        }
    }

    /** Commutation finale du chantier. */
    static void finaliser(ServerLevel level, Chantier ch, int cible, CalculPlan.Resultat res,
            @Nullable Schematique nouveau) {
        // Les blocs de terrain restants sont reconstitués, puis oubliés.
        for (long k : res.restaurer.keySet().toLongArray()) restaurer(level, res, k);
        TerrainData terrain = TerrainData.get(level, ch.nom);
        if (cible < 0) {
            // Dismantling forgets all of the saved terrain. A normal build forgets only the
            // positions restored during this job and keeps the rest.
            terrain.toutOublier();
        } else {
            for (long k : res.restaures) terrain.oublier(k);
        }
        // Les block entities inchangées retrouvent leur contenu.
        for (Long2ObjectMap.Entry<CompoundTag> e : res.beInchanges.long2ObjectEntrySet()) {
            BlockPos pos = BlockPos.of(e.getLongKey());
            BlockEntity be = level.getBlockEntity(pos);
            if (be == null) continue;
            CompoundTag c = e.getValue().copy();
            c.putInt("x", pos.getX());
            c.putInt("y", pos.getY());
            c.putInt("z", pos.getZ());
            try {
                be.loadWithComponents(c, level.registryAccess());
                be.setChanged();
            } catch (Exception ignored) {
            }
        }
        // Entities are placed only when there is an incoming schematic, which a dismantle may
        // lack.
        if (nouveau != null) poserEntites(level, ch, nouveau);
        // Commits the new level. travauxDebut = -1 and the cleared deposes list leave the site
        // with no job in progress.
        ch.niveau = cible;
        ch.travauxDebut = -1;
        ch.deposes.clear();
        Chantiers.modifie(level.getServer(), ch, false);
    }

    /** Retire les entités vivantes d'un chantier. */
    static void retirerEntites(ServerLevel level, Chantier ch) {
        // Only loaded entities are found and discarded, yet the whole UUID list is cleared, so an
        // unloaded entity is no longer tracked.
        for (UUID u : ch.entites) {
            Entity e = level.getEntity(u);
            if (e != null) e.discard();
        }
        ch.entites.clear();
    }

    /** Pose les entités du nouveau schéma, placées et tournées dans le monde. */
    private static void poserEntites(ServerLevel level, Chantier ch, Schematique s) {
        for (Schematique.Entite entite : s.entites) {
            // Each entity's tag is copied so the schematic keeps its own data unchanged.
            CompoundTag t = entite.tag().copy();
            t.remove("UUID"); // évite les collisions avec une entité préexistante
            // The point is taken relative to the schematic around ch.centre, rotated by the site's
            // rotation, then offset from ch.origine.
            double[] rel = Placement.relatifPoint(ch.centre, s, entite.x(), entite.y(), entite.z());
            double[] r = Placement.tournerPoint(rel[0], rel[1], rel[2], ch.rotation);
            double wx = ch.origine.getX() + r[0];
            double wy = ch.origine.getY() + r[1];
            double wz = ch.origine.getZ() + r[2];
            ListTag np = new ListTag();
            np.add(DoubleTag.valueOf(wx));
            np.add(DoubleTag.valueOf(wy));
            np.add(DoubleTag.valueOf(wz));
            t.put("Pos", np);
            // Math.floor keeps the block coordinate right for negative positions. For example,
            // -0.5 floors to -1, while an int cast would give 0.
            t.putInt("TileX", (int) Math.floor(wx));
            t.putInt("TileY", (int) Math.floor(wy));
            t.putInt("TileZ", (int) Math.floor(wz));
            t.putIntArray("block_pos", new int[]{(int) Math.floor(wx), (int) Math.floor(wy), (int) Math.floor(wz)});
            // EntityType.loadEntityRecursive applies this callback to the root entity and its
            // passengers, turning their yaw by the site's rotation and moving them to the computed
            // world point.
            Entity e = EntityType.loadEntityRecursive(t, level, ent -> {
                float lacet = ent.rotate(ch.rotation);
                ent.moveTo(wx, wy, wz, lacet, ent.getXRot());
                return ent;
            });
            // The UUID is recorded only if the entity joined the level, so retirerEntites can
            // later discard exactly these entities.
            if (e != null && level.tryAddFreshEntityWithPassengers(e)) {
                ch.entites.add(e.getUUID());
            }
        }
    }
}
