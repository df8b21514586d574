// Stand-in for the game host (Minecraft 1.21.1): the in-game overlay (chat, action bar); what it shows is also kept
// with what the player received.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

public class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat;
    private Component overlayMessage;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.chat = new ChatComponent(minecraft);
    }

    public ChatComponent getChat() { return chat; }

    public void setOverlayMessage(Component message, boolean animate) {
        overlayMessage = message;
        if (minecraft.player != null) {
            minecraft.syncPlayer();
            minecraft.player.serverPlayer().receive("[action] " + message.getString());
        }
    }

    public Component getOverlayMessage() { return overlayMessage; }
}
