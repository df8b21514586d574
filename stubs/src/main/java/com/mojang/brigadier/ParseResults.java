// Stand-in for the game host (Minecraft 1.21.1): how far a command line was read, and the errors met on the way.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.Map;

public class ParseResults<S> {
    private final String input;
    private final S source;
    private final StringReader reader;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;

    public ParseResults(String input, S source, StringReader reader, Map<CommandNode<S>, CommandSyntaxException> exceptions) {
        this.input = input;
        this.source = source;
        this.reader = reader;
        this.exceptions = exceptions;
    }

    /** The reader where parsing stopped (text left means the line was not understood whole). */
    public StringReader getReader() { return reader; }
    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() { return exceptions; }
    public String getInput() { return input; }
    public S getSource() { return source; }
}
