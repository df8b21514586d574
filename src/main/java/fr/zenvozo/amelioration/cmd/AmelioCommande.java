/*
 * Registers the operator-only /amelio command tree with Brigadier and implements each subcommand
 * as a static handler. Most handlers first resolve the named chantier through chantier(), which
 * aborts the command with an error if the name is unknown. They then change fields on it, save it
 * with Chantiers.modifie, and report back through ok(). Handlers that build, clear, start or move
 * works delegate to GestionTravaux: a non-null component returned from it is sent as the failure
 * and the handler returns 0. Handlers return 1 on success and 0 on failure, except liste and
 * schems, which return how many entries they listed.
 */
package fr.zenvozo.amelioration.cmd;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import fr.zenvozo.amelioration.ModBlocks;
import fr.zenvozo.amelioration.ModItems;
import fr.zenvozo.amelioration.Txt;
import fr.zenvozo.amelioration.bloc.MachineBlockEntity;
import fr.zenvozo.amelioration.bloc.PlaceurItem;
import fr.zenvozo.amelioration.chantier.Chantier;
import fr.zenvozo.amelioration.chantier.Chantiers;
import fr.zenvozo.amelioration.chantier.Niveau;
import fr.zenvozo.amelioration.schem.Schems;
import fr.zenvozo.amelioration.travaux.GestionTravaux;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/** {@code /amelio ...} (niveau permission 2). */
public final class AmelioCommande {
    /**
     * Only static members are used; the private constructor keeps the class from being
     * instantiated.
     */
    private AmelioCommande() {}

    /**
     * Runs on every suggestion request, so newly created or deleted chantiers show up at once;
     * SharedSuggestionProvider.suggest keeps only the names matching what has been typed so far.
     */
    private static final SuggestionProvider<CommandSourceStack> CHANTIERS = (ctx, b) -> SharedSuggestionProvider.suggest(
            Chantiers.tous(ctx.getSource().getServer()).stream().map(c -> c.nom), b);

    /** Suggestions des fichiers .schem (entre guillemets s'ils contiennent un espace). */
    private static final SuggestionProvider<CommandSourceStack> SCHEMS = (ctx, b) -> SharedSuggestionProvider.suggest(
            Schems.lister().stream().map(s -> s.contains(" ") ? "\"" + s + "\"" : s), b);

    /** Enregistre l'arbre de commandes {@code /amelio}. */
    public static void enregistrer(CommandDispatcher<CommandSourceStack> d) {
        // The permission check sits on the root literal, so every subcommand inherits it, and a
        // bare /amelio shows the help. Each greedyString argument is the last node of its branch
        // because it takes the rest of the line; that is why level names in ajouter and renommer
        // and the objet text can contain spaces. The schem argument uses string(), which accepts
        // one word or a quoted string, matching the quoting done in SCHEMS. creer takes a plain
        // word without suggestions because the name does not exist yet. Level arguments accept -1,
        // which vider also uses to mean the emptied state.
        d.register(Commands.literal("amelio").requires(s -> s.hasPermission(2))
                .executes(AmelioCommande::aide)
                .then(Commands.literal("aide").executes(AmelioCommande::aide))
                .then(Commands.literal("creer").then(Commands.argument("chantier", StringArgumentType.word())
                        .executes(AmelioCommande::creer)))
                .then(Commands.literal("supprimer").then(arg().executes(AmelioCommande::supprimer)))
                .then(Commands.literal("liste").executes(AmelioCommande::liste))
                .then(Commands.literal("infos").then(arg().executes(AmelioCommande::infos)))
                .then(Commands.literal("schems").executes(AmelioCommande::schems))
                .then(Commands.literal("origine").then(arg().executes(AmelioCommande::origine)))
                .then(Commands.literal("plateforme").then(arg()
                        .executes(ctx -> plateforme(ctx, false))
                        .then(Commands.literal("aucune").executes(ctx -> plateforme(ctx, true)))))
                .then(Commands.literal("ajouter").then(arg().then(Commands.argument("schem", StringArgumentType.string())
                        .suggests(SCHEMS)
                        .executes(ctx -> ajouter(ctx, null))
                        .then(Commands.argument("nom", StringArgumentType.greedyString())
                                .executes(ctx -> ajouter(ctx, StringArgumentType.getString(ctx, "nom")))))))
                .then(Commands.literal("niveau").then(arg().then(Commands.argument("n", IntegerArgumentType.integer(-1, 99))
                        .executes(AmelioCommande::niveau))))
                .then(Commands.literal("vider").then(arg().executes(AmelioCommande::vider)))
                .then(Commands.literal("lancer").then(arg()
                        .executes(ctx -> lancer(ctx, null))
                        .then(Commands.argument("n", IntegerArgumentType.integer(-1, 99))
                                .executes(ctx -> lancer(ctx, IntegerArgumentType.getInteger(ctx, "n"))))))
                .then(Commands.literal("terminer").then(arg().executes(AmelioCommande::terminer)))
                .then(Commands.literal("machine").then(arg().executes(AmelioCommande::machine)
                        .then(Commands.literal("ici").executes(AmelioCommande::machineIci))))
                .then(Commands.literal("lier").then(arg().executes(AmelioCommande::lier)))
                .then(Commands.literal("bloc").then(arg().executes(AmelioCommande::bloc)))
                .then(Commands.literal("poser").then(arg().executes(AmelioCommande::poser)))
                .then(Commands.literal("reglages").then(arg().executes(AmelioCommande::reglages)))
                .then(Commands.literal("duree").then(arg().then(Commands.argument("secondes", IntegerArgumentType.integer(5, 120))
                        .executes(AmelioCommande::duree))))
                .then(Commands.literal("grues").then(arg().then(Commands.argument("nombre", IntegerArgumentType.integer(0, 6))
                        .executes(AmelioCommande::grues))))
                .then(Commands.literal("alignement").then(arg()
                        .then(Commands.literal("worldedit").executes(ctx -> alignement(ctx, false)))
                        .then(Commands.literal("centre").executes(ctx -> alignement(ctx, true)))))
                .then(Commands.literal("objet").then(arg().then(Commands.argument("texte", StringArgumentType.greedyString())
                        .executes(AmelioCommande::objet))))
                .then(Commands.literal("renommer").then(arg()
                        .then(Commands.argument("niveau", IntegerArgumentType.integer(0, 99))
                                .then(Commands.argument("nom", StringArgumentType.greedyString())
                                        .executes(AmelioCommande::renommer))))));
    }

    /**
     * A new builder is returned on every call because .then and .executes mutate the builder; one
     * shared instance would merge the children of different branches.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, String> arg() {
        return Commands.argument("chantier", StringArgumentType.word()).suggests(CHANTIERS);
    }

    /**
     * Throwing a CommandSyntaxException stops the calling handler before any change is made, and
     * Brigadier shows the message to the sender. The name is looked up exactly as it was typed.
     */
    private static Chantier chantier(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String nom = StringArgumentType.getString(ctx, "chantier");
        Chantier c = Chantiers.get(ctx.getSource().getServer(), nom);
        if (c == null) throw new SimpleCommandExceptionType(Txt.t("cmd.inconnu", nom, nom)).create();
        return c;
    }

    /**
     * The supplier lets the message be built only when feedback is actually sent; passing true
     * also relays it to other operators, unlike the false used by the purely informational
     * listings.
     */
    private static void ok(CommandContext<CommandSourceStack> ctx, java.util.function.Supplier<net.minecraft.network.chat.Component> msg) {
        ctx.getSource().sendSuccess(msg, true);
    }

    /**
     * withStyle on a MutableComponent changes the component itself and returns it, so the caller's
     * component turns green.
     */
    private static net.minecraft.network.chat.Component vert(net.minecraft.network.chat.MutableComponent c) {
        return c.withStyle(net.minecraft.ChatFormatting.GREEN);
    }

    /** Lien cliquable qui pré-remplit la commande. */
    private static net.minecraft.network.chat.MutableComponent lien(String texte, String commande) {
        // SUGGEST_COMMAND only puts the command text into the player's chat box, so the player can
        // finish typing it before it runs.
        return net.minecraft.network.chat.Component.literal(texte).withStyle(net.minecraft.network.chat.Style.EMPTY
                .withColor(net.minecraft.ChatFormatting.AQUA).withUnderlined(true)
                .withClickEvent(new net.minecraft.network.chat.ClickEvent(
                        net.minecraft.network.chat.ClickEvent.Action.SUGGEST_COMMAND, commande)));
    }

    /**
     * Sent with broadcast false, so only the caller sees the help. The keys cmd.aide1 to cmd.aide8
     * are fixed by the loop bound, so adding a help line means changing the 8.
     */
    private static int aide(CommandContext<CommandSourceStack> ctx) {
        var s = ctx.getSource();
        s.sendSuccess(() -> Txt.t("cmd.aide_titre").withStyle(net.minecraft.ChatFormatting.GOLD, net.minecraft.ChatFormatting.BOLD), false);
        for (int i = 1; i <= 8; i++) {
            // The lambda needs an effectively final value, so the loop counter is copied on each
            // pass.
            int k = i;
            s.sendSuccess(() -> Txt.t("cmd.aide" + k).withStyle(net.minecraft.ChatFormatting.GRAY), false);
        }
        s.sendSuccess(() -> Txt.t("cmd.aide_renommer").withStyle(net.minecraft.ChatFormatting.GRAY), false);
        return 1;
    }

    /**
     * The typed name is normalised before the existence check and before creation, so the stored
     * name can differ from the input; a duplicate produces a failure and a return of 0 without
     * creating anything.
     */
    private static int creer(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String nom = Chantier.normaliser(StringArgumentType.getString(ctx, "chantier"));
        if (Chantiers.get(ctx.getSource().getServer(), nom) != null) {
            ctx.getSource().sendFailure(Txt.t("cmd.existe", nom, nom));
            return 0;
        }
        // BlockPos.containing floors each coordinate; a source at (10.7, 64.0, -3.2) gives block
        // (10, 64, -4).
        BlockPos pos = BlockPos.containing(ctx.getSource().getPosition());
        Chantier c = Chantiers.creer(ctx.getSource().getLevel(), nom, pos);
        // When Chantiers.creer returns a chantier that already has levels, the message also gives
        // their count and the JSON path under config/amelioration/chantiers named after the
        // chantier.
        ok(ctx, () -> vert(c.niveaux.isEmpty()
                ? Txt.t("cmd.cree", nom, pos.toShortString())
                : Txt.t("cmd.cree_json", nom, pos.toShortString(), c.niveaux.size(), "config/amelioration/chantiers/" + nom + ".json")));
        // The suggested text ends with a space, so a click leaves the cursor ready for the schem
        // argument.
        if (c.niveaux.isEmpty()) ctx.getSource().sendSuccess(() -> Txt.t("cmd.ajoute_niveaux").withStyle(net.minecraft.ChatFormatting.GRAY)
                .append(lien("/amelio ajouter " + nom + " <schem> <name>", "/amelio ajouter " + nom + " ")), false);
        return 1;
    }

    /**
     * Works on this chantier are ended before it is removed. The boolean from
     * GestionTravaux.terminer is ignored here, so deleting a chantier with no running works still
     * succeeds.
     */
    private static int supprimer(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Chantier c = chantier(ctx);
        GestionTravaux.terminer(c.nom);
        Chantiers.supprimer(ctx.getSource().getServer(), c.nom);
        ok(ctx, () -> vert(Txt.t("cmd.supprime", c.nom)));
        return 1;
    }

    /**
     * With no chantiers the result is 0. Otherwise each line gets the current level and
     * niveaux.size() - 1 as the highest index, which is -1 for a chantier without levels, plus a
     * works marker when enTravaux() is true.
     */
    private static int liste(CommandContext<CommandSourceStack> ctx) {
        var tous = Chantiers.tous(ctx.getSource().getServer());
        if (tous.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Txt.t("cmd.aucun_chantier").withStyle(net.minecraft.ChatFormatting.GRAY), false);
            return 0;
        }
        for (Chantier c : tous)
            ctx.getSource().sendSuccess(() -> net.minecraft.network.chat.Component
                    .literal("• " + c.nom).withStyle(net.minecraft.ChatFormatting.GOLD)
                    .append(Txt.t("cmd.liste_ligne", c.niveau, c.niveaux.size() - 1, c.origine.toShortString())
                            .withStyle(net.minecraft.ChatFormatting.GRAY))
                    .append(c.enTravaux() ? Txt.t("cmd.liste_travaux").withStyle(net.minecraft.ChatFormatting.GRAY)
                            : net.minecraft.network.chat.Component.empty()), false);
        return tous.size();
    }

    /**
     * Prints a header, one line of settings, then one line per level. A missing platform shows the
     * cmd.aucune text instead of a position, and grues equal to 0 shows the reglages.auto text
     * instead of the number.
     */
    private static int infos(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        var c = chantier(ctx);
        var s = ctx.getSource();
        s.sendSuccess(() -> net.minecraft.network.chat.Component.literal("══ " + c.nom + " ══").withStyle(net.minecraft.ChatFormatting.GOLD, net.minecraft.ChatFormatting.BOLD), false);
        s.sendSuccess(() -> Txt.t("cmd.infos", c.origine.toShortString() + " (" + c.dimension.location() + ")", c.plateforme == null ? Txt.t("cmd.aucune") : BlockPos.containing(c.plateforme).toShortString(),
                c.duree, c.grues == 0 ? Txt.t("reglages.auto") : c.grues, Txt.t(c.centre ? "reglages.centre" : "reglages.worldedit"), c.objet).withStyle(net.minecraft.ChatFormatting.GRAY), false);
        for (int i = 0; i < c.niveaux.size(); i++) {
            Niveau n = c.niveaux.get(i);
            // Each level's schem is looked up again on every call, so a file added or removed
            // since the level was created is reflected here in green or red.
            boolean existe = Schems.trouver(n.schem) != null;
            int k = i;
            // The arrow and yellow colour mark the index equal to c.niveau; when c.niveau is -1,
            // no level is marked.
            var l = net.minecraft.network.chat.Component
                    .literal((k == c.niveau ? "➤ " : "   ") + k + ". " + n.nom)
                    .withStyle(k == c.niveau ? net.minecraft.ChatFormatting.YELLOW : net.minecraft.ChatFormatting.WHITE);
            l.append(net.minecraft.network.chat.Component.literal("  [" + n.schem + "]")
                    .withStyle(existe ? net.minecraft.ChatFormatting.DARK_GREEN : net.minecraft.ChatFormatting.RED));
            if (!existe) l.append(Txt.t("cmd.introuvable").withStyle(net.minecraft.ChatFormatting.RED));
            for (var co : n.couts)
                l.append(net.minecraft.network.chat.Component.literal("  " + co.nombre + "× ")
                        .append(co.nom()).withStyle(net.minecraft.ChatFormatting.AQUA));
            // l is never reassigned, so the lambda can capture it after all the appends above have
            // been made.
            s.sendSuccess(() -> l, false);
        }
        return 1;
    }

    /** Détail des dossiers et de tous les fichiers .schem reconnus. */
    private static int schems(CommandContext<CommandSourceStack> ctx) {
        // The result is the number of files found. The header gives that count, each search folder
        // follows on its own line as an absolute path, and the file names come last on a single
        // line.
        java.util.List<String> liste = Schems.lister();
        var s = ctx.getSource();
        s.sendSuccess(() -> Txt.t("cmd.fichiers", liste.size()).withStyle(net.minecraft.ChatFormatting.GOLD), false);
        for (var d : Schems.dossiers())
            s.sendSuccess(() -> net.minecraft.network.chat.Component.literal("  " + d.toAbsolutePath()).withStyle(net.minecraft.ChatFormatting.GRAY), false);
        // With an empty list the builder stays empty and no names line is sent.
        StringBuilder sb = new StringBuilder();
        for (String n : liste) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(n);
        }
        if (sb.length() > 0)
            s.sendSuccess(() -> net.minecraft.network.chat.Component.literal(sb.toString()).withStyle(net.minecraft.ChatFormatting.WHITE), false);
        return liste.size();
    }

    /**
     * Takes the sender's block position and dimension, so running it from another dimension also
     * moves the chantier there. Like plateforme, it passes false as the last argument to
     * Chantiers.modifie, whereas the level and setting edits pass true.
     */
    private static int origine(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        var c = chantier(ctx);
        c.origine = BlockPos.containing(ctx.getSource().getPosition());
        c.dimension = ctx.getSource().getLevel().dimension();
        Chantiers.modifie(ctx.getSource().getServer(), c, false);
        ok(ctx, () -> vert(Txt.t("cmd.origine", c.nom, c.origine.toShortString())));
        return 1;
    }

    /**
     * The aucune branch needs no player, so it also works from the console; the other branch
     * throws if the sender is not a player.
     */
    private static int plateforme(CommandContext<CommandSourceStack> ctx, boolean aucune) throws CommandSyntaxException {
        var c = chantier(ctx);
        if (aucune) {
            c.plateforme = null;
            Chantiers.modifie(ctx.getSource().getServer(), c, false);
            ok(ctx, () -> vert(Txt.t("cmd.plus_plateforme")));
            return 1;
        }
        ServerPlayer p = ctx.getSource().getPlayerOrException();
        // The exact position is stored, without flooring, together with yaw and pitch, so the
        // player's stance and view direction are kept as well as the place.
        c.plateforme = p.position();
        c.plateformeYaw = p.getYRot();
        c.plateformePitch = p.getXRot();
        Chantiers.modifie(ctx.getSource().getServer(), c, false);
        ok(ctx, () -> vert(Txt.t("cmd.plateforme", c.nom)));
        return 1;
    }

    /**
     * The new level's index is the list size after the add; with levels 0 and 1 already present,
     * the new one gets index 2.
     */
    private static int ajouter(CommandContext<CommandSourceStack> ctx, String nomNiveau) throws CommandSyntaxException {
        var c = chantier(ctx);
        String schem = StringArgumentType.getString(ctx, "schem");
        String nom = nomNiveau == null ? schem : nomNiveau; // sans nom → nom du .schem
        c.niveaux.add(new Niveau(nom, schem));
        Chantiers.modifie(ctx.getSource().getServer(), c, true);
        // The check runs after the level has been saved, so a missing file still adds the level;
        // it only adds a failure message after the success.
        boolean existe = Schems.trouver(schem) != null;
        int n = c.niveaux.size() - 1;
        ok(ctx, () -> vert(Txt.t("cmd.ajoute", n, nom, schem)));
        if (!existe) ctx.getSource().sendFailure(Txt.t("cmd.fichier_absent", schem));
        return 1;
    }

    private static int niveau(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        var c = chantier(ctx);
        int n = IntegerArgumentType.getInteger(ctx, "n");
        // getPlayer is used instead of getPlayerOrException, so the command also runs from the
        // console and passes null to poserDirect.
        ServerPlayer p = ctx.getSource().getPlayer();
        var err = GestionTravaux.poserDirect(ctx.getSource().getServer(), c, n, p);
        if (err != null) { ctx.getSource().sendFailure(err); return 0; }
        // A negative n means the chantier was emptied; otherwise the message names level n.
        ok(ctx, () -> vert(n < 0 ? Txt.t("cmd.vide", c.nom)
                : Txt.t("cmd.niveau_pose", n, c.niveaux.get(n).nom)));
        return 1;
    }

    /**
     * Same path as /amelio niveau with -1, with a different success message.
     */
    private static int vider(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        var c = chantier(ctx);
        var err = GestionTravaux.poserDirect(ctx.getSource().getServer(), c, -1, ctx.getSource().getPlayer());
        if (err != null) { ctx.getSource().sendFailure(err); return 0; }
        ok(ctx, () -> vert(Txt.t("cmd.vide_retire", c.nom)));
        return 1;
    }

    private static int lancer(CommandContext<CommandSourceStack> ctx, Integer n) throws CommandSyntaxException {
        var c = chantier(ctx);
        // Without an argument the target is the level after the current one; with c.niveau at -1
        // that is 0.
        int cible = n != null ? n : c.niveau + 1;
        // Only the upper bound is checked here, because the argument range already limits the
        // lower end to -1. With three levels (0 to 2) and current level 2, the target is 3, and 3
        // >= 3 fails with 3 and 2 in the message.
        if (cible >= c.niveaux.size()) {
            ctx.getSource().sendFailure(Txt.t("cmd.pas_de_niveau", cible, c.niveaux.size() - 1));
            return 0;
        }
        var err = GestionTravaux.demarrer(ctx.getSource().getServer(), c, cible, ctx.getSource().getPlayer(), null, false);
        if (err != null) { ctx.getSource().sendFailure(err); return 0; }
        // A target of -1 has no level to name, so a separate message without a name is used.
        ok(ctx, () -> vert(cible >= 0
                ? Txt.t("cmd.lances_nom", c.nom, cible, c.niveaux.get(cible).nom)
                : Txt.t("cmd.lances", c.nom, cible)));
        return 1;
    }

    private static int terminer(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        var c = chantier(ctx);
        // The boolean result decides the reply; false produces cmd.pas_travaux and a return of 0.
        if (!GestionTravaux.terminer(c.nom)) {
            ctx.getSource().sendFailure(Txt.t("cmd.pas_travaux", c.nom));
            return 0;
        }
        ok(ctx, () -> vert(Txt.t("cmd.termines", c.nom)));
        return 1;
    }

    private static int machine(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        var c = chantier(ctx);
        ServerPlayer p = ctx.getSource().getPlayerOrException();
        // The item stores the chantier name under the custom data key Chantier, which links it to
        // this chantier.
        ItemStack s = new ItemStack(ModItems.MACHINE.get());
        CompoundTag be = new CompoundTag();
        be.putString("Chantier", c.nom);
        s.set(DataComponents.CUSTOM_DATA, CustomData.of(be));
        // Custom item names show in italics by default, so italics are switched off explicitly.
        s.set(DataComponents.CUSTOM_NAME, Txt.t("cmd.machine_nommee", c.nom)
                .withStyle(st -> st.withItalic(false).withColor(net.minecraft.ChatFormatting.GOLD)));
        // When the inventory cannot take the item, it is thrown into the world at the player
        // instead of being lost.
        if (!p.getInventory().add(s)) p.drop(s, false);
        ok(ctx, () -> vert(Txt.t("cmd.machine_donnee", c.nom)));
        return 1;
    }

    /** Pose la machine là où on regarde. */
    private static int machineIci(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        var c = chantier(ctx);
        ServerPlayer p = ctx.getSource().getPlayerOrException();
        // Looks up to 12 blocks along the view and ignores fluids.
        HitResult h = p.pick(12.0, 0.0F, false);
        // A missed pick is also returned as a BlockHitResult, so the BLOCK type check is what
        // rejects looking at the sky.
        if (!(h instanceof BlockHitResult hit) || h.getType() != HitResult.Type.BLOCK) {
            ctx.getSource().sendFailure(Txt.t("cmd.regarde_sol"));
            return 0;
        }
        ItemStack s = new ItemStack(ModItems.MACHINE.get());
        // Builds the same context as a main-hand use on the hit face; getClickedPos is the hit
        // block when it can be replaced, otherwise its neighbour on that face.
        var bpc = new BlockPlaceContext(new UseOnContext(p, net.minecraft.world.InteractionHand.MAIN_HAND, hit));
        // A null state means the block refuses placement there, so the command stops before
        // changing the world.
        var st = ModBlocks.MACHINE.get().getStateForPlacement(bpc);
        if (st == null) {
            ctx.getSource().sendFailure(Txt.t("cmd.pas_de_place"));
            return 0;
        }
        BlockPos pos = bpc.getClickedPos();
        // Flag 3 updates neighbours and sends the change to clients.
        p.level().setBlock(pos, st, 3);
        // setPlacedBy is called by hand, as normal item placement would do. The stack passed is a
        // new item that is never taken from any inventory.
        st.getBlock().setPlacedBy(p.level(), pos, st, p, s);
        // The link is made only if a MachineBlockEntity exists at the placed position.
        if (p.level().getBlockEntity(pos) instanceof MachineBlockEntity be) be.lier(c.nom);
        ok(ctx, () -> vert(Txt.t("cmd.machine_posee", c.nom)));
        return 1;
    }

    /** Lie une machine déjà posée (regard). */
    private static int lier(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        var c = chantier(ctx);
        ServerPlayer p = ctx.getSource().getPlayerOrException();
        // Uses a shorter reach, 8 blocks, than machine ici.
        HitResult h = p.pick(8.0, 0.0F, false);
        if (h instanceof BlockHitResult hit) {
            BlockPos pos = hit.getBlockPos();
            var st = p.level().getBlockState(pos);
            if (st.getBlock() instanceof fr.zenvozo.amelioration.bloc.MachineBlock) {
                // MachineBlock.principal turns the looked-at position and its state into the
                // position whose block entity gets linked.
                pos = fr.zenvozo.amelioration.bloc.MachineBlock.principal(pos, st);
                if (p.level().getBlockEntity(pos) instanceof MachineBlockEntity be) {
                    be.lier(c.nom);
                    ok(ctx, () -> vert(Txt.t("cmd.machine_liee", c.nom)));
                    return 1;
                }
            }
        }
        // Every case that does not link a machine ends here with the same message.
        ctx.getSource().sendFailure(Txt.t("cmd.regarde_machine"));
        return 0;
    }

    /** Donne un placeur lié au chantier. */
    private static int bloc(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        var c = chantier(ctx);
        ServerPlayer p = ctx.getSource().getPlayerOrException();
        // The item comes from PlaceurItem.creer for this chantier; as with machine, a full
        // inventory drops it into the world.
        ItemStack s = PlaceurItem.creer(c);
        if (!p.getInventory().add(s)) p.drop(s, false);
        ok(ctx, () -> vert(Txt.t("cmd.bloc_donne", c.nom)));
        return 1;
    }

    /** Déplace le chantier au bloc visé. */
    private static int poser(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        var c = chantier(ctx);
        ServerPlayer p = ctx.getSource().getPlayerOrException();
        // A null hit from PlaceurItem.viser stops the command before GestionTravaux is called.
        BlockHitResult hit = PlaceurItem.viser(p, 1F);
        if (hit == null) {
            ctx.getSource().sendFailure(Txt.t("msg.vise_sol_64"));
            return 0;
        }
        // The target is the block next to the hit face; hitting the top face of (5, 63, 5) gives
        // (5, 64, 5). The placement comes from the player's horizontal facing.
        var err = GestionTravaux.deplacer(ctx.getSource().getServer(), c,
                p.serverLevel(), hit.getBlockPos().relative(hit.getDirection()),
                fr.zenvozo.amelioration.travaux.Placement.depuisRegard(p.getDirection()), p);
        if (err != null) { ctx.getSource().sendFailure(err); return 0; }
        ok(ctx, () -> vert(Txt.t("cmd.pose_ici", c.nom)));
        return 1;
    }

    private static int reglages(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        var c = chantier(ctx);
        // Needs a player and sends no chat message; success only means the menu was asked to open.
        fr.zenvozo.amelioration.menu.ReglagesMenu.ouvrir(ctx.getSource().getPlayerOrException(), c, null);
        return 1;
    }

    private static int duree(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        var c = chantier(ctx);
        // Brigadier has already limited the value to 5 through 120 seconds.
        c.duree = IntegerArgumentType.getInteger(ctx, "secondes");
        Chantiers.modifie(ctx.getSource().getServer(), c, true);
        ok(ctx, () -> vert(Txt.t("cmd.duree", c.duree)));
        return 1;
    }

    private static int grues(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        var c = chantier(ctx);
        // Limited to 0 through 6; 0 is shown as the cmd.grues_auto text, as infos does.
        c.grues = IntegerArgumentType.getInteger(ctx, "nombre");
        Chantiers.modifie(ctx.getSource().getServer(), c, true);
        ok(ctx, () -> vert(Txt.t("cmd.grues", c.grues == 0 ? Txt.t("cmd.grues_auto") : c.grues)));
        return 1;
    }

    private static int alignement(CommandContext<CommandSourceStack> ctx, boolean centre) throws CommandSyntaxException {
        var c = chantier(ctx);
        // The worldedit literal stores false and centre stores true.
        c.centre = centre;
        Chantiers.modifie(ctx.getSource().getServer(), c, true);
        ok(ctx, () -> vert(Txt.t(centre ? "cmd.align_centre" : "cmd.align_we")));
        return 1;
    }

    /** Renomme un niveau (nom limité à 40 caractères). */
    private static int renommer(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        var c = chantier(ctx);
        int n = IntegerArgumentType.getInteger(ctx, "niveau");
        // The argument range already stops negative indices, so only the upper end is checked
        // against the current level count.
        if (n >= c.niveaux.size()) {
            ctx.getSource().sendFailure(Txt.t("cmd.renommer_absent", n, c.niveaux.size() - 1));
            return 0;
        }
        // Trimming happens before the cut, so surrounding spaces do not use up the 40 characters;
        // a 45-character name keeps its first 40.
        String nom = StringArgumentType.getString(ctx, "nom").trim();
        if (nom.length() > 40) nom = nom.substring(0, 40);
        c.niveaux.get(n).nom = nom;
        Chantiers.modifie(ctx.getSource().getServer(), c, true);
        // nom may be reassigned above, so the lambda uses this final copy.
        String fin = nom;
        ok(ctx, () -> vert(Txt.t("cmd.renommer", n, fin)));
        return 1;
    }

    private static int objet(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        var c = chantier(ctx);
        // The raw text is stored; the confirmation shows what c.objetMajuscules() returns rather
        // than the text as typed.
        c.objet = StringArgumentType.getString(ctx, "texte");
        Chantiers.modifie(ctx.getSource().getServer(), c, true);
        ok(ctx, () -> vert(Txt.t("cmd.objet", c.objetMajuscules())));
        return 1;
    }
}
