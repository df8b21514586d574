package fr.zenvozo.amelioration.travaux;

import fr.zenvozo.amelioration.Amelioration;
import fr.zenvozo.amelioration.ModParticles;
import fr.zenvozo.amelioration.Txt;
import fr.zenvozo.amelioration.chantier.Chantier;
import fr.zenvozo.amelioration.chantier.Chantiers;
import fr.zenvozo.amelioration.chantier.Niveau;
import fr.zenvozo.amelioration.chantier.TerrainData;
import fr.zenvozo.amelioration.net.Net;
import fr.zenvozo.amelioration.schem.Schematique;
import fr.zenvozo.amelioration.schem.Schems;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Tient la liste des chantiers ACTUELLEMENT EN TRAVAUX, et orchestre leur déroulé.
 */
public final class GestionTravaux {

    /**
     * One entry per site name, so a site can have at most one works running. Insertion order is
     * kept, so tick() advances works in the order they were started.
     */
    private static final Map<String, Travaux> EN_COURS = new LinkedHashMap<>();
    /**
     * demarrer() takes a new id on every call that reaches the calculation, even when that
     * calculation then fails. poserDirect() always passes 0 and never takes one.
     */
    private static int prochainId = 1;

    private GestionTravaux() { }

    public static boolean enCours(String chantier) {
        return EN_COURS.containsKey(chantier);
    }

    /**
     * Démarre l'amélioration — ou la démolition si {@code cible} vaut -1.
     *
     * @param machine   le bloc qui a déclenché le chantier (pour la téléportation des
     *                  joueurs qui sont à côté)
     * @param payer     vrai si les matériaux déposés ont été PRIS — il faut alors vider
     *                  le stock
     * @return un message d'erreur, ou {@code null} si le chantier est lancé
     */
    @Nullable
    public static Component demarrer(MinecraftServer server, Chantier ch, int cible,
                                     @Nullable ServerPlayer initiateur, @Nullable BlockPos machine,
                                     boolean payer) {
        if (EN_COURS.containsKey(ch.nom)) return Txt.t("msg.travaux_deja", ch.nom);
        // -1 means demolition, so the valid range is -1 to size - 1. With no levels at all, the
        // message shows a maximum of -1.
        if (cible < -1 || cible >= ch.niveaux.size()) {
            return Txt.t("msg.niveau_inexistant_max", ch.niveaux.size() - 1);
        }

        ServerLevel level = server.getLevel(ch.dimension);
        if (level == null) return Txt.t("msg.dimension_introuvable");

        // Les schématiques : le NOUVEAU niveau si c'est une amélioration, et AUSSI
        // l'ancien, car c'est lui qu'on regarde partir. À la démolition, seul l'ancien.
        Schematique nouveau = null;
        Schematique ancien = null;
        List<Component> avertissements = new ArrayList<>();
        if (cible >= 0) {
            Niveau n = ch.niveaux.get(cible);
            try {
                nouveau = Schems.charger(n.schem);
            } catch (IOException e) {
                return Txt.t("msg.erreur_niveau_nom", cible, n.nom, Txt.erreur(e));
            }
            if (!nouveau.manquants.isEmpty()) {
                avertissements.add(Txt.t("msg.blocs_inconnus_mod", String.join(", ", nouveau.manquants))
                        .withStyle(ChatFormatting.GOLD));
            }
        }
        Niveau actuel = ch.niveauActuel();
        if (actuel != null) {
            try {
                ancien = Schems.charger(actuel.schem);
            } catch (IOException e) {
                // L'ancien ne se lit plus : on continue quand même, avec un avertissement.
                avertissements.add(Txt.t("msg.ancien_illisible", Txt.erreur(e)).withStyle(ChatFormatting.GOLD));
            }
        }

        // ch.duree is in seconds; at 20 ticks per second, 30 s gives 600 ticks.
        int duree = ch.duree * 20;
        // Petit délai : laisse aux clients le temps de recevoir le plan.
        long t0 = level.getGameTime() + 3;

        // Si le calcul du plan plante, on abandonne avec un message d'erreur.
        CalculPlan.Resultat res;
        // Nothing has been changed yet at this point. A failure leaves the stock, the entities and
        // the site as they were, and sends no warnings.
        try {
            res = CalculPlan.calculer(level, ch, ancien, nouveau, TerrainData.get(level, ch.nom),
                    duree, t0, prochainId++, level.getRandom());
        } catch (Exception e) {
            Amelioration.LOGGER.error("Calcul du plan impossible", e);
            return Txt.t("msg.calcul_impossible", Txt.erreur(e));
        }

        // Warnings go out only once the plan is computed, and only to the initiator.
        if (initiateur != null) {
            for (Component a : avertissements) initiateur.sendSystemMessage(a);
        }

        // Matériaux pris : on vide le stock.
        if (payer) ch.deposes.clear();

        // Entities are removed before blocks are placed or the animation is built, in both
        // branches below.
        Travaux.retirerEntites(level, ch);

        // In this branch the works are never registered and the travaux* fields are left
        // untouched, so enCours() stays false.
        if (res.plan == null) {
            // Pas de plan d'animation : on finalise tout de suite.
            Travaux.finaliser(level, ch, cible, res, nouveau);
            return null;
        }
        Travaux tr = new Travaux(level, ch, res.plan, cible, res, nouveau);

        // The map entry is added before players are moved and the plan is sent, so enCours() is
        // already true from here on.
        ch.travauxDebut = t0;
        ch.travauxDuree = duree;
        ch.travauxCible = cible;
        EN_COURS.put(ch.nom, tr);

        teleporter(level, ch, tr, initiateur, machine);

        // Tous les joueurs du niveau reçoivent le plan.
        for (ServerPlayer p : level.players()) Net.envoyerPlan(p, tr.plan.id, tr.donnees);

        // Un signal sonore au centre des travaux, et une gerbe d'étoiles au bloc qui a
        // LANCÉ le chantier.
        Vec3 c = tr.centre();
        // A null player excludes nobody, so everyone in range hears it.
        level.playSound(null, c.x, c.y, c.z, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 3.0f, 1.2f);
        if (machine != null) {
            level.playSound(null, machine, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.7f, 1.4f);
            // 24 particles spread 0.7 × 0.8 × 0.7 around a point 1.6 above the block's centre, at
            // speed 0.05.
            level.sendParticles(ModParticles.ETOILE.get(),
                    machine.getX() + 0.5, machine.getY() + 1.6, machine.getZ() + 0.5, 24, 0.7, 0.8, 0.7, 0.05);
        }

        Chantiers.modifie(server, ch, false);
        return null;
    }

    /**
     * Pose directement le niveau demandé, sans animation ni attente.
     */
    @Nullable
    public static Component poserDirect(MinecraftServer server, Chantier ch, int cible,
                                        @Nullable ServerPlayer source) {
        if (EN_COURS.containsKey(ch.nom)) return Txt.t("msg.travaux_en_cours_cmd", ch.nom);
        if (cible < -1 || cible >= ch.niveaux.size()) return Txt.t("msg.niveau_inexistant");

        ServerLevel level = server.getLevel(ch.dimension);
        if (level == null) return Txt.t("msg.dimension_introuvable");

        Schematique nouveau = null;
        Schematique ancien = null;
        if (cible >= 0) {
            try {
                nouveau = Schems.charger(ch.niveaux.get(cible).schem);
            } catch (IOException e) {
                return Txt.t("msg.erreur_niveau", cible, Txt.erreur(e));
            }
            if (source != null && !nouveau.manquants.isEmpty()) {
                source.sendSystemMessage(Txt.t("msg.blocs_inconnus",
                        String.join(", ", nouveau.manquants)).withStyle(ChatFormatting.GOLD));
            }
        }
        if (ch.niveauActuel() != null) {
            try {
                ancien = Schems.charger(ch.niveauActuel().schem);
            } catch (IOException ignore) { /* un ancien illisible n'empêche pas de poser */ }
        }

        // Plan calculé sur une durée minimale, puis terminé aussitôt.
        CalculPlan.Resultat res = CalculPlan.calculer(level, ch, ancien, nouveau,
                TerrainData.get(level, ch.nom), 20, level.getGameTime(), 0, level.getRandom());
        // Unlike in demarrer(), an exception from the calculation is not caught here and reaches
        // the caller. Nothing has been changed by then.
        Travaux.retirerEntites(level, ch);
        if (res.plan != null) {
            // These works are finished at once and never added to the running map, so tick() never
            // sees them.
            new Travaux(level, ch, res.plan, cible, res, nouveau).terminerSansTitre();
        } else {
            // Sans plan, on finalise directement.
            Travaux.finaliser(level, ch, cible, res, nouveau);
        }
        return null;
    }

    /**
     * Déplace le chantier : démolit le décor sur l'ancienne position, change son
     * origine et son orientation, puis pose le niveau 0 à la nouvelle position.
     *
     * @return un message d'erreur, ou {@code null} si le déplacement est fait
     */
    @Nullable
    public static Component deplacer(MinecraftServer server, Chantier ch, ServerLevel level,
                                     BlockPos origine, Rotation rot,
                                     @Nullable ServerPlayer source) {
        if (EN_COURS.containsKey(ch.nom)) return Txt.t("msg.attends_fin");
        if (ch.niveaux.isEmpty()) return Txt.t("msg.aucun_niveau");

        // D'abord démolir sur l'ancienne position.
        if (ch.niveau >= 0) {
            // Demolition must run while dimension, origin and rotation still describe the old
            // position, since placement is computed from them. If it fails, the site is left
            // unmoved.
            Component err = poserDirect(server, ch, -1, source);
            if (err != null) return err;
        }

        ch.dimension = level.dimension();
        // immutable() keeps a later change to a mutable caller position from moving the site.
        ch.origine = origine.immutable();
        ch.rotation = rot;
        // Materials deposited for the old position are dropped with the move.
        ch.deposes.clear();

        // Puis on bâtit le niveau 0 SUR LA NOUVELLE POSITION.
        Component err = poserDirect(server, ch, 0, source);
        // Saved even when building level 0 failed, because the site has already been moved. The
        // error is still returned.
        Chantiers.modifie(server, ch, false);
        return err;
    }

    /** Avance tous les chantiers d'un tick ; retire ceux qui sont finis. */
    public static void tick(MinecraftServer server) {
        if (EN_COURS.isEmpty()) return;
        // This loops over a copy because finished works are removed from the map inside the loop.
        for (Travaux t : new ArrayList<>(EN_COURS.values())) {
            try {
                t.tick();
            } catch (Exception e) {
                // Un bogue dans l'animation ne doit JAMAIS faire tomber le serveur.
                Amelioration.LOGGER.error("Erreur pendant les travaux de {}", t.chantier.nom, e);
                // A failing works is dropped at once. travauxDebut = -1 marks the site as no
                // longer under works.
                t.fini = true;
                t.chantier.travauxDebut = -1;
            }
            if (t.fini) EN_COURS.remove(t.chantier.nom);
        }
    }

    /** Termine tout de suite les travaux d'un chantier. */
    public static boolean terminer(String chantier) {
        // Returns false when no works run under this name.
        Travaux t = EN_COURS.remove(chantier);
        if (t == null) return false;
        t.terminer();
        // Clients are told to stop the animation after the server has finished the blocks.
        Net.arreterAnimation(t.level, t.plan.id);
        return true;
    }

    public static void toutTerminer() {
        // Copy of the keys, since terminer() removes each entry.
        for (String n : new ArrayList<>(EN_COURS.keySet())) terminer(n);
    }

    /** Renvoie à un joueur les plans des travaux en cours dans son niveau. */
    public static void rattraper(ServerPlayer p) {
        for (Travaux t : EN_COURS.values()) {
            // Only works in the player's own level; each plan is sent again in full.
            if (t.level == p.level()) Net.envoyerPlan(p, t.plan.id, t.donnees);
        }
    }

    /**
     * Envoie à la plateforme d'observation les joueurs proches des travaux (ou qui
     * les ont lancés). Sinon, écarte vers le bord le plus proche ceux qui sont dans
     * la zone.
     */
    private static void teleporter(ServerLevel level, Chantier ch, Travaux tr,
                                   @Nullable ServerPlayer initiateur, @Nullable BlockPos machine) {
        Plan pl = tr.plan;
        AABB zone = new AABB(pl.base.getX(), pl.base.getY(), pl.base.getZ(),
                pl.base.getX() + pl.sx, pl.base.getY() + pl.sy, pl.base.getZ() + pl.sz);
        // 24 blocks horizontally and 12 vertically on each side of the works area.
        AABB proche = zone.inflate(24, 12, 24);   // « assez près pour se faire refouler »
        AABB dedans = zone.inflate(1.5, 1, 1.5);  // « là où il y a vraiment danger »

        for (ServerPlayer p : level.players()) {
            if (p.isSpectator()) continue;
            // closerThan is strict: strictly less than 12 blocks from the machine.
            boolean concerne = proche.contains(p.position()) || p == initiateur
                    || (machine != null && p.blockPosition().closerThan(machine, 12));
            // Without a platform, players who are only near are left alone. Only those in the
            // danger box are pushed out.
            if (ch.plateforme != null && concerne) {
                p.teleportTo(level, ch.plateforme.x, ch.plateforme.y, ch.plateforme.z,
                        ch.plateformeYaw, ch.plateformePitch);
            } else if (dedans.contains(p.position())) {
                // On le pousse vers le bord le plus proche, et on le pose sur le sol à
                // l'arrivée.
                double x = p.getX(), z = p.getZ();
                // Distance to each side; ties go to -X, then +X, then -Z. A player in the margin
                // outside the zone gets a negative distance, so they leave by the side they were
                // already on. Example: zone X 0–10, Z 0–20, player at X 2, Z 15 gives 2, 8, 15, 5,
                // so X becomes -3.
                double gx = x - zone.minX, dx = zone.maxX - x;
                double gz = z - zone.minZ, dz = zone.maxZ - z;
                double m = Math.min(Math.min(gx, dx), Math.min(gz, dz));
                if (m == gx) x = zone.minX - 3;
                else if (m == dx) x = zone.maxX + 3;
                else if (m == gz) z = zone.minZ - 3;
                else z = zone.maxZ + 3;
                // Top of the column, ignoring leaves, so the player lands on the surface rather
                // than in a canopy. floor() keeps negative coordinates in the right column.
                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        (int) Math.floor(x), (int) Math.floor(z));
                p.teleportTo(level, x, y, z, p.getYRot(), p.getXRot());
            }
        }
    }
}
