// Stand-in for the game host (Minecraft 1.21.1): the text a widget shows when hovered.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) { return new Tooltip(message); }
    public static Tooltip create(Component message, Component narration) { return new Tooltip(message); }
    public Component getMessage() { return message; }
}
