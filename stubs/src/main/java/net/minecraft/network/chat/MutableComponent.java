// Stand-in for the game host (Minecraft 1.21.1): a text that can be styled and appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.TranslatableContents;

public class MutableComponent implements Component {
    private final String text;
    private final TranslatableContents translation;
    private final List<Component> siblings = new ArrayList<>();
    private final Set<ChatFormatting> style = EnumSet.noneOf(ChatFormatting.class);

    protected MutableComponent(String text) {
        this.text = text;
        this.translation = null;
    }

    protected MutableComponent(TranslatableContents translation) {
        this.text = "";
        this.translation = translation;
    }

    /** The text of this part alone, siblings left out (a translation is resolved each time it is printed). */
    protected String contents() { return translation != null ? translation.resolve() : text; }

    /** This part alone, unstyled, without its siblings. */
    public MutableComponent plainCopy() { return translation != null ? new MutableComponent(translation) : new MutableComponent(contents()); }

    @Override public MutableComponent copy() {
        MutableComponent c = plainCopy();
        c.style.addAll(style);
        c.extra = extra;
        c.siblings.addAll(siblings);
        return c;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) {
            if (f.isColor()) style.removeIf(ChatFormatting::isColor);
            style.add(f);
        }
        return this;
    }

    public Set<ChatFormatting> getFormats() { return style; }

    private Style extra = Style.EMPTY;

    /**
     * Replaces the earlier style, where the game's withStyle merges the given style over the
     * current one.
     */
    public MutableComponent withStyle(Style s) {
        extra = s;
        if (s.getColor() != null) style.removeIf(ChatFormatting::isColor);
        return this;
    }

    public MutableComponent withStyle(java.util.function.UnaryOperator<Style> f) { return withStyle(f.apply(getStyle())); }

    /**
     * Only the colour format shows here; bold, italic and other formats stay in getFormats,
     * whereas the game keeps all of them in the style.
     */
    @Override public Style getStyle() {
        for (ChatFormatting f : style) if (f.isColor()) return extra.withColor(TextColor.fromRgb(f.getColor()));
        return extra;
    }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent append(String s) { return append(Component.literal(s)); }

    @Override public String getString() {
        StringBuilder b = new StringBuilder(contents());
        for (Component c : siblings) b.append(c.getString());
        return b.toString();
    }

    @Override public String toString() { return getString(); }
}
