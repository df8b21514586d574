// Stand-in for the game host (Minecraft 1.21.1): the game menu (Escape in game).
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.literal(showPauseMenu ? "Menu du jeu" : "Jeu en pause"));
        this.showPauseMenu = showPauseMenu;
    }
}
