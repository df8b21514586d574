package fr.zenvozo.portailschoix.server;

import com.mojang.brigadier.ParseResults;

import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pont vers Pehkui, Walkers et RPhone, par leurs commandes serveur. Si le mod manque, le joueur
 * est averti au lieu d'exécuter la commande.
 */
final class Taille {

    private Taille() {}

    static boolean pehkui() {
        return ModList.get().isLoaded("pehkui");
    }

    /** Taille de base : gonflé ou ratatiné, selon l'échelle. */
    static void base(ServerPlayer p, float v) {
        // An empty type gives "scale set 1.500 <pseudo>", which applies to Pehkui's default scale.
        scale(p, "", v);
    }

    /** La corpulence, qui n'affecte que la largeur. */
    static void ballon(ServerPlayer p, boolean gonfle) {
        // The trailing space separates the type from the value, as in "scale set pehkui:width
        // 2.400 <pseudo>".
        scale(p, "pehkui:width ", gonfle ? 2.4f : 1f);
    }

    private static void scale(ServerPlayer p, String type, float v) {
        if (!pehkui()) {
            // Pas d'avertissement pour un retour à la taille normale.
            if (v != 1f) p.displayClientMessage(Component.literal("Il faut le mod Pehkui pour changer de taille")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Locale.ROOT keeps the decimal point. A French locale would print "2,400", which the
        // command parser rejects.
        commande(p.getServer(), String.format(Locale.ROOT, "scale set %s%.3f %s", type, v, pseudo(p)));
    }

    /** Les trois échelles de Pehkui : corps entier, largeur, hauteur. */
    private static final String[] TYPES = {"BASE", "WIDTH", "HEIGHT"};

    /**
     * Copie les échelles Pehkui d'une entité vers une autre, par réflexion. Sans Pehkui on ne fait rien.
     */
    static void copier(Entity de, Entity vers) {
        if (!pehkui()) return;
        try {
            // Pehkui is reached by reflection, so this class loads and runs without it.
            Class<?> st = Class.forName("virtuoel.pehkui.api.ScaleTypes");
            for (String nom : TYPES) {
                Object type = st.getField(nom).get(null);
                Method donnees = type.getClass().getMethod("getScaleData", Entity.class);
                Object source = donnees.invoke(type, de);
                Object cible = donnees.invoke(type, vers);
                // getTargetScale : la taille visée, sans la transition en cours. La cible n'est
                // touchée que si l'échelle s'écarte de 1.
                float v = (float) source.getClass().getMethod("getTargetScale").invoke(source);
                // Scales within 0.001 of 1 are treated as normal and left unchanged on the target.
                if (Math.abs(v - 1f) < 1e-3f) continue;
                // Setting both the current and the target scale makes the clone take the size at
                // once, with no growth animation.
                cible.getClass().getMethod("setScale", float.class).invoke(cible, v);
                cible.getClass().getMethod("setTargetScale", float.class).invoke(cible, v);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Une API Pehkui différente ne doit pas faire échouer l'appelant.
            LoggerFactory.getLogger("portailschoix").warn("Taille du clone impossible a copier", e);
        }
    }

    /** Les mobs parmi lesquels la forme est tirée au hasard. */
    private static final String[] MOBS = {
            "minecraft:cow", "minecraft:pig", "minecraft:chicken", "minecraft:sheep",
            "minecraft:creeper", "minecraft:zombie", "minecraft:skeleton", "minecraft:spider",
            "minecraft:wolf", "minecraft:cat", "minecraft:fox", "minecraft:rabbit", "minecraft:bee",
            "minecraft:parrot", "minecraft:panda", "minecraft:frog", "minecraft:iron_golem",
            "minecraft:slime", "minecraft:enderman", "minecraft:villager", "minecraft:goat",
            "minecraft:polar_bear", "minecraft:llama", "minecraft:horse"};

    static boolean walkers() {
        return ModList.get().isLoaded("walkers");
    }

    /**
     * Change le joueur en un mob tiré au hasard via Walkers et renvoie son id. Sans Walkers on
     * avertit le joueur et on renvoie null.
     */
    static String morph(ServerPlayer p, RandomSource r) {
        if (!walkers()) {
            p.displayClientMessage(Component.literal("Il faut le mod Walkers pour devenir un mob")
                    .withStyle(ChatFormatting.RED), false);
            return null;
        }
        // Uniform pick among the ids in MOBS.
        String id = MOBS[r.nextInt(MOBS.length)];
        commande(p.getServer(), "walkers switchShape " + pseudo(p) + " " + id);
        return id;
    }

    /** Retour à la forme humaine, sans rien dire s'il n'y a pas de mod. */
    static void humain(ServerPlayer p) {
        // Without Walkers nothing happens and nothing is shown.
        if (walkers()) commande(p.getServer(), "walkers switchShape " + pseudo(p) + " normal");
    }

    /**
     * Lance la commande de peluche de RPhone pour le joueur. Sans le mod, on avertit (sauf pour
     * "off") et on renvoie faux.
     */
    static boolean peluche(ServerPlayer p, String variante) {
        if (!ModList.get().isLoaded("rphone")) {
            if (!"off".equals(variante)) {
                p.displayClientMessage(Component.literal("Il faut le mod RPhone pour les peluches")
                        .withStyle(ChatFormatting.RED), false);
            }
            return false;
        }
        // `as ... run` : la commande s'exécute au nom du joueur.
        commande(p.getServer(), "execute as " + pseudo(p) + " run rphone peluche " + variante);
        return true;
    }

    /**
     * Commands target the player by profile name.
     */
    static String pseudo(ServerPlayer p) {
        return p.getGameProfile().getName();
    }

    /**
     * Exécute une commande en opérateur, sortie masquée, et journalise les commandes sans effet :
     * échec ou résultat nul signalé par le rappel, ou commande mal analysée.
     */
    static void commande(MinecraftServer server, String cmd) {
        Logger log = LoggerFactory.getLogger("portailschoix");
        // Output is hidden from players, and level 4 lets any command run whatever the player's
        // own rights.
        CommandSourceStack source = server.createCommandSourceStack()
                .withSuppressedOutput()
                .withPermission(4)
                .withCallback((ok, r) -> {
                    // A failure or a result of 0 or below is logged. Executed commands are not
                    // otherwise checked.
                    if (!ok || r <= 0) log.warn("Commande sans effet : /" + cmd);
                });
        // Commande non lue entièrement ou en erreur d'analyse : on journalise sans l'exécuter.
        ParseResults<CommandSourceStack> analyse = server.getCommands().getDispatcher().parse(cmd, source);
        // Leftover unread text or a parse exception means the command would not run as written, so
        // it is logged and skipped.
        if (analyse.getReader().canRead() || !analyse.getExceptions().isEmpty()) {
            log.warn("Commande sans effet : /" + cmd);
        } else {
            server.getCommands().performCommand(analyse, cmd);
        }
    }
}
