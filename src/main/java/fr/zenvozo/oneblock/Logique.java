/*
 * Runs a one-block game around a single recorded position, whose block is replaced after every
 * break instead of being destroyed. Breaks at that position are cancelled and the real drops and
 * tool wear are applied. The break counters then advance, and either a level-up with a large chest
 * or a weighted draw follows; the draw yields a chest, a rare block, or an ordinary block with a
 * possible mob. Persistent state comes from OneBlockData on each call, while the static boss bar
 * is in-memory only and rebuilt lazily. A server tick handler restores the block if it vanishes,
 * draws sparkles, and shows the bar to nearby players.
 */
package fr.zenvozo.oneblock;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.Fallable;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

/**
 * Tout le comportement : une SEULE instance du bloc, qui change selon le tirage
 * pondéré du palier, drope ses vrais items au cassage, donne des coffres de butin,
 * fait apparaître des mobs, et fait monter de palier de façon durable.
 */
public final class Logique {

    /**
     * The returned dimension id string is compared with the stored d.dim in niveau and casse, so
     * d.dim must be stored in this same format.
     */
    public static String dim(Level l) { return l.dimension().location().toString(); }

    // ------------------------------------------------------------------
    // /oneblock : statut, off, on, tp, reset, palier
    // ------------------------------------------------------------------

    @SubscribeEvent
    public void commandes(RegisterCommandsEvent e) {
        // A bare /oneblock shows the status, and reset is palier 1. The palier argument is bounded
        // to 1..Paliers.nombre(), so palier() never receives an out-of-range level from a command.
        e.getDispatcher().register(Commands.literal("oneblock")
                .executes(ctx -> statut(ctx.getSource()))
                .then(Commands.literal("off").executes(ctx -> off(ctx.getSource())))
                .then(Commands.literal("on").executes(ctx -> on(ctx.getSource())))
                .then(Commands.literal("tp").executes(ctx -> tp(ctx.getSource())))
                .then(Commands.literal("reset").executes(ctx -> palier(ctx.getSource(), 1)))
                .then(Commands.literal("palier").then(Commands.argument("n", IntegerArgumentType.integer(1, Paliers.nombre()))
                        .executes(ctx -> palier(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "n"))))));
    }

    /**
     * Always returns 1. The full report is shown only when the game is active and a position is
     * recorded.
     */
    private static int statut(CommandSourceStack src) {
        OneBlockData d = OneBlockData.get(src.getServer());
        if (d.actif && d.pos != null) {
            Paliers.Palier p = Paliers.palier(d.palier);
            // Example line: "Palier 2 · name (3/15), 40 blocs cassés au total." The second number
            // is the current level's break threshold.
            src.sendSuccess(() -> Component.literal("One Block en " + d.pos.toShortString()
                    + " — Palier " + d.palier + " · " + p.nom()
                    + " (" + d.cassages + "/" + p.cassages() + "), "
                    + d.total + " blocs cassés au total.").withStyle(ChatFormatting.AQUA), false);
            src.sendSuccess(() -> Component.literal("/oneblock off = désactiver (le bloc redevient normal) · on = réactiver · palier <n> · reset · tp")
                    .withStyle(ChatFormatting.GRAY), false);
        } else {
            src.sendSuccess(() -> Component.literal("Aucun One Block actif. Pose le bloc « One Block » (onglet créatif) pour lancer une partie.")
                    .withStyle(ChatFormatting.GRAY), false);
        }
        return 1;
    }

    /** Désactive le jeu : le bloc redevient un bloc normal que l'on peut casser pour de vrai. */
    private static int off(CommandSourceStack src) {
        OneBlockData d = OneBlockData.get(src.getServer());
        d.actif = false;
        d.setDirty();
        // Removes the bar immediately rather than waiting for the tick. Since casse checks
        // d.actif, breaks at the position are no longer intercepted, so the block left there
        // behaves normally.
        if (barre != null) { barre.removeAllPlayers(); barre = null; }
        src.sendSuccess(() -> Component.literal("One Block désactivé : le bloc est redevenu un bloc normal (tu peux le casser pour de vrai). /oneblock on pour reprendre.")
                .withStyle(ChatFormatting.YELLOW), true);
        return 1;
    }

    /** Réactive le jeu : le bloc reprend son tirage à l'endroit repéré. */
    private static int on(CommandSourceStack src) {
        OneBlockData d = OneBlockData.get(src.getServer());
        // Without a recorded position there is nothing to reactivate, so the command reports
        // failure with 0.
        if (d.pos == null) {
            src.sendSuccess(() -> Component.literal("Aucune position enregistrée : pose d'abord le bloc « One Block ».")
                    .withStyle(ChatFormatting.RED), false);
            return 0;
        }
        d.actif = true;
        d.setDirty();
        ServerLevel l = niveau(src.getServer(), d);
        // A block is drawn only when the spot has become air; an existing block is kept. If the
        // level is not found here, the once-per-second tick check refills air or liquid once the
        // chunk is loaded.
        if (l != null && l.getBlockState(d.pos).isAir()) {
            poser(l, d, Paliers.tirer(l.random, Paliers.palier(d.palier).blocs(), d.dernier));
        }
        src.sendSuccess(() -> Component.literal("One Block réactivé au palier " + d.palier + ".")
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * getPlayerOrException throws for non-player sources, which the command system reports as an
     * error.
     */
    private static int tp(CommandSourceStack src) throws CommandSyntaxException {
        OneBlockData d = OneBlockData.get(src.getServer());
        ServerPlayer p = src.getPlayerOrException();
        ServerLevel l = niveau(src.getServer(), d);
        if (d.pos == null || l == null) {
            p.displayClientMessage(Component.literal("Aucun One Block.").withStyle(ChatFormatting.RED), false);
            return 0;
        }
        // The +0.5 offsets centre the player on the block and +1 stands them on its top face,
        // keeping their current rotation.
        p.teleportTo(l, d.pos.getX() + 0.5, d.pos.getY() + 1, d.pos.getZ() + 0.5, p.getYRot(), p.getXRot());
        return 1;
    }

    /**
     * Sets the level and resets progress even while the game is off. The block is redrawn and the
     * level announced only when active and placed. An empty previous id is passed to the draw here
     * instead of d.dernier.
     */
    private static int palier(CommandSourceStack src, int n) {
        OneBlockData d = OneBlockData.get(src.getServer());
        d.palier = n;
        d.cassages = 0;
        d.setDirty();
        ServerLevel l = niveau(src.getServer(), d);
        if (l != null && d.actif && d.pos != null) {
            annoncerPalier(l, d);
            poser(l, d, Paliers.tirer(l.random, Paliers.palier(n).blocs(), ""));
        }
        // Refreshing the bar also removes it when the game is inactive.
        barre(src.getServer(), d);
        src.sendSuccess(() -> Component.literal("Palier " + n + " · " + Paliers.palier(n).nom())
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    // ------------------------------------------------------------------
    // Démarrage (le joueur pose le bloc « One Block » du créatif)
    // ------------------------------------------------------------------

    static ServerLevel niveau(MinecraftServer server, OneBlockData d) {
        // Linear scan of loaded levels by dimension string; returns null when no loaded level
        // matches d.dim.
        for (ServerLevel l : server.getAllLevels()) {
            if (dim(l).equals(d.dim)) return l;
        }
        return null;
    }

    /**
     * The caller must have set d.pos and d.dim, since poser writes at d.pos. qui may be null, in
     * which case the starter's name is left out of the message.
     */
    public static void demarrer(ServerLevel l, OneBlockData d, ServerPlayer qui) {
        poser(l, d, "grass_block");
        l.playSound(null, d.pos, SoundEvents.PLAYER_LEVELUP, SoundSource.BLOCKS, 1.0F, 1.0F);
        for (ServerPlayer p : l.getServer().getPlayerList().getPlayers()) {
            titre(p, "ONE BLOCK", "Palier 1 · Plaines — casse-le, il revient toujours !", 10, 60, 20);
            p.sendSystemMessage(Component.literal("ONE BLOCK lancé" + (qui != null ? " par " + qui.getGameProfile().getName() : "")
                    + " ! Casse le bloc : il réapparaît à chaque fois, différent. 15 cassages pour le palier 2.")
                    .withStyle(ChatFormatting.GREEN));
        }
        barre(l.getServer(), d);
    }

    // ------------------------------------------------------------------
    // Cassage : tirage, butin, mobs, paliers
    // ------------------------------------------------------------------

    @SubscribeEvent
    public void casse(BlockEvent.BreakEvent e) {
        // Client-side levels are ignored; all game state is handled on the server.
        if (!(e.getLevel() instanceof ServerLevel l)) return;
        OneBlockData d = OneBlockData.get(l.getServer());
        if (!d.actif || d.pos == null) return;                                    // pas de partie en cours
        // Both position and dimension must match, so the same coordinates in another dimension
        // break normally.
        if (!d.pos.equals(e.getPos()) || !d.dim.equals(dim(l))) return;

        // Because the break is cancelled, vanilla produces no drops, so drops and tool damage are
        // applied by hand just below.
        e.setCanceled(true);                                                      // le bloc NE se détruit PAS
        Player player = e.getPlayer();
        BlockState state = e.getState();
        BlockEntity be = l.getBlockEntity(d.pos);
        ItemStack outil = player.getMainHandItem();
        // Creative players get neither drops nor tool wear, matching a normal creative break.
        if (!player.isCreative()) {
            Block.dropResources(state, l, d.pos, be, player, outil);              // les VRAIS items du bloc
            outil.mineBlock(l, state, d.pos, player);                             // l'outil s'use
        }
        // Uses the state that was broken, not the one placed afterwards, so the effect shows the
        // right block.
        l.levelEvent(2001, d.pos, Block.getId(state));                            // effet de cassage

        d.cassages++;
        d.total++;
        Paliers.Palier p = Paliers.palier(d.palier);

        // Example with a threshold of 15: the 15th break moves level 1 to 2 and resets cassages to
        // 0. On the last level this is never true, so cassages and total just keep growing and
        // only tirage runs.
        boolean nouveauPalier = d.cassages >= p.cassages() && d.palier < Paliers.nombre();
        if (nouveauPalier) {
            d.palier++;
            d.cassages = 0;
            p = Paliers.palier(d.palier);
            annoncerPalier(l, d);
            // A level-up replaces the ordinary draw: the next "block" is a chest filled with 10
            // loot draws from the new level.
            coffre(l, d, p, 10);                                                  // grand coffre de palier
        } else {
            tirage(l, d, p);                                                      // le prochain bloc
        }
        // Marks the saved data dirty after the counter changes so they persist.
        d.setDirty();
        barre(l.getServer(), d);
    }

    /**
     * One uniform x in [0,1) is split into bands: chest first, then rare, then ordinary; the mob
     * test reuses what remains of x. Example with chest 0.05, rare 0.1, mob 0.2: x=0.03 gives a
     * chest. x=0.12 becomes 0.07 < 0.1, giving a rare block. x=0.2 becomes 0.15, then 0.05 < 0.2,
     * giving an ordinary block plus a mob.
     */
    private static void tirage(ServerLevel l, OneBlockData d, Paliers.Palier p) {
        RandomSource r = l.random;
        double x = r.nextDouble();
        // A random chest gets 4 to 7 draws (4 + nextInt(4)) and returns early, so no block or mob
        // follows.
        if (x < p.chanceCoffre()) { coffre(l, d, p, 4 + r.nextInt(4)); return; }
        x -= p.chanceCoffre();
        if (x < p.chanceRare()) {
            String id = Paliers.tirer(r, p.rares(), d.dernier);
            // poser reports true only if the requested rare id was placed unchanged. If it
            // substituted another block, no rare effects play and control falls through to an
            // ordinary draw.
            if (poser(l, d, id)) {
                l.playSound(null, d.pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0F, 1.2F);
                l.sendParticles(ParticleTypes.END_ROD, d.pos.getX() + 0.5, d.pos.getY() + 1.2, d.pos.getZ() + 0.5, 20, 0.4, 0.4, 0.4, 0.05);
                dire(l, d.pos, "BLOC RARE !", ChatFormatting.LIGHT_PURPLE);
                return;
            }
        }
        x -= p.chanceRare();
        String id = Paliers.tirer(r, p.blocs(), d.dernier);
        poser(l, d, id);
        if (x < p.chanceMob()) mob(l, d, p);
    }

    /** Pose un bloc d'après son id (le filtre pour qu'il se tienne comme une vraie génération). */
    static boolean poser(ServerLevel l, OneBlockData d, String id) {
        // The requested id is kept so the caller can tell whether a substitute was placed.
        String demande = id;
        // BuiltInRegistries.BLOCK returns air for an unknown id, which the loop below rejects like
        // any unusable block.
        Block b = BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace(id));
        BlockState st = (b == null) ? null : b.defaultBlockState();
        int essais = 0;
        // Redraws from the current level's ordinary list while the block is air, gravity-affected,
        // unable to survive at the spot, or without collision. essais only advances when a redraw
        // is needed, giving at most 12 redraws.
        while ((st == null || b == Blocks.AIR || b instanceof Fallable || !st.canSurvive(l, d.pos)
                || st.getCollisionShape(l, d.pos).isEmpty()) && essais++ < 12) {
            id = Paliers.tirer(l.random, Paliers.palier(d.palier).blocs(), d.dernier);
            b = BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace(id));
            st = (b == null) ? null : b.defaultBlockState();
        }
        // Last resort is stone. Air needs no separate test here because its empty collision shape
        // already fails the check.
        if (st == null || b instanceof Fallable || !st.canSurvive(l, d.pos) || st.getCollisionShape(l, d.pos).isEmpty()) {
            st = Blocks.STONE.defaultBlockState();
            id = "stone";
        }
        // Flag 3 updates neighbours and sends the change to clients.
        l.setBlock(d.pos, st, 3);
        // Records the id actually placed, which later draws pass back to Paliers.tirer as the
        // previous block.
        d.dernier = id;
        d.setDirty();
        return id.equals(demande);
    }

    /** Pose un VRAI coffre orienté et l'empli de butin selon le palier. */
    private static void coffre(ServerLevel l, OneBlockData d, Paliers.Palier p, int nb) {
        // The chest faces a random horizontal direction.
        Direction f = Direction.Plane.HORIZONTAL.getRandomDirection(l.random);
        l.setBlock(d.pos, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, f), 3);
        d.dernier = "chest";
        // Loot is inserted only if the placed block has a chest block entity.
        if (l.getBlockEntity(d.pos) instanceof ChestBlockEntity be) {
            Set<Integer> slots = new HashSet<>();
            for (int i = 0; i < nb; i++) {
                ItemStack s = butin(l.random, l.registryAccess(), p);
                // Empty stacks from substitute or unknown entries use up a draw without taking a
                // slot, so a chest can hold fewer than nb stacks.
                if (s.isEmpty()) continue;
                int slot;
                // Picks random slots until a free one of the 27 is found. Once all 27 are used the
                // loop stops and a random slot is overwritten; with the callers' nb of at most 10
                // that never happens.
                do { slot = l.random.nextInt(27); } while (slots.contains(slot) && slots.size() < 27);
                slots.add(slot);
                be.setItem(slot, s);
            }
        }
        l.playSound(null, d.pos, SoundEvents.CHEST_OPEN, SoundSource.BLOCKS, 0.6F, 1.3F);
        l.sendParticles(ParticleTypes.HAPPY_VILLAGER, d.pos.getX() + 0.5, d.pos.getY() + 1.1, d.pos.getZ() + 0.5, 12, 0.4, 0.3, 0.4, 0.05);
    }

    /** Fabrique le butin : nom_d_item ou nom_d_item*quantité, parfois enchanté. */
    private static ItemStack butin(RandomSource r, RegistryAccess ra, Paliers.Palier p) {
        // Entries are "id" or "id*count", e.g. "bread*6" gives id bread and n 6. k > 0 keeps the
        // id non-empty, and a non-numeric count makes parseInt throw.
        String s = p.coffre()[r.nextInt(p.coffre().length)];
        String id = s;
        int n = 1;
        int k = s.indexOf('*');
        if (k > 0) { id = s.substring(0, k); n = Integer.parseInt(s.substring(k + 1)); }
        // Entries ending in "_substitute" yield nothing.
        if (id.endsWith("_substitute")) return ItemStack.EMPTY;
        // A plain book is enchanted at power 15 to 34 from the random-loot enchantment tag.
        if (id.equals("enchanted_book")) {
            return EnchantmentHelper.enchantItem(r, new ItemStack(Items.BOOK), 15 + r.nextInt(20),
                    ra, enchantements(ra, EnchantmentTags.ON_RANDOM_LOOT));
        }
        Item it = BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(id));
        // An unknown item id resolves to air in this registry and yields an empty stack.
        if (it == null || it == Items.AIR) return ItemStack.EMPTY;
        // The count is reduced by up to about half. Example: n=6 gives nextInt(3) in 0..2, so 4 to
        // 6 items; n=1 gives max(1,0)=1, so exactly 1.
        ItemStack st = new ItemStack(it, Math.max(1, n - r.nextInt(Math.max(1, n / 2))));
        // Enchantable items have a 35% chance of an enchantment at power 10 to 24, drawn from the
        // enchanting-table tag.
        if (st.isEnchantable() && r.nextFloat() < 0.35F) {
            st = EnchantmentHelper.enchantItem(r, st, 10 + r.nextInt(15), ra,
                    enchantements(ra, EnchantmentTags.IN_ENCHANTING_TABLE));
        }
        return st;
    }

    /**
     * Returns the named holder set for the tag, or an empty Optional when the tag is absent.
     */
    private static Optional<HolderSet.Named<Enchantment>> enchantements(RegistryAccess ra,
                                                                        TagKey<Enchantment> tag) {
        return ra.registryOrThrow(Registries.ENCHANTMENT).getTag(tag);
    }

    /** Fait apparaître un mob qui jaillit du bloc. */
    private static void mob(ServerLevel l, OneBlockData d, Paliers.Palier p) {
        // An id with no matching entity type, or a failed creation, makes the call return without
        // spawning anything.
        String id = Paliers.tirer(l.random, p.mobs(), "");
        EntityType<?> t = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.withDefaultNamespace(id)).orElse(null);
        if (t == null) return;
        Entity e = t.create(l);
        if (e == null) return;
        // Places the mob on top of the block, centred, facing a random yaw.
        e.moveTo(d.pos.getX() + 0.5, d.pos.getY() + 1.0, d.pos.getZ() + 0.5, l.random.nextFloat() * 360.0F, 0.0F);
        // Spawn finalisation runs before the entity is added, so difficulty-based setup applies to
        // the mob.
        if (e instanceof Mob m) EventHooks.finalizeMobSpawn(m, l, l.getCurrentDifficultyAt(d.pos), MobSpawnType.EVENT, null);
        l.addFreshEntity(e);
        // Velocity is set after adding: 0.55 upward with up to ±0.1 of horizontal jitter, so the
        // mob pops out of the block.
        e.setDeltaMovement((l.random.nextDouble() - 0.5) * 0.2, 0.55, (l.random.nextDouble() - 0.5) * 0.2);
        l.playSound(null, d.pos, SoundEvents.CHICKEN_EGG, SoundSource.BLOCKS, 1.0F, 0.7F);
        l.sendParticles(ParticleTypes.POOF, d.pos.getX() + 0.5, d.pos.getY() + 1.2, d.pos.getZ() + 0.5, 15, 0.3, 0.3, 0.3, 0.05);
    }

    /**
     * Announces d.palier as currently stored, so callers must update the level before calling. The
     * subtitle changes on the final level.
     */
    private static void annoncerPalier(ServerLevel l, OneBlockData d) {
        Paliers.Palier p = Paliers.palier(d.palier);
        l.playSound(null, d.pos, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.BLOCKS, 1.0F, 1.0F);
        l.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, d.pos.getX() + 0.5, d.pos.getY() + 1.5, d.pos.getZ() + 0.5, 80, 0.6, 0.8, 0.6, 0.35);
        for (ServerPlayer pl : l.getServer().getPlayerList().getPlayers()) {
            titre(pl, "PALIER " + d.palier + " : " + p.nom().toUpperCase(),
                    d.palier < Paliers.nombre() ? p.cassages() + " cassages pour le suivant — un coffre de palier t'attend !"
                            : "Le palier final : tout est mélangé, jusqu'à l'infini !", 10, 70, 20);
            pl.sendSystemMessage(Component.literal("★ PALIER " + d.palier + " · " + p.nom() + " ★")
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        }
    }

    // ------------------------------------------------------------------
    // Effets persistants autour du bloc (persistance via re-application périodique)
    // ------------------------------------------------------------------

    private static ServerBossEvent barre;

    /**
     * Removes the bar when inactive, otherwise creates it if needed and refreshes its name, colour
     * and progress; players are added by the tick handler. Example: 3 of 15 breaks gives progress
     * 0.2, clamped to 1. The final level shows total blocks and a full bar.
     */
    private static void barre(MinecraftServer server, OneBlockData d) {
        if (!d.actif || d.pos == null) { if (barre != null) { barre.removeAllPlayers(); barre = null; } return; }
        Paliers.Palier p = Paliers.palier(d.palier);
        // The empty name is replaced just below on the same call.
        if (barre == null) barre = new ServerBossEvent(Component.literal(""), BossEvent.BossBarColor.GREEN, BossEvent.BossBarOverlay.NOTCHED_10);
        String prog = d.palier < Paliers.nombre() ? d.cassages + " / " + p.cassages() : "∞ · " + d.total + " blocs";
        barre.setName(Component.literal("One Block — Palier " + d.palier + " · " + p.nom() + "   " + prog).withStyle(ChatFormatting.WHITE));
        barre.setColor(p.couleur());
        barre.setProgress(d.palier < Paliers.nombre() ? Math.min(1.0F, (float) d.cassages / p.cassages()) : 1.0F);
    }

    /**
     * Golden dust colour at size 0.9, shared by every sparkle.
     */
    private static final DustParticleOptions OR = new DustParticleOptions(new Vector3f(1.0F, 0.8F, 0.25F), 0.9F);

    /**
     * Each call draws two sparkles along the block's edges. One coordinate runs freely along t in
     * [0,1); the other two are pinned at -0.02 or 1.02, just outside the faces. Example: case 0
     * puts the particle on an edge parallel to X.
     */
    private void etincelles(MinecraftServer server) {
        OneBlockData d = OneBlockData.get(server);
        if (!d.actif || d.pos == null) return;
        ServerLevel l = niveau(server, d);
        if (l == null || !l.hasChunkAt(d.pos)) return;
        RandomSource r = l.random;
        for (int k = 0; k < 2; k++) {
            double t = r.nextDouble(), a = r.nextBoolean() ? -0.02 : 1.02, b = r.nextBoolean() ? -0.02 : 1.02;
            double x, y, z;
            switch (r.nextInt(3)) { case 0 -> { x = t; y = a; z = b; } case 1 -> { x = a; y = t; z = b; } default -> { x = a; y = b; z = t; } }
            l.sendParticles(OR, d.pos.getX() + x, d.pos.getY() + y, d.pos.getZ() + z, 1, 0, 0, 0, 0);
        }
        // On about one call in six, a wax particle also appears above the block.
        if (r.nextInt(6) == 0) l.sendParticles(ParticleTypes.WAX_ON, d.pos.getX() + 0.5, d.pos.getY() + 1.1, d.pos.getZ() + 0.5, 1, 0.35, 0.05, 0.35, 0);
    }

    /**
     * Sparkles run every 4 ticks; the refill and bar visibility work runs every 20 ticks.
     */
    @SubscribeEvent
    public void tick(ServerTickEvent.Post e) {
        if (e.getServer().getTickCount() % 4 == 0) etincelles(e.getServer());
        if (e.getServer().getTickCount() % 20 != 0) return;
        OneBlockData d = OneBlockData.get(e.getServer());
        // An inactive game drops the bar here too, covering changes not made through the commands.
        if (!d.actif || d.pos == null) { if (barre != null) { barre.removeAllPlayers(); barre = null; } return; }
        ServerLevel l = niveau(e.getServer(), d);
        // Skips work when the level or the chunk is not loaded, so the check never forces a chunk
        // to load.
        if (l == null || !l.hasChunkAt(d.pos)) return;
        // garde une surface solide (si quelque chose enlève le bloc)
        if (l.getBlockState(d.pos).isAir() || l.getBlockState(d.pos).liquid()) {
            // Draws from the current level's ordinary list as a break would, but without counting
            // a break or advancing levels.
            poser(l, d, Paliers.tirer(l.random, Paliers.palier(d.palier).blocs(), d.dernier));
        }
        // The bar field is not saved, so after a restart it is rebuilt from the stored data on the
        // first qualifying tick.
        if (barre == null) barre(e.getServer(), d);
        for (ServerPlayer p : e.getServer().getPlayerList().getPlayers()) {
            // Only players in the same level within 96 blocks see the bar; others are removed from
            // it each second.
            boolean proche = p.level() == l && p.blockPosition().distSqr(d.pos) < 96 * 96;
            if (proche) barre.addPlayer(p); else barre.removePlayer(p);
        }
    }

    // ------------------------------------------------------------------
    // Outils d'affichage
    // ------------------------------------------------------------------

    private static void titre(ServerPlayer p, String t, String sous, int in, int stay, int out) {
        // The timing packet is sent before the texts; the values are fade-in, stay and fade-out in
        // ticks.
        p.connection.send(new ClientboundSetTitlesAnimationPacket(in, stay, out));
        p.connection.send(new ClientboundSetSubtitleTextPacket(Component.literal(sous).withStyle(ChatFormatting.YELLOW)));
        p.connection.send(new ClientboundSetTitleTextPacket(Component.literal(t).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)));
    }

    /**
     * Shows the text in the action bar, only to players of that level within 48 blocks of pos.
     */
    private static void dire(ServerLevel l, BlockPos pos, String txt, ChatFormatting c) {
        for (ServerPlayer p : l.players()) if (p.blockPosition().distSqr(pos) < 48 * 48) {
            p.displayClientMessage(Component.literal(txt).withStyle(c, ChatFormatting.BOLD), true);
        }
    }
}
