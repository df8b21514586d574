// Stand-in for the game host (Minecraft 1.21.1): one laid-out line of text (what Font.split cuts).
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    /** The stand-in's own member: the characters of the line. */
    String text();

    /** Gives each character (code point) to the sink, until it answers false. */
    default boolean accept(FormattedCharSink sink) {
        String t = text();
        for (int i = 0; i < t.length(); ) {
            int cp = t.codePointAt(i);
            if (!sink.accept(i, net.minecraft.network.chat.Style.EMPTY, cp)) return false;
            i += Character.charCount(cp);
        }
        return true;
    }
}
