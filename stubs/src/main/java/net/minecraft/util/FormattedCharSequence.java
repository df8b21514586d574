// Stand-in for the game host (Minecraft 1.21.1): one laid-out line of text (what Font.split cuts).
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    /** The stand-in's own member: the characters of the line. */
    String text();
}
