// Stand-in for the game host (Minecraft 1.21.1): the server's command dispatcher.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /**
     * The host's own member: every line it was asked to run, in order. The vanilla commands are the game's and are not
     * rebuilt here (but for `execute as ... run`), so such a line is kept and answered as an unknown command.
     */
    public final List<String> performed = new ArrayList<>();

    public Commands() {
        // Of the vanilla `execute`, the one form the mods run: `execute as <targets> run <command>`, the command run
        // with each target as the source's entity.
        dispatcher.register(literal("execute").requires(s -> s.hasPermission(2)).then(literal("as")
                .then(argument("targets", EntityArgument.players()).then(literal("run")
                        .then(argument("command", StringArgumentType.greedyString()).executes(c -> {
                            int n = 0;
                            for (ServerPlayer p : EntityArgument.getPlayers(c, "targets")) {
                                n += dispatcher.execute(StringArgumentType.getString(c, "command"), c.getSource().withEntity(p));
                            }
                            return n;
                        }))))));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs a line already parsed (as performPrefixedCommand does). */
    public void performCommand(com.mojang.brigadier.ParseResults<CommandSourceStack> parse, String command) {
        performPrefixedCommand(parse.getSource(), command);
    }

    /** Runs a command line (with or without its leading slash); errors go back to the source in red. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        synchronized (performed) {
            performed.add(line);
        }
        try {
            int r = dispatcher.execute(line, source);
            source.callback().onResult(true, r);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            source.callback().onResult(false, 0);
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
            source.callback().onResult(false, 0);
        }
    }
}
