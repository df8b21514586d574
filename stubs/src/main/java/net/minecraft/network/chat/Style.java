// Stand-in for the game host (Minecraft 1.21.1): the style of a text (here its colour).
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style(null);
    private final TextColor color;

    private Style(TextColor color) {
        this.color = color;
    }

    public TextColor getColor() { return color; }

    public Style withColor(TextColor color) { return new Style(color); }
}
