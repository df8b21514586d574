// Stand-in for the game host (Minecraft 1.21.1): takes the characters of a laid-out text one by one.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int index, Style style, int codePoint);
}
