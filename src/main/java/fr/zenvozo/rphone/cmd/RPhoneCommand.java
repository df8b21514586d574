/*
 * Builds the /rphone command tree with Brigadier, with branches for photos, mini, grand, taxi,
 * maison, peluche and name. Each branch either calls a small static handler or runs an inline
 * lambda. The handlers change data held elsewhere: PhoneData, RpConfig, MorphService, RpPresets
 * and Maisons. They then push updates through Net and report back to the command source. register
 * must be called with the server's dispatcher for any of this to be reachable.
 */
package fr.zenvozo.rphone.cmd;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import fr.zenvozo.rphone.RpConfig;
import fr.zenvozo.rphone.data.PhoneData;
import fr.zenvozo.rphone.net.MorphService;
import fr.zenvozo.rphone.net.Net;
import fr.zenvozo.rphone.net.RpPresets;
import fr.zenvozo.rphone.net.S2CRequestHead;
import fr.zenvozo.rphone.raoull.Maisons;

import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class RPhoneCommand {
    /**
     * Private constructor; the class is only a holder of static methods.
     */
    private RPhoneCommand() {}

    /** Remise a zero de toutes les photos d'un joueur (ou de tous les joueurs connectes). */
    private static int resetPhotos(CommandSourceStack source, ServerPlayer cible) {
        MinecraftServer server = source.getServer();
        PhoneData data = PhoneData.get(server);
        // A null target means every player online at the time of the call.
        List<ServerPlayer> joueurs = cible != null ? List.of(cible) : server.getPlayerList().getPlayers();
        int total = 0;
        for (ServerPlayer joueur : joueurs) {
            // data.resetPhotos returns a count per player, summed into the total shown in the
            // message.
            total += data.resetPhotos(joueur.getUUID());
            // After the reset, S2CRequestHead with the active profile id goes only to that player;
            // players without an active profile are skipped.
            PhoneData.Profile actif = data.profile(data.activeProfileId(joueur.getUUID()));
            if (actif != null) {
                Net.toPlayer(joueur, new S2CRequestHead(actif.id));
            }
        }
        // Profiles are broadcast once after the loop rather than once per player.
        Net.broadcastProfiles(server);
        // total is copied into final locals because the message lambda can only capture
        // effectively final values.
        int n = total;
        int j = joueurs.size();
        source.sendSuccess(() -> Component.literal(
                "Photos remises a zero : " + n + " personnage(s) sur " + j + " joueur(s)."), true);
        // Returns 1 whatever the count, even when no photos were removed.
        return 1;
    }

    /** Homothetie autour du joueur. */
    private static int scaleAround(CommandSourceStack source, double scale) {
        ServerPlayer self = source.getPlayer();
        // A source with no player, such as the console, gets 0 and no message.
        if (self == null) return 0;
        int count = RpPresets.scaleAround(self, scale);
        self.sendSystemMessage(Component.translatable("rphone.mini.applied", count));
        // The command result is the number reported by RpPresets.scaleAround, so 0 means nothing
        // was scaled.
        return count;
    }

    private static int morph(CommandSourceStack source, String variant) {
        ServerPlayer player = source.getPlayer();
        if (player == null) return 0;
        // An empty variant is what the "off" branch passes.
        MorphService.set(source.getServer(), player, variant);
        source.sendSuccess(() -> Component.literal(variant.isEmpty()
                ? "Tu redeviens normal." : "Tu es maintenant la peluche " + variant + " !"), false);
        return 1;
    }

    /** Lit ou regle le decalage des roues du taxi (sans argument : lecture). */
    private static int wheels(CommandSourceStack source, Double front, Double rear) {
        // Values are written only when both are given; register passes either both or neither.
        if (front != null && rear != null) {
            RpConfig.TAXI_WHEEL_FRONT.set(front);
            RpConfig.TAXI_WHEEL_REAR.set(rear);
            // SPEC.save writes the new offsets to the config file right after they are set.
            RpConfig.SPEC.save();
        }
        // The values are read back after any write, so the message always shows what is now
        // stored.
        double f = RpConfig.TAXI_WHEEL_FRONT.get();
        double r = RpConfig.TAXI_WHEEL_REAR.get();
        source.sendSuccess(() -> Component.literal(String.format(Locale.ROOT,
                "Roues du taxi : avant %.2f, arriere %.2f (plus negatif = vers l'avant). Rappelle un taxi pour voir.", f, r)), false);
        return 1;
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // This requires sits on the root builder, so in Brigadier it gates the whole /rphone node
        // and every branch under it, whatever its place in the chain.
        dispatcher.register(Commands.literal("rphone")
                .then(Commands.literal("photos")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> resetPhotos(ctx.getSource(), null))
                        .then(Commands.argument("joueur", EntityArgument.player())
                                .executes(ctx -> resetPhotos(ctx.getSource(), EntityArgument.getPlayer(ctx, "joueur")))))
                .then(Commands.literal("mini")
                        .executes(ctx -> scaleAround(ctx.getSource(), RpConfig.MINI_SCALE.get())))
                .then(Commands.literal("grand")
                        .executes(ctx -> scaleAround(ctx.getSource(), 1.0)))
                .then(Commands.literal("taxi")
                        .then(Commands.literal("roues")
                                .executes(ctx -> wheels(ctx.getSource(), null, null))
                                .then(Commands.argument("avant", DoubleArgumentType.doubleArg(-4, 4))
                                        .then(Commands.argument("arriere", DoubleArgumentType.doubleArg(-4, 4))
                                                .executes(ctx -> wheels(ctx.getSource(),
                                                        DoubleArgumentType.getDouble(ctx, "avant"),
                                                        DoubleArgumentType.getDouble(ctx, "arriere")))))))
                // Braquage Raoull : memorise une maison a la position ou tu te tiens.
                .then(Commands.literal("maison")
                        .then(Commands.argument("prenom", StringArgumentType.word())
                                .executes(ctx -> {
                                    String nom = StringArgumentType.getString(ctx, "prenom");
                                    // BlockPos.containing floors each coordinate: a source at
                                    // (10.7, 64.0, -3.2) stores (10, 64, -4).
                                    BlockPos ici = BlockPos.containing(ctx.getSource().getPosition());
                                    // The name comes from a single-word argument, so it cannot
                                    // contain spaces.
                                    Maisons.ajouter(nom, ici);
                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                            "Maison de " + nom + " enregistree ici. Dis : « Raoul, va voler un diamant chez " + nom + " »."), false);
                                    return 1;
                                })))
                // Morph peluche.
                .then(Commands.literal("peluche")
                        .then(Commands.literal("talcado").executes(ctx -> morph(ctx.getSource(), "talcado")))
                        .then(Commands.literal("awariz").executes(ctx -> morph(ctx.getSource(), "awariz")))
                        .then(Commands.literal("off").executes(ctx -> morph(ctx.getSource(), ""))))
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("name")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("name", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
                                            String name = StringArgumentType.getString(ctx, "name");
                                            // The literal word "reset" clears the role-play name
                                            // by storing an empty string; greedyString lets other
                                            // names contain spaces.
                                            if (name.equals("reset")) name = "";
                                            PhoneData.get(ctx.getSource().getServer()).setRpName(player.getUUID(), name);
                                            // Repercute le nom sur la tab list et l'affichage.
                                            player.refreshDisplayName();
                                            player.refreshTabListName();
                                            ctx.getSource().getServer().getPlayerList().broadcastAll(
                                                    new ClientboundPlayerInfoUpdatePacket(
                                                            ClientboundPlayerInfoUpdatePacket.Action.UPDATE_DISPLAY_NAME, player));
                                            // The directory is rebroadcast so clients' directory
                                            // data reflects the new name.
                                            Net.broadcastDirectory(ctx.getSource().getServer());
                                            // shown is a final copy because name was reassigned
                                            // above and the lambda cannot capture it.
                                            String shown = name;
                                            ctx.getSource().sendSuccess(() -> Component.literal(
                                                    player.getGameProfile().getName() + " -> " + (shown.isEmpty() ? "(reset)" : shown)), true);
                                            return 1;
                                        })))));
    }
}
