// Stand-in for the game host (Minecraft 1.21.1): a chat text.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends Message, FormattedText {
    /** The plain text, with its siblings. */
    @Override
    String getString();

    static MutableComponent literal(String text) { return new MutableComponent(text); }

    static MutableComponent empty() { return new MutableComponent(""); }

    /** A text in the game's language (assets/<modid>/lang/en_us.json), printed with its arguments put in. */
    static MutableComponent translatable(String key) { return new MutableComponent(new TranslatableContents(key, null, null)); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(new TranslatableContents(key, null, args)); }

    static MutableComponent translatableWithFallback(String key, String fallback) { return new MutableComponent(new TranslatableContents(key, fallback, null)); }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(new TranslatableContents(key, fallback, args));
    }

    /** Its style (colour): none unless set. */
    default Style getStyle() { return Style.EMPTY; }

    /** The text laid out in display order. */
    default net.minecraft.util.FormattedCharSequence getVisualOrderText() {
        String s = getString();
        return () -> s;
    }

    /** A copy that can be styled and appended to without changing this one. */
    default MutableComponent copy() { return Component.literal(getString()); }
}
