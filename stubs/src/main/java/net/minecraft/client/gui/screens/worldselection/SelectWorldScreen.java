// Stand-in for the game host (Minecraft 1.21.1): the single-player world list (its own widgets are the game's and
// are not rebuilt; what the mods add at its init is kept).
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SelectWorldScreen extends Screen {
    protected final Screen lastScreen;

    public SelectWorldScreen(Screen lastScreen) {
        super(Component.translatable("selectWorld.title"));
        this.lastScreen = lastScreen;
    }

    @Override public void onClose() {
        minecraft.setScreen(lastScreen);
    }
}
