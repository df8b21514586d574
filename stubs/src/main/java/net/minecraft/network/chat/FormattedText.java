// Stand-in for the game host (Minecraft 1.21.1): a text that can be laid out (a component is one).
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();

    static FormattedText of(String text) { return () -> text; }
}
