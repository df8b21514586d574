// Stand-in for the game host (Minecraft 1.21.1): a full-window layer over everything (the loading overlay).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Renderable;

public abstract class Overlay implements Renderable {
    public boolean isPauseScreen() { return true; }
}
