// Stand-in for the game host (Minecraft 1.21.1, its brigadier command library): the command tree with parsing, execution and completion.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {}

    public RootCommandNode<S> getRoot() { return root; }

    /** Every way to run a node's branch, one line each, below the node (restricted: only what the source may use). */
    public String[] getAllUsage(CommandNode<S> node, S source, boolean restricted) {
        List<String> out = new ArrayList<>();
        usages(node, source, restricted, "", out);
        return out.toArray(new String[0]);
    }

    private void usages(CommandNode<S> node, S source, boolean restricted, String prefix, List<String> out) {
        if (restricted && !node.canUse(source)) return;
        if (node.getCommand() != null) out.add(prefix);
        for (CommandNode<S> child : node.getChildren()) {
            usages(child, source, restricted, prefix.isEmpty() ? child.getUsageText() : prefix + " " + child.getUsageText(), out);
        }
    }

    /** Registers a top-level literal; an existing literal of the same name gets the new children merged in. */
    @SuppressWarnings("unchecked")
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    private static CommandSyntaxException error(String text, StringReader reader) {
        return new SimpleCommandExceptionType(new LiteralMessage(text)).createWithContext(reader);
    }

    /** True when the literal is at the reader's cursor and ends there or at a space. */
    private static boolean literalAt(String literal, StringReader reader) {
        String s = reader.getString();
        int start = reader.getCursor(), end = start + literal.length();
        return s.startsWith(literal, start) && (end == s.length() || s.charAt(end) == ' ');
    }

    /** Matches one child of node at the cursor (literals first), advancing the reader; null when none matches. */
    private CommandNode<S> matchChild(CommandNode<S> node, StringReader reader, S source,
                                      Map<String, ParsedArgument<S, ?>> args, CommandSyntaxException[] firstError) {
        int start = reader.getCursor();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> lit && child.canUse(source) && literalAt(lit.getLiteral(), reader)) {
                reader.setCursor(start + lit.getLiteral().length());
                return child;
            }
        }
        // Takes the first argument child that parses, in child order, and never backtracks.
        // Brigadier instead tries every candidate and keeps the best parse.
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof ArgumentCommandNode<S, ?> arg) || !child.canUse(source)) continue;
            reader.setCursor(start);
            try {
                Object value = arg.getType().parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw error("Expected whitespace to end one argument, but found trailing data", reader);
                }
                args.put(arg.getName(), new ParsedArgument<>(start, reader.getCursor(), value));
                return child;
            } catch (CommandSyntaxException e) {
                if (firstError != null && firstError[0] == null) firstError[0] = e;
            }
        }
        reader.setCursor(start);
        return null;
    }

    /** Reads a line as far as the command tree allows, without running it. */
    public ParseResults<S> parse(String input, S source) {
        StringReader reader = new StringReader(input);
        Map<String, ParsedArgument<S, ?>> args = new LinkedHashMap<>();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            CommandSyntaxException[] argError = new CommandSyntaxException[1];
            CommandNode<S> next = matchChild(node, reader, source, args, argError);
            if (next == null) {
                if (argError[0] != null) errors.put(node, argError[0]);
                break;
            }
            node = next;
            if (!reader.canRead()) break;
            reader.skip();
        }
        return new ParseResults<>(input, source, reader, errors);
    }

    /**
     * Reads the line itself rather than running what parse returns, and follows no redirects or
     * forks, so exactly one command runs and its result is returned. Brigadier's execute parses
     * first and may run forked commands.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, ParsedArgument<S, ?>> args = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (true) {
            CommandSyntaxException[] argError = new CommandSyntaxException[1];
            CommandNode<S> next = matchChild(node, reader, source, args, argError);
            if (next == null) {
                if (argError[0] != null) throw argError[0];
                throw error(node == root ? "Unknown command" : "Incorrect argument for command", reader);
            }
            node = next;
            if (!reader.canRead()) break;
            reader.skip(); // the single space separating two words
        }
        if (node.getCommand() == null) throw error("Unknown or incomplete command, see below for error", reader);
        return node.getCommand().run(new CommandContext<>(source, input, args));
    }

    /** Completions for the last (possibly partial) word of the input. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        StringReader reader = new StringReader(input);
        Map<String, ParsedArgument<S, ?>> args = new LinkedHashMap<>();
        CommandNode<S> node = root;
        while (true) {
            int start = reader.getCursor();
            CommandNode<S> next = matchChild(node, reader, source, args, null);
            if (next == null || !reader.canRead()) { // the word at start is the one being completed
                reader.setCursor(start);
                break;
            }
            node = next;
            reader.skip();
        }
        int start = reader.getCursor();
        CommandContext<S> context = new CommandContext<>(source, input, args);
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        String typed = builder.getRemainingLowerCase();
        CompletableFuture<Suggestions> result = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            if (child instanceof LiteralCommandNode<S> lit) {
                if (lit.getLiteral().toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(lit.getLiteral());
            } else if (child instanceof ArgumentCommandNode<S, ?> arg) {
                CompletableFuture<Suggestions> more;
                try {
                    more = arg.listSuggestions(context, new SuggestionsBuilder(input, start));
                } catch (CommandSyntaxException e) {
                    more = Suggestions.empty();
                }
                result = result == null ? more : result.thenCombine(more, Suggestions::merge);
            }
        }
        CompletableFuture<Suggestions> literals = builder.buildFuture();
        return result == null ? literals : literals.thenCombine(result, Suggestions::merge);
    }
}
