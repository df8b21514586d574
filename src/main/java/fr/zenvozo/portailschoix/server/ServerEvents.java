/*
 * Routes NeoForge game events for the mod id "portailschoix" to the mod's portal and effect code,
 * and registers its operator command. After every server tick, Portails.tick and then Effets.tick
 * run with the server. Login, logout and death of a server player go to Effets, which also decides
 * when fall damage is skipped and when a jump gets the super-jump feedback. The /portailschoix
 * command applies a Choix to selected players or stops all their effects.
 */
package fr.zenvozo.portailschoix.server;

import com.mojang.brigadier.arguments.StringArgumentType;

import fr.zenvozo.portailschoix.Choix;

import java.util.Arrays;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "portailschoix")
public final class ServerEvents {

    private ServerEvents() {}

    @SubscribeEvent
    public static void tick(ServerTickEvent.Post e) {
        // The Post event fires once per tick, after the server's own tick work.
        Portails.tick(e.getServer());
        Effets.tick(e.getServer());
    }

    @SubscribeEvent
    public static void connexion(PlayerEvent.PlayerLoggedInEvent e) {
        // Only server-side players are handled; other entities are ignored here and in the
        // handlers below.
        if (e.getEntity() instanceof ServerPlayer p) Effets.nettoyerConnexion(p);
    }

    /** Arrête tous les effets du joueur qui se déconnecte. */
    @SubscribeEvent
    public static void deconnexion(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) Effets.arreterTout(p);
    }

    /** Arrête tous les effets du joueur mort. */
    @SubscribeEvent
    public static void mort(LivingDeathEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) Effets.arreterTout(p);
    }

    @SubscribeEvent
    public static void chute(LivingFallEvent e) {
        // Cancelling the fall event means no fall damage while Effets allows it.
        if (e.getEntity() instanceof ServerPlayer p && Effets.sansDegatsDeChute(p)) e.setCanceled(true);
    }

    /** Son de rebond et nuage de particules à chaque saut pendant le super saut. */
    @SubscribeEvent
    public static void saut(LivingEvent.LivingJumpEvent e) {
        // Only a player with SUPER_SAUT active gets the sound and the particles.
        if (!(e.getEntity() instanceof ServerPlayer p) || !Effets.actif(p, Choix.SUPER_SAUT)) return;
        // A null player leaves no one out, so the jumper hears the sound too.
        p.serverLevel().playSound(null, p.getX(), p.getY(), p.getZ(),
                SoundEvents.SLIME_JUMP,
                SoundSource.PLAYERS, 1.2f, 1.2f);
        // Twelve cloud particles just above the feet, spread 0.4 sideways and 0.05 vertically.
        p.serverLevel().sendParticles(ParticleTypes.CLOUD,
                p.getX(), p.getY() + 0.1, p.getZ(), 12, 0.4, 0.05, 0.4, 0.05);
    }

    @SubscribeEvent
    public static void commandes(RegisterCommandsEvent e) {
        // Permission level 2 applies to both subcommands.
        e.getDispatcher().register(Commands.literal("portailschoix")
            .requires(s -> s.hasPermission(2))
            .then(Commands.literal("effet")
                .then(Commands.argument("joueurs", EntityArgument.players())
                .then(Commands.argument("choix", StringArgumentType.word())
                .suggests((c, b) -> SharedSuggestionProvider.suggest(
                        Arrays.stream(Choix.values()).map(x -> x.id), b))
                .executes(c -> {
                    // parId gives null for an id that no Choix has, and the command then fails
                    // with result 0.
                    Choix ch = Choix.parId(StringArgumentType.getString(c, "choix"));
                    if (ch == null) {
                        c.getSource().sendFailure(Component.literal("Choix inconnu"));
                        return 0;
                    }
                    int n = 0;
                    // getPlayers raises a command error when the selector matches nobody, so
                    // reaching the message means n is at least 1; n is also the command's result.
                    for (ServerPlayer p : EntityArgument.getPlayers(c, "joueurs")) {
                        Effets.appliquer(p, ch);
                        n++;
                    }
                    // Effectively final copy, so the message lambda can capture the count.
                    int fn = n;
                    // true also sends the message to the other operators.
                    c.getSource().sendSuccess(() -> Component.literal(ch.nom + " -> " + fn + " joueur(s)").withStyle(ChatFormatting.GREEN), true);
                    return n;
                }))))
            .then(Commands.literal("stop")
                .then(Commands.argument("joueurs", EntityArgument.players())
                .executes(c -> {
                    int n = 0;
                    for (ServerPlayer p : EntityArgument.getPlayers(c, "joueurs")) {
                        Effets.arreterTout(p);
                        n++;
                    }
                    int fn = n;
                    c.getSource().sendSuccess(() -> Component.literal("Effets arrêtés (" + fn + " joueur(s))"), true);
                    return n;
                }))));
    }
}
