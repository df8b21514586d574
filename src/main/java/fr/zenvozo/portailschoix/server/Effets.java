/*
 * Runs the server side of portal choices. appliquer ends any running effect for the same choice or
 * one sharing a group bit, shows a title, starts the new effect through demarrer and, if it has a
 * positive duration, records it in ACTIFS. tick, called with the server, calls vivre each tick for
 * every live effect and arreter for expired ones. Every 20 ticks it discards timed entities listed
 * in TEMPS, and every 5 ticks it puts back trail blocks recorded in DataPortails. The K_* keys in
 * players' persistent data mark states that nettoyerConnexion undoes at login. K_NOFALL holds a
 * game time before which fall damage is waived. All timestamps come from the overworld clock
 * through maintenant.
 */
package fr.zenvozo.portailschoix.server;

import fr.zenvozo.portailschoix.Choix;
import fr.zenvozo.portailschoix.Config;
import fr.zenvozo.portailschoix.PortailsChoix;
import fr.zenvozo.portailschoix.block.CadreBlock;
import fr.zenvozo.portailschoix.block.VoileBlock;
import fr.zenvozo.portailschoix.entity.CloneEntity;
import fr.zenvozo.portailschoix.entity.Meteorite;
import fr.zenvozo.portailschoix.entity.MontureVolante;
import fr.zenvozo.portailschoix.entity.Nuage;
import fr.zenvozo.portailschoix.entity.PouletGeant;
import fr.zenvozo.portailschoix.entity.Tapis;
import fr.zenvozo.portailschoix.entity.VacheVolante;
import fr.zenvozo.portailschoix.net.Net;
import fr.zenvozo.portailschoix.net.S2CEtat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.EventHooks;

import org.joml.Vector3f;
import org.slf4j.LoggerFactory;

/**
 * Les effets appliqués par les portails. Tout part du serveur : les attributs
 * (vitesse, gravité, échelle), les états fantôme/ballon/morph, les entités
 * temporaires (vaches volantes, nuages, tapis, poulets géants, clones…).
 */
public final class Effets {

    /** Un effet en cours. Tout ce qui est à arrêter à la fin y figure. */
    static final class Actif {
        /**
         * The choice that started this effect; actif and appliquer compare it by identity.
         */
        final Choix c;
        /**
         * Start time from the overworld clock; vivre derives the effect's age from it.
         */
        final long debut;
        /**
         * End time. It is mutable so vivre can end an effect early by setting it to now, and tick
         * then removes it on the next pass because now >= fin.
         */
        long fin;
        /** Phases internes (ballon : monter jusqu'à la fin ou accroupi, puis descendre). */
        int phase;
        /** Entités à supprimer/retirer à la fin. */
        final List<UUID> ents = new ArrayList<>();
        /** Mode de jeu d'avant (fantôme). */
        GameType mode;

        /**
         * Both times are overworld game ticks. fin is debut plus dureeTicks, so a zero-length
         * choice has fin == debut.
         */
        Actif(Choix c, long debut, long fin) {
            this.c = c;
            this.debut = debut;
            this.fin = fin;
        }
    }

    /**
     * Running effects per player UUID. tick drops a player's whole list, without calling arreter,
     * once that player is no longer online. Lists that become empty are removed too, so a key with
     * an empty list only exists briefly.
     */
    private static final Map<UUID, List<Actif>> ACTIFS = new HashMap<>();
    /** Entités qui doivent disparaître à une certaine heure de jeu, dans une dimension. */
    private record Temp(String dim, UUID id, long fin) {}
    /**
     * In-memory queue of entities to discard at a given game time. Only crocodiles fills it, and
     * tick checks it once every 20 ticks.
     */
    private static final List<Temp> TEMPS = new ArrayList<>();

    /**
     * Fixed modifier id; vitesse removes it before adding, so the player never carries two speed
     * modifiers from this class.
     */
    private static final ResourceLocation VITESSE_ID = ResourceLocation.fromNamespaceAndPath("portailschoix", "vitesse");
    /**
     * Same rule for gravity: the ZERO_GRAVITE modifier is removed by id before it is added again,
     * and arreter removes it by id.
     */
    private static final ResourceLocation LUNE_ID = ResourceLocation.fromNamespaceAndPath("portailschoix", "lune");

    // données persistantes des cibles
    static final String K_NOFALL = "pc_nofall";
    /**
     * Set by GEANT and MINUSCULE. If the player leaves mid-effect and arreter never runs,
     * nettoyerConnexion sees it at login and resets the base scale to 1.0F.
     */
    static final String K_TAILLE = "pc_taille";
    /**
     * Holds a game mode name that finFantome parses, falling back to SURVIVAL, and removes.
     */
    static final String K_MODE = "pc_mode";
    /**
     * Stored on pushed entities, not players: the game time before which repousse skips that
     * entity.
     */
    static final String K_REP = "pc_rep";
    /**
     * Marks an active MOB_HASARD morph so nettoyerConnexion can call Taille.humain at login.
     */
    static final String K_MORPH = "pc_morph";
    /**
     * Marks an active ghost state; its presence at login makes nettoyerConnexion run finFantome.
     */
    static final String K_FANTOME = "pc_fantome";
    /**
     * Set only when Taille.peluche reported success; cleared by arreter and at login.
     */
    static final String K_PELUCHE = "pc_peluche";

    /** Arc-en-ciel, du haut vers le bas. */
    private static final int[] ARC = {
            0xFF2020, 0xFF8A00, 0xFFE600,
            0x2BD92B, 0x1E90FF, 0x5B3BD9, 0xB23BE0,
    };
    /** Béton de couleur craché par le vomi. */
    private static final Item[] BETON = {
            Items.RED_CONCRETE, Items.ORANGE_CONCRETE, Items.YELLOW_CONCRETE,
            Items.LIME_CONCRETE, Items.LIGHT_BLUE_CONCRETE, Items.BLUE_CONCRETE,
            Items.PURPLE_CONCRETE,
    };

    /**
     * Only static members; no instances.
     */
    private Effets() {}

    /**
     * All effect times use the overworld clock, so an effect's start and end stay comparable when
     * the player changes dimension.
     */
    static long maintenant(MinecraftServer server) {
        return server.overworld().getGameTime();
    }

    /** Vrai si ce joueur a cet effet en cours (hors fin). */
    public static boolean actif(Player p, Choix c) {
        // Only effects still held in the list count, so choices with no positive duration are
        // never reported as active.
        List<Actif> l = ACTIFS.get(p.getUUID());
        if (l == null) return false;
        for (Actif a : l) if (a.c == c) return true;
        return false;
    }

    /** Vrai si le joueur a au moins un effet en cours. */
    public static boolean aUnEffet(Player p) {
        // tick removes empty lists, but appliquer can briefly leave one, hence the isEmpty test as
        // well as the null test.
        List<Actif> l = ACTIFS.get(p.getUUID());
        return l != null && !l.isEmpty();
    }

    // -------------------------------------------------------------- application

    /** Franchissement d'un choix : annule ce qui est contradictoire, puis active. */
    public static void appliquer(ServerPlayer p, Choix c) {
        // One timestamp is used for both the start and the computed end.
        long now = maintenant(p.getServer());
        // The list is created even for a zero-length choice; tick removes it later if it stays
        // empty.
        List<Actif> l = ACTIFS.computeIfAbsent(p.getUUID(), k -> new ArrayList<>());
        // même effet ou groupes incompatibles : on termine l'ancien
        Iterator<Actif> it = l.iterator();
        // Old effects are removed from the list before arreter runs on them, with remplace true so
        // no end message or slow-fall cushion is given. Example: an active choice with groupe
        // 0b0110 and a new one with 0b0100 share bit 4, so the old one ends. A groupe of 0 only
        // conflicts with the same choice.
        while (it.hasNext()) {
            Actif a = it.next();
            if (a.c == c || (a.c.groupe & c.groupe) != 0) {
                it.remove();
                arreter(p, a, true);
            }
        }
        // ce groupe fait descendre de la monture volante actuelle
        if ((c.groupe & 8) != 0
                && p.getVehicle() instanceof MontureVolante m) m.finir();

        // titre joli
        p.connection.send(new ClientboundSetTitlesAnimationPacket(5, 40, 15));
        // The subtitle is sent before the title, so it is already set when the title packet makes
        // the client show both.
        p.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.literal(c.description).withStyle(ChatFormatting.WHITE)));
        p.connection.send(new ClientboundSetTitleTextPacket(
                Component.literal(c.nom).withStyle(c.couleur, ChatFormatting.BOLD)));
        // A null player argument in playSound means everyone nearby hears it, including p.
        ServerLevel level = p.serverLevel();
        level.playSound(null, p.getX(), p.getY(), p.getZ(),
                SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.8F, 1.6F);

        // Read once and used for both the end time and the decision to track the effect.
        int duree = c.dureeTicks();
        Actif a = new Actif(c, now, now + duree);
        // demarrer runs even when the duration is zero, which is how one-shot choices such as
        // spawns take effect.
        demarrer(p, level, a);
        // A choice whose dureeTicks is zero or negative is started but never stored, so it gets no
        // vivre ticks and no arreter call.
        if (duree > 0) l.add(a);
    }

    /** Lance l'effet (attributs, messages, entités). */
    private static void demarrer(ServerPlayer p, ServerLevel level, Actif a) {
        // Shared level random, used here only by the morph choice.
        RandomSource r = level.random;
        // Flags written here survive a disconnect, which lets nettoyerConnexion undo them.
        CompoundTag t = p.getPersistentData();
        int duree = a.c.dureeTicks();
        // Choices without a case here, such as AIMANT, REPOUSSE, ARC_EN_CIEL, TRACE_GLACE,
        // NOURRITURE and METEORITES, start nothing and act only through vivre each tick.
        switch (a.c) {
            case GEANT -> {
                // Passes 5.0F to Taille.base; arreter and nettoyerConnexion pass 1.0F to undo it.
                Taille.base(p, 5.0F);
                t.putBoolean(K_TAILLE, true);
            }
            case MINUSCULE -> {
                // Same pattern with 0.25F; both sizes share the K_TAILLE flag.
                Taille.base(p, 0.25F);
                t.putBoolean(K_TAILLE, true);
            }
            // ADD_MULTIPLIED_TOTAL scales the final value by 1 + amount, so 3.0 gives four times
            // normal speed.
            case SUPER_VITESSE -> vitesse(p, 3.0);
            // Here 1 + (-0.75) leaves a quarter of normal speed.
            case ESCARGOT -> vitesse(p, -0.75);
            case SUPER_SAUT -> {
                // Lasts 10 ticks past the effect; arreter removes it anyway. The amplifier is the
                // configured level minus one, so a setting of 1 gives amplifier 0, Jump Boost I.
                // The flags mean not ambient, no particles, icon shown.
                p.addEffect(new MobEffectInstance(MobEffects.JUMP, duree + 10,
                        Config.SAUT_NIVEAU.get() - 1, false, false, true));
            }
            case ZERO_GRAVITE -> {
                // Attribute lookup may return null, so the modifier is only touched when it
                // exists.
                AttributeInstance g = p.getAttribute(Attributes.GRAVITY);
                if (g != null) {
                    g.removeModifier(LUNE_ID);
                    // Total gravity becomes 1 - 0.83 = 0.17 of normal.
                    g.addTransientModifier(new AttributeModifier(LUNE_ID, -0.83, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                }
                level.playSound(null, p.getX(), p.getY(), p.getZ(),
                        SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.0F, 1.6F);
            }
            case FANTOME -> {
                // State kinds sent in S2CEtat within this class are 0 for the ice freeze, 1 for
                // the balloon and 2 for the ghost. Each end sends the same kind with 0.
                t.putBoolean(K_FANTOME, true);
                // Tells nearby clients this player is in state 2 for duree ticks.
                Net.autour(p, new S2CEtat(p.getId(), 2, duree));
                level.sendParticles(ParticleTypes.SOUL, p.getX(), p.getY() + 1.0, p.getZ(),
                        30, 0.4, 0.8, 0.4, 0.05);
                level.playSound(null, p.getX(), p.getY(), p.getZ(),
                        SoundEvents.SOUL_ESCAPE, SoundSource.PLAYERS, 2.0F, 1.0F);
            }
            case BALLON -> {
                // State 1 with the full duration; vivre then controls the rise and descent phases
                // on the server.
                Net.autour(p, new S2CEtat(p.getId(), 1, duree));
                // 100 ticks of Levitation III (amplifier 2), matching the 100-tick rise that vivre
                // checks before switching to slow falling.
                p.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 100, 2, false, false, false));
                level.playSound(null, p.getX(), p.getY(), p.getZ(),
                        SoundEvents.WOOL_PLACE, SoundSource.PLAYERS, 1.5F, 1.4F);
            }
            case VOMI -> {
                // nausée ; la crachée elle-même se fait à chaque tick dans vomi()
                p.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 120, 0, false, false, false));
            }
            case POULETS -> {
                // Fifteen chickens in three rows of five. k / 5 picks the row, giving distances
                // 3.0, 4.2 and 5.4, and (k % 5 - 2) * 1.2 spreads each row from -2.4 to 2.4.
                // Example: k = 7 lands on row 1 at 4.2 blocks, centre column. The chickens are not
                // tracked and stay after the effect.
                for (int k = 0; k < 15; k++) {
                    Chicken ch = EntityType.CHICKEN.create(level);
                    // create may return null; the remaining chickens are then skipped.
                    if (ch == null) break;
                    Vec3 q = devant(p, level, 3.0 + (k / 5) * 1.2, ((k % 5) - 2) * 1.2);
                    // Each chicken is turned to face the player.
                    ch.moveTo(q.x, q.y, q.z, versJoueur(p, q), 0.0F);
                    level.addFreshEntity(ch);
                    level.sendParticles(ParticleTypes.POOF, ch.getX(), ch.getY() + 0.4, ch.getZ(),
                            6, 0.2, 0.2, 0.2, 0.02);
                }
                // crac puis pikpik, tout fort
                level.playSound(null, p.getX(), p.getY(), p.getZ(),
                        SoundEvents.CHICKEN_EGG, SoundSource.NEUTRAL, 2.0F, 0.8F);
                level.playSound(null, p.getX(), p.getY(), p.getZ(),
                        SoundEvents.CHICKEN_AMBIENT, SoundSource.NEUTRAL, 2.0F, 1.0F);
            }
            // One-shot: the crocodiles are not tied to the Actif, only to TEMPS.
            case CROCODILES -> crocodiles(p, level);
            case VACHE_VOLANTE -> {
                // The mount's life is the effect duration; the mount is tracked so vivre ends the
                // effect if it disappears.
                VacheVolante v = PortailsChoix.VACHE_VOLANTE.get().create(level);
                if (v != null) monter(p, level, v, duree, a);
            }
            case NUAGE -> {
                // Same flow as the cow, with the cloud entity.
                Nuage n = PortailsChoix.NUAGE.get().create(level);
                if (n != null) monter(p, level, n, duree, a);
            }
            case TAPIS -> {
                Tapis tp = PortailsChoix.TAPIS.get().create(level);
                // Passes -1 as the mount's life instead of the duration. TAPIS is neither in
                // vivre's vanished-mount check nor in arreter's cleanup list.
                if (tp != null) monter(p, level, tp, -1, a);
                p.displayClientMessage(Component.literal(
                        "Regarde où tu veux aller et avance ! (accroupi = descendre, le tapis revient dans ton inventaire)")
                        .withStyle(ChatFormatting.GOLD), false);
            }
            case POULET_GEANT -> {
                // Spawned 8 blocks ahead, facing the player, aimed at them and given the effect
                // duration as its life.
                PouletGeant g = PortailsChoix.POULET_GEANT.get().create(level);
                if (g != null) {
                    Vec3 q = devant(p, level, 8.0, 0.0);
                    g.moveTo(q.x, q.y, q.z, versJoueur(p, q), 0.0F);
                    g.cible = p.getUUID();
                    g.vie = duree;
                    level.addFreshEntity(g);
                    // Tracked first, so ents.get(0) in vivre is this chicken and arreter can call
                    // finir on it.
                    a.ents.add(g.getUUID());
                    level.sendParticles(ParticleTypes.POOF, g.getX(), g.getY() + 1.4, g.getZ(),
                            40, 0.8, 1.2, 0.8, 0.05);
                    level.playSound(null, g.getX(), g.getY(), g.getZ(),
                            SoundEvents.CHICKEN_AMBIENT, SoundSource.HOSTILE, 4.0F, 0.5F);
                }
            }
            // Fire resistance lasts 200 ticks longer than the effect itself.
            case TRACE_FEU -> p.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, duree + 200, 0, false, false, true));
            // Clones are added to a.ents inside clones, so arreter can remove them.
            case CLONES -> clones(p, level, a);
            case PELUCHE_AWARIZ, PELUCHE_TALCADO -> {
                // Flag, particles and sound only follow a successful Taille.peluche call; the
                // effect is still tracked either way, and arreter passes "off".
                if (Taille.peluche(p, a.c == Choix.PELUCHE_AWARIZ ? "awariz" : "talcado")) {
                    t.putBoolean(K_PELUCHE, true);
                    level.sendParticles(ParticleTypes.HEART, p.getX(), p.getY() + 1.0, p.getZ(),
                            15, 0.5, 0.6, 0.5, 0.1);
                    level.sendParticles(ParticleTypes.POOF, p.getX(), p.getY() + 1.0, p.getZ(),
                            30, 0.5, 0.8, 0.5, 0.05);
                    level.playSound(null, p.getX(), p.getY(), p.getZ(),
                            SoundEvents.WOOL_PLACE, SoundSource.PLAYERS, 1.5F, 1.2F);
                }
            }
            case MOB_HASARD -> {
                // Taille.morph returns an entity id string or null; on null nothing is flagged or
                // shown.
                String id = Taille.morph(p, r);
                if (id != null) {
                    t.putBoolean(K_MORPH, true);
                    // Uses the entity type's display name when the id parses, else the raw id
                    // text.
                    Component nom = EntityType.byString(id)
                            .map(EntityType::getDescription).orElse(Component.literal(id));
                    // Replaces the choice description that appliquer just sent as subtitle.
                    p.connection.send(new ClientboundSetSubtitleTextPacket(
                            Component.literal("Tu es devenu : ").withStyle(ChatFormatting.WHITE)
                                    .append(nom.copy().withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD))));
                    level.sendParticles(ParticleTypes.WITCH, p.getX(), p.getY() + 1.0, p.getZ(),
                            40, 0.5, 0.8, 0.5, 0.1);
                    level.sendParticles(ParticleTypes.POOF, p.getX(), p.getY() + 1.0, p.getZ(),
                            30, 0.5, 0.8, 0.5, 0.05);
                    level.playSound(null, p.getX(), p.getY(), p.getZ(),
                            SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1.5F, 1.0F);
                }
            }
            // Remaining choices need no start action.
            default -> {
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Un point approximativement « devant » le joueur, à {@code dist} blocs et {@code ecart} de côté. */
    private static Vec3 devant(ServerPlayer p, ServerLevel level, double dist, double ecart) {
        // Horizontal unit vector from the yaw only; pitch 0 keeps it flat. For yaw 0 it is (0, 0,
        // 1).
        Vec3 av = Vec3.directionFromRotation(0, p.getYRot());
        // Forward turned 90 degrees in the horizontal plane; for yaw 0 this is (-1, 0, 0), the
        // player's right when facing +z.
        Vec3 droite = new Vec3(-av.z, 0, av.x);
        // Point dist blocks forward and ecart blocks sideways, with negative ecart going the other
        // way.
        double x = p.getX() + av.x * dist + droite.x * ecart;
        double z = p.getZ() + av.z * dist + droite.z * ecart;
        // on cherche un sol pas trop loin au-dessus/au-dessous
        int y0 = Mth.floor(p.getY());
        // Scans fifteen heights from 4 above to 10 below the player's block, top first, and takes
        // the first with a sturdy top face below and free feet and head space.
        for (int dy = 4; dy >= -10; dy--) {
            BlockPos q = BlockPos.containing(x, y0 + dy, z);
            if (level.getBlockState(q.below()).isFaceSturdy(level, q.below(), Direction.UP)
                    && level.getBlockState(q).getCollisionShape(level, q).isEmpty()
                    && level.getBlockState(q.above()).getCollisionShape(level, q.above()).isEmpty()) {
                return new Vec3(x, q.getY(), z);
            }
        }
        // No spot found: keeps the player's own Y, which may be inside terrain or in the air.
        return new Vec3(x, p.getY(), z);
    }

    /** Yaw qui fait regarder {@code q} en direction du joueur. */
    private static float versJoueur(ServerPlayer p, Vec3 q) {
        // Minecraft yaw points along (-sin yaw, cos yaw), so atan2 of (-dx, dz) toward the player
        // gives that yaw. Example: player 5 blocks toward +z from q gives atan2(0, 5) = 0, facing
        // +z.
        return (float) Math.toDegrees(Math.atan2(-(p.getX() - q.x), p.getZ() - q.z));
    }

    /** Fait monter le joueur sur une monture volante. */
    private static void monter(ServerPlayer p, ServerLevel level, MontureVolante m, int vie, Actif a) {
        // Leaves any current vehicle first so startRiding can take effect.
        if (p.isPassenger()) p.stopRiding();
        // Spawned at the player's feet with the player's yaw.
        m.moveTo(p.getX(), p.getY(), p.getZ(), p.getYRot(), 0.0F);
        // Life passed by the caller: the duration, or -1 for the carpet.
        m.vie = vie;
        level.addFreshEntity(m);
        // The true flag forces mounting.
        p.startRiding(m, true);
        // Tracked so vivre can see it vanish and arreter can call finir on it.
        a.ents.add(m.getUUID());
        level.sendParticles(ParticleTypes.CLOUD, p.getX(), p.getY() + 0.5, p.getZ(),
                25, 0.6, 0.4, 0.6, 0.03);
    }

    private static void crocodiles(ServerPlayer p, ServerLevel level) {
        // The mod must be loaded and its entity registered; otherwise a chat message is sent and
        // nothing spawns.
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("alexsmobs", "crocodile");
        if (!ModList.get().isLoaded("alexsmobs") || !BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
            p.displayClientMessage(Component.literal("Il faut le mod Alex's Mobs pour les crocodiles")
                    .withStyle(ChatFormatting.RED), false);
            return;
        }
        // Safe to fetch after the containsKey check above.
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id);
        // Config value in seconds turned into ticks: 60 gives now + 1200. A value of 0 or below
        // gives Long.MAX_VALUE, and the crocodiles are never queued for removal.
        long fin = Config.VIE_CROCODILES.get() > 0 ? maintenant(p.getServer()) + Config.VIE_CROCODILES.get() * 20L : Long.MAX_VALUE;
        // Five crocodiles 5 blocks ahead with side offsets (k - 2) * 1.8, from -3.6 to 3.6.
        for (int k = 0; k < 5; k++) {
            Entity e = type.create(level);
            if (e == null) break;
            Vec3 q = devant(p, level, 5.0, (k - 2) * 1.8);
            e.moveTo(q.x, q.y, q.z, versJoueur(p, q), 0.0F);
            if (e instanceof Mob m) {
                // Finalized as a summoned mob before being added to the world, with no spawn group
                // data.
                EventHooks.finalizeMobSpawn(m, level, level.getCurrentDifficultyAt(e.blockPosition()),
                        MobSpawnType.MOB_SUMMONED, null);
                // Each one targets the player right away.
                m.setTarget(p);
            }
            level.addFreshEntity(e);
            level.sendParticles(ParticleTypes.SPLASH, e.getX(), e.getY() + 0.5, e.getZ(),
                    40, 0.6, 0.3, 0.6, 0.1);
            // Keyed by dimension string so tick can find the right level later.
            if (fin != Long.MAX_VALUE) TEMPS.add(new Temp(Portails.dim(level), e.getUUID(), fin));
        }
        level.playSound(null, p.getX(), p.getY(), p.getZ(),
                SoundEvents.GENERIC_SPLASH, SoundSource.HOSTILE, 1.5F, 0.7F);
    }

    private static void clones(ServerPlayer p, ServerLevel level, Actif a) {
        // Two rows of six, matching the k / 6 and k % 6 split below.
        int nb = 12;
        // la distance suit la taille du joueur
        double rayon = 2.5 * Math.max(0.3, Math.min(3.0, p.getBbHeight() / 1.8));
        for (int k = 0; k < nb; k++) {
            CloneEntity cl = PortailsChoix.CLONE.get().create(level);
            if (cl == null) break;
            // l'espacement des rangées suit aussi la taille du joueur
            double pas = rayon / 2.5;
            // Row 0 at rayon and row 1 at rayon + 1.3 * pas. Columns sit at (k % 6 - 2.5) * 1.1 *
            // pas, from -2.75 to 2.75 when pas is 1, so the six are centred on the view line.
            Vec3 q = devant(p, level, rayon + (k / 6) * 1.3 * pas, ((k % 6) - 2.5) * 1.1 * pas);
            cl.moveTo(q.x, q.y, q.z, versJoueur(p, q), 0.0F);
            // The clone is set up from the player before it is added to the world.
            cl.devenir(p);
            // Clone life equals the effect duration.
            cl.vie = a.c.dureeTicks();
            level.addFreshEntity(cl);
            // copie l'échelle et le gabarit du joueur
            Taille.copier(p, cl);
            // Tracked so arreter can call pouf on each remaining clone.
            a.ents.add(cl.getUUID());
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, cl.getX(), cl.getY() + 1.0, cl.getZ(),
                    8, 0.3, 0.5, 0.3, 0.2);
        }
        level.playSound(null, p.getX(), p.getY(), p.getZ(),
                SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 1.5F, 0.8F);
    }

    /**
     * Shared by SUPER_VITESSE and ESCARGOT; both use VITESSE_ID, so one replaces the other.
     */
    private static void vitesse(ServerPlayer p, double mult) {
        AttributeInstance att = p.getAttribute(Attributes.MOVEMENT_SPEED);
        if (att == null) return;
        // Drops any earlier speed modifier first so only one applies.
        att.removeModifier(VITESSE_ID);
        att.addTransientModifier(new AttributeModifier(VITESSE_ID, mult, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    // ------------------------------------------------------------------ poussée

    private static void pousser(Entity e, Vec3 v) {
        // Replaces the motion instead of adding to it; callers build the full vector.
        e.setDeltaMovement(v);
        // Setting hurtMarked makes the server send the new motion to clients, which players need
        // since their own client drives their movement.
        e.hurtMarked = true;
    }

    // --------------------------------------------------------------------- tick

    public static void tick(MinecraftServer server) {
        // One overworld time for the whole pass.
        long now = maintenant(server);
        // Skips the walk when no one has a running effect.
        if (!ACTIFS.isEmpty()) {
            Iterator<Map.Entry<UUID, List<Actif>>> it = ACTIFS.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, List<Actif>> e = it.next();
                // Effects are keyed by UUID; an offline player is not found.
                ServerPlayer p = server.getPlayerList().getPlayer(e.getKey());
                // Offline: the effects are dropped without arreter, so attributes stay and
                // persistent flags remain for nettoyerConnexion.
                if (p == null) { it.remove(); continue; }
                Iterator<Actif> ai = e.getValue().iterator();
                while (ai.hasNext()) {
                    Actif a = ai.next();
                    // Expired effects are removed before arreter runs, with remplace false so the
                    // end message and slow-fall cushions apply.
                    if (now >= a.fin) {
                        ai.remove();
                        arreter(p, a, false);
                        continue;
                    }
                    // pas de dégâts de chute pendant l'effet
                    p.getPersistentData().putLong(K_NOFALL, now + 100L);
                    // A failing effect is logged with its choice id and skipped, so other effects
                    // and players still tick.
                    try {
                        vivre(p, p.serverLevel(), a, now);
                    } catch (RuntimeException ex) {
                        LoggerFactory.getLogger("portailschoix").error("Effet " + a.c.id, ex);
                    }
                }
                // Players whose last effect ended are removed from the map.
                if (e.getValue().isEmpty()) it.remove();
            }
        }
        // Checked only on multiples of 20, so a crocodile can outlive its time by up to 19 ticks.
        if (now % 20 == 0 && !TEMPS.isEmpty()) {
            Iterator<Temp> it = TEMPS.iterator();
            while (it.hasNext()) {
                Temp t = it.next();
                // Entries not due yet stay in the list.
                if (now < t.fin()) continue;
                // Removed before the lookup, so an entry is dropped even when its level or entity
                // cannot be found.
                it.remove();
                // A null level, for an unknown or unloaded dimension, leaves nothing to discard.
                ServerLevel level = niveau(server, t.dim());
                Entity e = level == null ? null : level.getEntity(t.id());
                if (e != null) {
                    level.sendParticles(ParticleTypes.POOF, e.getX(), e.getY() + 0.5, e.getZ(),
                            15, 0.5, 0.4, 0.5, 0.03);
                    // Entities not found here, for example in unloaded chunks, are not retried.
                    e.discard();
                }
            }
        }
        // restaurations des blocs posés (trace de feu/glace) - toutes les 5 ticks
        if (now % 5 == 0) restaurer(server, now);
    }

    /** Vie d'un effet pendant que le joueur le vit. */
    private static void vivre(ServerPlayer p, ServerLevel level, Actif a, long now) {
        // Ticks since the start; most periodic actions below test age modulo a period.
        long age = now - a.debut;
        RandomSource r = level.random;
        switch (a.c) {
            case SUPER_VITESSE -> {
                // Cloud puffs every other tick.
                if (age % 2 == 0) {
                    level.sendParticles(ParticleTypes.CLOUD, p.getX(), p.getY() + 0.1, p.getZ(),
                            2, 0.2, 0.05, 0.2, 0.01);
                }
                // petit écart de côté aléatoire de temps en temps
                Vec3 v = p.getDeltaMovement();
                // Every 8 ticks, on the ground and moving more than 0.1 blocks per tick (0.01
                // squared).
                if (age % 8 == 0 && p.onGround() && v.horizontalDistanceSqr() > 0.01) {
                    // Unit vector at right angles to the motion, scaled to 0.35..0.70 to one side
                    // at random. Example: motion (0.3, 0, 0) gives a push of up to 0.7 along z
                    // added to it.
                    Vec3 cote = new Vec3(-v.z, 0, v.x).normalize()
                            .scale((r.nextBoolean() ? 1 : -1) * (0.35 + r.nextDouble() * 0.35));
                    pousser(p, v.add(cote));
                }
            }
            case ESCARGOT -> {
                // Slime trail every fourth tick.
                if (age % 4 == 0) {
                    level.sendParticles(ParticleTypes.ITEM_SLIME, p.getX(), p.getY() + 0.1, p.getZ(),
                            2, 0.15, 0.02, 0.15, 0.0);
                }
            }
            case ZERO_GRAVITE -> {
                if (age % 3 == 0) {
                    level.sendParticles(ParticleTypes.END_ROD, p.getX(), p.getY() + 0.2, p.getZ(),
                            1, 0.3, 0.1, 0.3, 0.01);
                }
                // poussière au sol quand on est posé
                if (p.onGround() && p.fallDistance == 0.0F && age % 10 == 0) {
                    level.sendParticles(ParticleTypes.WHITE_ASH, p.getX(), p.getY() + 0.1, p.getZ(),
                            6, 0.4, 0.05, 0.4, 0.0);
                }
            }
            case FANTOME -> {
                // Soul and ash particles every other tick.
                if (age % 2 == 0) {
                    // âmes et cendres autour du corps
                    level.sendParticles(ParticleTypes.SOUL, p.getX(), p.getY() + 1.0, p.getZ(),
                            1, 0.25, 0.6, 0.25, 0.01);
                    level.sendParticles(ParticleTypes.WHITE_ASH, p.getX(), p.getY() + 1.0, p.getZ(),
                            6, 0.3, 0.7, 0.3, 0.0);
                }
                // temps restant en actionbar
                long reste = (a.fin - now + 19) / 20;
                // Action bar refreshed once per second.
                if (age % 20 == 0) {
                    p.displayClientMessage(Component.literal("Mode fantôme : " + reste + " s")
                            .withStyle(ChatFormatting.WHITE), true);
                }
            }
            case BALLON -> {
                // Phase 0 is the rise driven by the levitation from demarrer.
                if (a.phase == 0) {
                    // on monte ; au bout de 100 ticks (ou accroupi) on redescend
                    if (age % 2 == 0) {
                        level.sendParticles(ParticleTypes.CLOUD, p.getX(), p.getY(), p.getZ(),
                                2, 0.4, 0.1, 0.4, 0.01);
                    }
                    // Switches after 100 ticks, or on sneaking once past the first 10 ticks.
                    if (age >= 100 || (age > 10 && p.isShiftKeyDown())) {
                        a.phase = 1;
                        // Levitation is removed before slow falling is added, so the descent
                        // starts at once.
                        p.removeEffect(MobEffects.LEVITATION);
                        // descente contrôlée jusqu'au sol
                        p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 400, 0, false, false, false));
                    }
                } else if (p.onGround()) {
                    // Setting fin to now lets tick remove the effect and call arreter on the next
                    // pass.
                    a.fin = now; // posé : l'effet se termine
                }
            }
            case VOMI -> vomi(p, level, age, r);
            case VACHE_VOLANTE, NUAGE, POULET_GEANT -> {
                // The first tracked entity is the mount or giant chicken. It is looked up only in
                // the player's current level, so an empty list, a changed dimension or a discarded
                // entity all end the effect.
                if (a.ents.isEmpty() || level.getEntity(a.ents.get(0)) == null) {
                    a.fin = now; // entité absente ou disparue : on termine proprement
                }
            }
            case TRACE_FEU -> {
                // While glacon reports the player frozen, no magma is laid.
                if (!glacon(p, level, now)) trace(p, level, Blocks.MAGMA_BLOCK, now);
            }
            // Runs every tick with the effect's age for pacing sounds.
            case AIMANT -> aimant(p, level, age);
            // Uses now to track each entity's push cooldown.
            case REPOUSSE -> repousse(p, level, age, now);
            // Rainbow trail every tick.
            case ARC_EN_CIEL -> arcEnCiel(p, level);
            // Ice trail; unlike TRACE_FEU, this path does not freeze the player.
            case TRACE_GLACE -> trace(p, level, Blocks.ICE, now);
            case NOURRITURE -> {
                // One food item every third tick.
                if (age % 3 == 0) nourriture(p, level, r);
            }
            case METEORITES -> {
                // One meteorite every seventh tick.
                if (age % 7 == 0) meteorite(p, level, r);
            }
            // Other choices have nothing to do each tick.
            default -> {
            }
        }
    }

    // ------------------------------------------------------------------- aimant

    /** Attire les objets, l'xp et les mobs vers le joueur (sauf joueurs et montures). */
    private static void aimant(ServerPlayer p, ServerLevel level, long age) {
        // Pull target at the player's mid-height.
        Vec3 c = p.position().add(0, p.getBbHeight() * 0.5, 0);
        // Searches 12 blocks around the player's box, excluding the player, other players, the
        // ridden vehicle and flying mounts.
        for (Entity e : level.getEntities(p, p.getBoundingBox().inflate(12.0),
                ent -> ent instanceof ItemEntity || ent instanceof ExperienceOrb
                        || (ent instanceof LivingEntity && !(ent instanceof Player)
                        && ent != p.getVehicle() && !(ent instanceof MontureVolante)))) {
            Vec3 d = c.subtract(e.position());
            double len = d.length();
            // Entities closer than 1.2 blocks to the centre are left alone.
            if (len < 1.2) continue;
            // les mobs sont attirés plus doucement, les objets franchement
            Vec3 v = e.getDeltaMovement().add(d.normalize().scale(e instanceof LivingEntity ? 0.09 : 0.14));
            // Speed capped at 1 block per tick.
            if (v.length() > 1.0) v = v.normalize();
            pousser(e, v);
        }
        for (int k = 0; k < 6; k++) {
            // Random direction, flattened vertically by 0.6, normalized and scaled to 4.
            Vec3 d = new Vec3(level.random.nextGaussian(), level.random.nextGaussian() * 0.6, level.random.nextGaussian()).normalize().scale(4.0);
            // With a count of 0, the offset arguments act as a velocity scaled by the last
            // argument instead of a random spread.
            level.sendParticles(ParticleTypes.PORTAL, c.x, c.y, c.z, 0, d.x, d.y, d.z, 1.0);
        }
        // Hum once per second.
        if (age % 20 == 0) {
            level.playSound(null, p.getX(), p.getY(), p.getZ(),
                    SoundEvents.BEACON_AMBIENT, SoundSource.PLAYERS, 0.8F, 1.6F);
        }
    }

    // ----------------------------------------------------------------- répulsion

    /** Vague de répulsion autour du joueur (mobs, projectiles, objets). */
    private static void repousse(ServerPlayer p, ServerLevel level, long age, long now) {
        // Radius around the player's box in which entities are pushed.
        final double rayon = 4.5;
        // Records whether anything was pushed, so the knockback sound plays at most once per tick.
        boolean pouf = false;
        // Living entities, items, projectiles and orbs, but not displays, spectators or the ridden
        // vehicle.
        for (Entity e : level.getEntities(p, p.getBoundingBox().inflate(rayon),
                ent -> !(ent instanceof Display) && ent != p.getVehicle() && !ent.isSpectator()
                        && (ent instanceof LivingEntity || ent instanceof ItemEntity
                        || ent instanceof Projectile || ent instanceof ExperienceOrb))) {
            // chaque cible n'est repoussée qu'une fois toutes les 8 ticks
            if (e.getPersistentData().getLong(K_REP) > now) continue;
            // Stored in the entity's own persistent data, so the cooldown follows the entity.
            e.getPersistentData().putLong(K_REP, now + 8);
            // Horizontal direction from the player to the entity.
            Vec3 d = new Vec3(e.getX() - p.getX(), 0, e.getZ() - p.getZ());
            // An entity almost straight above or below gets a random horizontal direction, since a
            // zero vector cannot be normalized.
            if (d.lengthSqr() < 1.0E-4) d = new Vec3(level.random.nextDouble() - 0.5, 0, level.random.nextDouble() - 0.5);
            // Every push has horizontal speed 1.6 whatever the distance.
            d = d.normalize().scale(1.6);
            // Motion replaced by 1.6 outward plus 0.5 upward.
            pousser(e, new Vec3(d.x, 0.5, d.z));
            pouf = true;
            level.sendParticles(ParticleTypes.EXPLOSION, e.getX(), e.getY() + 0.5, e.getZ(),
                    1, 0.0, 0.0, 0.0, 0.0);
        }
        if (pouf) {
            level.playSound(null, p.getX(), p.getY(), p.getZ(),
                    SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 1.5F, 0.6F);
        }
        // Every 10 ticks, 28 cloud particles on a 2.8-block ring, each moving outward at 0.15.
        if (age % 10 == 0) {
            for (int k = 0; k < 28; k++) {
                double ang = k / 28.0 * Math.PI * 2;
                level.sendParticles(ParticleTypes.CLOUD, p.getX() + Math.cos(ang) * 2.8, p.getY() + 0.3,
                        p.getZ() + Math.sin(ang) * 2.8, 0, Math.cos(ang), 0.0, Math.sin(ang), 0.15);
            }
        }
    }

    // ---------------------------------------------------------- particules "dust"

    private static DustParticleOptions poussiere(int rgb, float taille) {
        // Splits 0xRRGGBB into three 0..1 floats: 0xFF8A00 gives (1.0, 138/255 ≈ 0.54, 0.0).
        return new DustParticleOptions(new Vector3f(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f,
                (rgb & 0xFF) / 255f), taille);
    }

    /** Envoie des particules, affichage forcé, à tous les joueurs à moins de 160 blocs. */
    private static void envoyerLoin(ServerLevel level, ParticleOptions o, double x, double y, double z,
                                    int n, double dx, double dy, double dz, double v) {
        // Sent per player so the force flag can be set; only players within 160 blocks, compared
        // squared as 25600.
        for (ServerPlayer pl : level.players()) {
            if (pl.distanceToSqr(x, y, z) < 160.0 * 160.0) {
                level.sendParticles(pl, o, true, x, y, z, n, dx, dy, dz, v);
            }
        }
    }

    // ------------------------------------------------------------------ arc-en-ciel

    /** Traîne des sept couleurs dans le dos du joueur. */
    private static void arcEnCiel(ServerPlayer p, ServerLevel level) {
        // Height floored at 0.6 so tiny players still get a visible band spread.
        float h = Math.max(0.6F, p.getBbHeight());
        // 0.6 blocks behind, along the facing direction.
        Vec3 dos = Vec3.directionFromRotation(0, p.getYRot()).scale(-0.6);
        for (int k = 0; k < ARC.length; k++) {
            // Top band at 1.25 h, each next band 0.2 h lower. For h = 1.8 the seven bands run from
            // 2.25 down to 0.09 above the feet.
            double y = p.getY() + h * 1.25 - k * h * 0.2;
            // Dust size 4.0, three particles per band per tick.
            envoyerLoin(level, poussiere(ARC[k], 4.0F), p.getX() + dos.x, y, p.getZ() + dos.z,
                    3, 0.12, 0.06, 0.12, 0);
        }
    }

    // --------------------------------------------------------------------- vomi

    /** Au POV : on crache du BÉTON de couleur dans la direction du regard. */
    private static void vomi(ServerPlayer p, ServerLevel level, long age, RandomSource r) {
        // Unlike the other effects this uses pitch too, so the spray follows where the player
        // looks.
        Vec3 look = p.getLookAngle();
        // juste sous les yeux, légèrement devant : comme à la première personne
        Vec3 bouche = p.getEyePosition().add(look.scale(0.4)).add(0, -0.15 * p.getBbHeight() / 1.8, 0);
        for (int k = 0; k < 6; k++) {
            // le béton défile dans le temps comme un jet continu
            ItemParticleOption o = new ItemParticleOption(ParticleTypes.ITEM,
                    new ItemStack(BETON[(int) ((age + k) % BETON.length)]));
            // Speed 0.45 to 0.70 along the look vector, plus small Gaussian jitter and a slight
            // upward bias of 0.06.
            Vec3 v = look.scale(0.45 + r.nextDouble() * 0.25)
                    .add(r.nextGaussian() * 0.05, 0.06 + r.nextGaussian() * 0.04, r.nextGaussian() * 0.05);
            // Count 0 makes v the particle velocity at speed 1.0.
            level.sendParticles(o, bouche.x, bouche.y, bouche.z, 0, v.x, v.y, v.z, 1.0);
        }
        // un filet de couleur arc-en-ciel devant la bouche
        for (int k = 0; k < 3; k++) {
            // Three points 0.4, 0.9 and 1.4 blocks ahead of the mouth.
            Vec3 q = bouche.add(look.scale(0.4 + k * 0.5));
            // age / 2 makes the dust colours change every two ticks instead of every tick.
            level.sendParticles(poussiere(ARC[(int) ((age / 2 + k) % ARC.length)], 1.5F),
                    q.x, q.y - k * 0.08, q.z, 2, 0.08, 0.08, 0.08, 0);
        }
        // Burp and squish every 14 ticks.
        if (age % 14 == 0) {
            level.playSound(null, p.getX(), p.getY(), p.getZ(),
                    SoundEvents.PLAYER_BURP, SoundSource.PLAYERS, 1.2F, 0.6F + r.nextFloat() * 0.2F);
            level.playSound(null, p.getX(), p.getY(), p.getZ(),
                    SoundEvents.SLIME_SQUISH, SoundSource.PLAYERS, 1.0F, 0.8F);
        }
    }

    // --------------------------------------------------------------------- glace

    /** Joueur figé pour quelques secondes quand il marche sur de la glace. */
    private static final Map<UUID, Long> GLACONS = new HashMap<>();
    /** Délai entre deux glaçons, sans quoi il gèle à chaque pas et ne peut jamais partir. */
    private static final Map<UUID, Long> GLACON_ATTENTE = new HashMap<>();
    /**
     * Freeze length in ticks, also sent to clients as the state duration.
     */
    private static final int GLACON_TICKS = 40;

    /**
     * Fige le joueur s'il marche sur de la glace. Renvoie vrai s'il est gelé
     * (la trace de feu s'interrompt alors).
     */
    private static boolean glacon(ServerPlayer p, ServerLevel level, long now) {
        // Freeze and cooldown are keyed by UUID in static maps.
        UUID id = p.getUUID();
        // Present only while a freeze is running or has just run out.
        Long fin = GLACONS.get(id);
        if (fin != null) {
            // Still frozen: snowflakes every other tick and report frozen.
            if (now < fin) {
                if (now % 2 == 0) {
                    level.sendParticles(ParticleTypes.SNOWFLAKE, p.getX(), p.getY() + 0.5, p.getZ(),
                            3, 0.4, 0.3, 0.4, 0.02);
                }
                return true;
            }
            // Freeze over: finGlacon clears it, then 30 ticks must pass before the next one.
            finGlacon(p, level);
            GLACON_ATTENTE.put(id, now + 30);
            return false;
        }
        // Only a grounded player past the cooldown can freeze.
        if (!p.onGround() || GLACON_ATTENTE.getOrDefault(id, 0L) > now) return false;
        // Block 0.2 below the feet, the one being walked on.
        BlockState sous = level.getBlockState(BlockPos.containing(p.getX(), p.getY() - 0.2, p.getZ()));
        // Any block in the ice tag triggers, not just plain ice.
        if (!sous.is(BlockTags.ICE)) return false;
        // The server only records the end time here and tells nearby clients state 0 for 40 ticks.
        GLACONS.put(id, now + GLACON_TICKS);
        Net.autour(p, new S2CEtat(p.getId(), 0, GLACON_TICKS));
        level.playSound(null, p.getX(), p.getY(), p.getZ(),
                SoundEvents.PLAYER_HURT_FREEZE, SoundSource.PLAYERS, 1.2F, 1.0F);
        level.playSound(null, p.getX(), p.getY(), p.getZ(),
                SoundEvents.GLASS_PLACE, SoundSource.PLAYERS, 1.2F, 0.8F);
        level.sendParticles(ParticleTypes.SNOWFLAKE, p.getX(), p.getY() + 1.0, p.getZ(),
                40, 0.5, 0.8, 0.5, 0.05);
        p.displayClientMessage(Component.literal("GLAÇON !")
                .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD), true);
        // Frozen this tick, so the caller skips the fire trail.
        return true;
    }

    private static void finGlacon(ServerPlayer p, ServerLevel level) {
        // Returns at once when no freeze is recorded, so arreter can call it unconditionally.
        if (GLACONS.remove(p.getUUID()) == null) return;
        // State 0 with duration 0 ends the freeze on clients.
        Net.autour(p, new S2CEtat(p.getId(), 0, 0));
        level.playSound(null, p.getX(), p.getY(), p.getZ(),
                SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 1.0F, 1.2F);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.ICE.defaultBlockState()),
                p.getX(), p.getY() + 0.6, p.getZ(), 30, 0.4, 0.4, 0.4, 0.1);
    }

    // -------------------------------------------------------------------- traces

    /**
     * Pose une traînée de bloc sous le joueur (magma ou glace), restaurée après un délai.
     * On ne touche qu'aux blocs pleins, destructibles, sans bloc-entité et hors portails.
     */
    private static void trace(ServerPlayer p, ServerLevel level, Block cible, long now) {
        // Airborne players leave no trail.
        if (!p.onGround()) return;
        // Same 0.2-below probe as glacon, so both see the same block.
        BlockPos sous = BlockPos.containing(p.getX(), p.getY() - 0.2, p.getZ());
        // The |= operator evaluates every call, so all five blocks are tried even after one
        // succeeds.
        boolean change = transformer(level, sous, cible, now);
        // le bloc sous les pieds et ses quatre voisins
        for (Direction d : Direction.Plane.HORIZONTAL) {
            change |= transformer(level, sous.relative(d), cible, now);
        }
        double x = p.getX(), y = p.getY() + 0.1, z = p.getZ();
        // Idle particles every tick; lava, snowball particles and sounds only when a block
        // actually changed.
        if (cible == Blocks.MAGMA_BLOCK) {
            level.sendParticles(ParticleTypes.FLAME, x, y, z, 4, 0.4, 0.05, 0.4, 0.02);
            if (change) {
                level.sendParticles(ParticleTypes.LAVA, x, y, z, 1, 0.3, 0.0, 0.3, 0.0);
                level.sendParticles(ParticleTypes.LARGE_SMOKE, x, y, z, 2, 0.3, 0.05, 0.3, 0.01);
                // Sound on about one changed tick in three.
                if (level.random.nextInt(3) == 0) {
                    level.playSound(null, x, y, z, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.3F, 1.4F);
                }
            }
        } else {
            level.sendParticles(ParticleTypes.SNOWFLAKE, x, y, z, 4, 0.4, 0.05, 0.4, 0.02);
            if (change) {
                level.sendParticles(ParticleTypes.ITEM_SNOWBALL, x, y, z, 3, 0.3, 0.05, 0.3, 0.02);
                if (level.random.nextInt(3) == 0) {
                    level.playSound(null, x, y, z, SoundEvents.GLASS_PLACE, SoundSource.PLAYERS, 0.4F, 1.6F);
                }
            }
        }
    }

    /** Pose {@code cible} en {@code q} s'il s'agit d'un vrai bloc plein de terrain. */
    private static boolean transformer(ServerLevel level, BlockPos q, Block cible, long now) {
        // Current block, kept as the restore target if it is replaced.
        BlockState s = level.getBlockState(q);
        // Magma never overwrites ice and ice never overwrites magma, so the two trails do not
        // erase each other.
        if (cible == Blocks.MAGMA_BLOCK && s.is(BlockTags.ICE)) return false;
        if (cible == Blocks.ICE && s.is(Blocks.MAGMA_BLOCK)) return false;
        // Skips blocks already converted, air, block entities, unbreakable blocks (negative
        // destroy speed), non-full blocks and portal frame or veil blocks.
        if (s.is(cible)
                || s.isAir()
                || s.hasBlockEntity() // coffre, four… : ne jamais toucher à ça
                || s.getDestroySpeed(level, q) < 0 // indestructible (bedrock…)
                || !s.isCollisionShapeFullBlock(level, q) // pas un bloc plein
                || s.getBlock() instanceof CadreBlock
                || s.getBlock() instanceof VoileBlock) {
            return false;
        }
        // le bloc d'origine revient après un délai
        DataPortails data = DataPortails.get(level.getServer());
        // Delay in seconds; at 0 or below the change is never recorded and stays in the world.
        int delai = Config.RESTAURATION_SOL.get();
        if (delai > 0) {
            String dim = Portails.dim(level);
            // déjà tracé ici : on garde l'ancien bloc, on change juste le bloc posé
            DataPortails.Resto deja = null;
            // Linear scan for a record at the same position and dimension.
            for (DataPortails.Resto r : data.restos) {
                if (r.pos.equals(q) && r.dim.equals(dim)) { deja = r; break; }
            }
            if (deja != null) {
                // An existing record keeps its first original block and its first restore time;
                // only the placed block changes.
                deja.pose = cible;
            } else {
                DataPortails.Resto r = new DataPortails.Resto();
                r.dim = dim;
                // Stored immutable, since q may come from relative() on a shared position.
                r.pos = q.immutable();
                r.ancien = s;
                r.pose = cible;
                // Delay in ticks plus 0..39 random ticks. Example: 30 seconds gives now + 600 to
                // now + 639.
                r.quand = now + delai * 20L + level.random.nextInt(40); // jamais tous en même temps
                data.restos.add(r);
            }
            data.setDirty();
        }
        // Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(q, cible.defaultBlockState(), 3);
        return true;
    }

    /** Remet les blocs d'origine quand leur délai est écoulé. */
    private static void restaurer(MinecraftServer server, long now) {
        // Records are shared by all dimensions; each one names its own dimension.
        DataPortails data = DataPortails.get(server);
        // Nothing recorded, nothing to save.
        if (data.restos.isEmpty()) return;
        boolean change = false;
        Iterator<DataPortails.Resto> it = data.restos.iterator();
        while (it.hasNext()) {
            DataPortails.Resto r = it.next();
            // Not due yet.
            if (now < r.quand) continue;
            ServerLevel level = niveau(server, r.dim);
            // Unknown dimension: the record is dropped and the data marked for saving.
            if (level == null) { it.remove(); change = true; continue; }
            // on attend que le chunk soit chargé
            if (!level.hasChunkAt(r.pos)) continue;
            BlockState cur = level.getBlockState(r.pos);
            // la glace a pu fondre en eau dans l'intervalle : on restaure quand même
            boolean fondu = r.pose == Blocks.ICE && cur.getFluidState().is(Fluids.WATER);
            // Only a block still equal to the placed one, or melted ice, is put back; anything
            // placed since is left alone.
            if (cur.is(r.pose) || fondu) {
                level.setBlock(r.pos, r.ancien, 3);
                level.sendParticles(ParticleTypes.POOF, r.pos.getX() + 0.5, r.pos.getY() + 1.0, r.pos.getZ() + 0.5,
                        2, 0.3, 0.05, 0.3, 0.0);
            }
            // marqué comme fait même si le bloc a changé entre-temps
            it.remove();
            change = true;
        }
        if (change) data.setDirty();
    }

    // ----------------------------------------------------------------- nourriture

    /**
     * Burgers, pizzas et tacos de Croptopia, seulement s'ils existent (le mod
     * est optionnel) ; sinon, repli sur de la nourriture vanilla.
     */
    private static Item[] nourritures() {
        // Rebuilt from the registry on every call, which is every third tick during the effect.
        List<Item> l = new ArrayList<>();
        for (String n : new String[]{"hamburger", "pizza", "taco"}) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("croptopia", n);
            // Only items actually registered are used; any subset of the three may be present.
            if (BuiltInRegistries.ITEM.containsKey(id)) l.add(BuiltInRegistries.ITEM.get(id));
        }
        // Vanilla foods are used only when none of the three is found.
        if (l.isEmpty()) {
            l.add(Items.COOKED_BEEF);
            l.add(Items.BREAD);
            l.add(Items.PUMPKIN_PIE);
            l.add(Items.COOKIE);
        }
        // Never empty, so the random pick in nourriture always has a choice.
        return l.toArray(new Item[0]);
    }

    /** Un objet à manger qui tombe du ciel autour du joueur. */
    private static void nourriture(ServerPlayer p, ServerLevel level, RandomSource r) {
        // Called every third tick while the effect runs.
        Item[] choix = nourritures();
        // Random angle and a radius uniform in 0..4.5, so drops cluster toward the player.
        double ang = r.nextDouble() * Math.PI * 2;
        double rr = r.nextDouble() * 4.5;
        // Spawns 7 to 11 blocks above the top of the player's box.
        ItemEntity e = new ItemEntity(level, p.getX() + Math.cos(ang) * rr,
                p.getY() + p.getBbHeight() + 7.0 + r.nextDouble() * 4.0,
                p.getZ() + Math.sin(ang) * rr,
                new ItemStack(choix[r.nextInt(choix.length)]));
        // Starts moving down at 0.2 blocks per tick.
        e.setDeltaMovement(0, -0.2, 0); // petite vitesse de départ vers le bas
        // Cannot be picked up for the first 10 ticks.
        e.setPickUpDelay(10);
        // 500 ticks, about 25 seconds, before the item despawns.
        e.lifespan = 500; // disparaît bien avant la durée normale
        level.addFreshEntity(e);
        // Pickup sound on about one drop in four.
        if (r.nextInt(4) == 0) {
            level.playSound(null, e.getX(), p.getY() + 2, e.getZ(),
                    SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.6F, 0.5F + r.nextFloat());
        }
    }

    // -------------------------------------------------------------------- météorites

    /** Une météorite qui tombe en biais autour du joueur. */
    private static void meteorite(ServerPlayer p, ServerLevel level, RandomSource r) {
        double ang = r.nextDouble() * Math.PI * 2;
        // Impact point on a ring 2.5 to 10.5 blocks from the player, at the player's height.
        double rr = 2.5 + r.nextDouble() * 8.0;
        Vec3 cible = new Vec3(p.getX() + Math.cos(ang) * rr, p.getY(), p.getZ() + Math.sin(ang) * rr);
        // Independent angle for the start, so the fall direction is random.
        double angDepart = r.nextDouble() * Math.PI * 2;
        // Starts 7 blocks to the side of the target and 24 to 30 above it.
        Vec3 depart = cible.add(Math.cos(angDepart) * 7.0, 24.0 + r.nextDouble() * 6.0, Math.sin(angDepart) * 7.0);
        // create may return null, and then nothing spawns.
        Meteorite m = PortailsChoix.METEORITE.get().create(level);
        if (m == null) return;
        m.moveTo(depart.x, depart.y, depart.z, 0, 0);
        // Straight line toward the target at 1.1 blocks per tick. Example: 7 across and 27 up is
        // about 27.9 blocks, roughly 25 ticks at that speed.
        m.setDeltaMovement(cible.subtract(depart).normalize().scale(1.1));
        level.addFreshEntity(m);
    }

    // ----------------------------------------------------------------- fin d'effet

    /** Termine proprement un effet : rend les attributs, détruit l'entité porteuse, etc. */
    private static void arreter(ServerPlayer p, Actif a, boolean remplace) {
        // Overworld time, for the K_NOFALL window set below.
        long now = maintenant(p.getServer());
        CompoundTag t = p.getPersistentData();
        ServerLevel level = p.serverLevel();
        // Each case undoes what demarrer or vivre set up; remplace tells whether a new choice
        // caused the end.
        switch (a.c) {
            case GEANT, MINUSCULE -> {
                // Base scale back to 1.0F, matching the 5.0F and 0.25F from demarrer.
                Taille.base(p, 1.0F);
                t.remove(K_TAILLE);
            }
            // Both speed choices share VITESSE_ID, so one removal covers either.
            case SUPER_VITESSE, ESCARGOT -> {
                AttributeInstance att = p.getAttribute(Attributes.MOVEMENT_SPEED);
                if (att != null) att.removeModifier(VITESSE_ID);
            }
            // Removes Jump Boost whatever its source.
            case SUPER_SAUT -> p.removeEffect(MobEffects.JUMP);
            case ZERO_GRAVITE -> {
                AttributeInstance g = p.getAttribute(Attributes.GRAVITY);
                // Removing by id is enough to restore normal gravity.
                if (g != null) g.removeModifier(LUNE_ID);
                // si on est en l'air à la fin, une chute lente courte amortit la retombée
                if (!remplace && !p.onGround()) {
                    // 120 ticks of slow falling, only on a natural end while airborne.
                    p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 120, 0, false, false, false));
                }
            }
            // Ghost end is shared with nettoyerConnexion.
            case FANTOME -> finFantome(p);
            case BALLON -> {
                // State 1 with duration 0 ends the balloon on clients.
                Net.autour(p, new S2CEtat(p.getId(), 1, 0));
                p.removeEffect(MobEffects.LEVITATION);
                // 200 ticks of slow falling when still in the air after a natural end.
                if (!p.onGround() && !remplace) {
                    p.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 200, 0, false, false, false));
                }
                level.playSound(null, p.getX(), p.getY(), p.getZ(),
                        SoundEvents.FIREWORK_ROCKET_BLAST, SoundSource.PLAYERS, 1.5F, 1.6F);
                level.sendParticles(ParticleTypes.POOF, p.getX(), p.getY() + 1.0, p.getZ(),
                        20, 0.5, 0.5, 0.5, 0.05);
            }
            // Entities already gone are skipped, since getEntity returns null. The lookup covers
            // only the player's current level.
            case VACHE_VOLANTE, NUAGE, POULET_GEANT, CLONES -> {
                for (UUID id : a.ents) {
                    Entity e = level.getEntity(id);
                    if (e instanceof MontureVolante m) m.finir();
                    else if (e instanceof PouletGeant g) g.finir();
                    else if (e instanceof CloneEntity c) c.pouf();
                }
            }
            // The fire trail end also thaws a running freeze.
            case TRACE_FEU -> finGlacon(p, level);
            case PELUCHE_AWARIZ, PELUCHE_TALCADO -> {
                // "off" is what this class passes to end a plush form.
                Taille.peluche(p, "off");
                t.remove(K_PELUCHE);
                level.sendParticles(ParticleTypes.POOF, p.getX(), p.getY() + 1.0, p.getZ(),
                        30, 0.5, 0.8, 0.5, 0.05);
            }
            case MOB_HASARD -> {
                // Taille.humain undoes the morph from demarrer.
                Taille.humain(p);
                t.remove(K_MORPH);
                level.sendParticles(ParticleTypes.POOF, p.getX(), p.getY() + 1.0, p.getZ(),
                        30, 0.5, 0.8, 0.5, 0.05);
                level.playSound(null, p.getX(), p.getY(), p.getZ(),
                        SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 1.2F, 1.2F);
            }
            default -> {
            }
        }
        // Every end waives fall damage for 200 ticks, even after a replacement.
        t.putLong(K_NOFALL, now + 200L);
        // Only a natural end of a timed effect shows the message; replaced effects end silently.
        if (!remplace && a.c.dureeTicks() > 0) {
            p.displayClientMessage(Component.literal("Fin de l'effet : " + a.c.nom)
                    .withStyle(ChatFormatting.GRAY), true);
        }
    }

    /** Fin du mode fantôme : mode de jeu, collisions, vol, sortie des murs. */
    private static void finFantome(ServerPlayer p) {
        // Flags are cleared first, so a later login does not run this again.
        CompoundTag t = p.getPersistentData();
        t.remove(K_FANTOME);
        // The saved mode is restored only when one was stored. An unparsable name gives SURVIVAL,
        // and SPECTATOR is turned into SURVIVAL.
        if (t.contains(K_MODE)) {
            GameType mode = GameType.byName(t.getString(K_MODE), GameType.SURVIVAL);
            t.remove(K_MODE);
            p.setGameMode(mode == GameType.SPECTATOR ? GameType.SURVIVAL : mode);
        }
        // State 2 with duration 0 ends the ghost on clients.
        Net.autour(p, new S2CEtat(p.getId(), 2, 0));
        // Turns block collision back on.
        p.noPhysics = false;
        // Checked after the mode restore, so creative and spectator keep their flight.
        if (!p.isCreative() && !p.isSpectator()) {
            p.getAbilities().mayfly = false;
            p.getAbilities().flying = false;
            p.onUpdateAbilities();
        }
        // le sortir d'un mur s'il y est resté coincé
        sortirDesMurs(p);
        // Particles at the final position, after any move out of walls.
        p.serverLevel().sendParticles(ParticleTypes.SOUL, p.getX(), p.getY() + 1.0, p.getZ(),
                20, 0.4, 0.8, 0.4, 0.03);
    }

    /** Si le joueur est coincé dans des blocs, on le monte juste au-dessus (sinon au sommet du terrain). */
    private static void sortirDesMurs(ServerPlayer p) {
        ServerLevel l = p.serverLevel();
        // Nothing to do when the box is already free.
        if (l.noCollision(p, p.getBoundingBox())) return;
        // Tries up to 48 blocks upward, one at a time, and moves to the first free box.
        for (int dy = 1; dy <= 48; dy++) {
            AABB b = p.getBoundingBox().move(0, dy, 0);
            if (l.noCollision(p, b)) {
                p.teleportTo(p.getX(), p.getY() + dy, p.getZ());
                return;
            }
        }
        // Fallback: top of the column from the heightmap, ignoring leaves, centred in the block.
        BlockPos top = l.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, p.blockPosition());
        p.teleportTo(top.getX() + 0.5, top.getY(), top.getZ() + 0.5);
    }

    // ----------------------------------------------------------- connexion/reset

    /** Termine tous les effets du joueur. */
    public static void arreterTout(ServerPlayer p) {
        // Removed from the map before each arreter call, with remplace true, so no end messages or
        // slow-fall cushions.
        List<Actif> l = ACTIFS.remove(p.getUUID());
        if (l != null) for (Actif a : l) arreter(p, a, true);
        // Also ends any flying mount the player is riding, even one no tracked effect owns.
        if (p.getVehicle() instanceof MontureVolante m) m.finir();
    }

    /** Défait les états persistants laissés par des effets (à la connexion). */
    public static void nettoyerConnexion(ServerPlayer p) {
        // Each flag below is undone and cleared on its own, so any mix left behind is handled.
        CompoundTag t = p.getPersistentData();
        // Resets the base scale and also calls Taille.ballon with false.
        if (t.getBoolean(K_TAILLE)) {
            Taille.base(p, 1.0F);
            Taille.ballon(p, false);
            t.remove(K_TAILLE);
        }
        // Either the saved mode or the ghost flag is enough to run the full ghost end.
        if (t.contains(K_MODE) || t.getBoolean(K_FANTOME)) finFantome(p);
        if (t.getBoolean(K_PELUCHE)) {
            Taille.peluche(p, "off");
            t.remove(K_PELUCHE);
        }
        if (t.getBoolean(K_MORPH)) {
            Taille.humain(p);
            t.remove(K_MORPH);
        }
        // une lévitation à amplificateur négatif est un reste : on la retire
        MobEffectInstance lev = p.getEffect(MobEffects.LEVITATION);
        // Only levitation with a negative amplifier is removed; normal levitation is kept.
        if (lev != null && lev.getAmplifier() < 0) p.removeEffect(MobEffects.LEVITATION);
    }

    /** Vrai s'il faut annuler les dégâts de chute (effet en cours ou juste fini). */
    public static boolean sansDegatsDeChute(Player p) {
        // True while any effect is tracked, or while K_NOFALL is ahead of the player's level time;
        // an absent key reads as 0.
        return aUnEffet(p) || p.getPersistentData().getLong(K_NOFALL) > p.level().getGameTime();
    }

    static ServerLevel niveau(MinecraftServer server, String dim) {
        // tryParse returns null for a malformed id.
        ResourceLocation id = ResourceLocation.tryParse(dim);
        // Null when the id is malformed or no level with that dimension is loaded; callers check
        // for it.
        return id == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, id));
    }
}
