// Stand-in for the game host (Minecraft 1.21.1): a text that can be styled and appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private final Set<ChatFormatting> style = EnumSet.noneOf(ChatFormatting.class);

    protected MutableComponent(String text) {
        this.text = text;
    }

    /** The text of this part alone, siblings left out. */
    protected String contents() { return text; }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) {
            if (f.isColor()) style.removeIf(ChatFormatting::isColor);
            style.add(f);
        }
        return this;
    }

    public Set<ChatFormatting> getFormats() { return style; }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent append(String s) { return append(Component.literal(s)); }

    public List<Component> getSiblings() { return siblings; }

    @Override public String getString() {
        StringBuilder b = new StringBuilder(contents());
        for (Component c : siblings) b.append(c.getString());
        return b.toString();
    }

    @Override public String toString() { return getString(); }
}
