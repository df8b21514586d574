// Stand-in for the game host (Minecraft 1.21.1, its brigadier command library): a message holding a fixed string.
package com.mojang.brigadier;

public class LiteralMessage implements Message {
    private final String string;

    public LiteralMessage(String string) { this.string = string; }

    @Override public String getString() { return string; }

    @Override public String toString() { return string; }
}
