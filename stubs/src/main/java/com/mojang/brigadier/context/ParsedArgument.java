// Stand-in for the game host (Minecraft 1.21.1, its brigadier command library): one parsed argument value and where it was read.
package com.mojang.brigadier.context;

public class ParsedArgument<S, T> {
    private final int start;
    private final int end;
    private final T result;

    public ParsedArgument(int start, int end, T result) {
        this.start = start;
        this.end = end;
        this.result = result;
    }

    public int getStart() { return start; }
    public T getResult() { return result; }
}
