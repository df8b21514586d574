// Stand-in for the game host (Minecraft 1.21.1): the style of a text: colour, italic, bold, underline, click action.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null);
    private final TextColor color;
    private Boolean bold;
    private Boolean italic;
    private Boolean underlined;
    private ClickEvent clickEvent;

    private Style(TextColor color) {
        this.color = color;
    }

    private Style copy(TextColor c) {
        Style s = new Style(c);
        s.bold = bold;
        s.italic = italic;
        s.underlined = underlined;
        s.clickEvent = clickEvent;
        s.font = font;
        return s;
    }

    public TextColor getColor() { return color; }

    public Style withColor(TextColor color) { return copy(color); }
    /**
     * A null or non-colour format keeps the current colour here, whereas the game clears the
     * colour for those.
     */
    public Style withColor(ChatFormatting f) { return f != null && f.isColor() ? copy(TextColor.fromRgb(f.getColor())) : copy(color); }
    public Style withColor(int rgb) { return copy(TextColor.fromRgb(rgb)); }
    public Style withBold(Boolean b) { Style s = copy(color); s.bold = b; return s; }
    public Style withItalic(Boolean b) { Style s = copy(color); s.italic = b; return s; }
    public Style withUnderlined(Boolean b) { Style s = copy(color); s.underlined = b; return s; }
    private net.minecraft.resources.ResourceLocation font;

    public Style withFont(net.minecraft.resources.ResourceLocation f) { Style s = copy(color); s.font = f; return s; }
    public net.minecraft.resources.ResourceLocation getFont() { return font; }

    public Style withClickEvent(ClickEvent e) { Style s = copy(color); s.clickEvent = e; return s; }
}
