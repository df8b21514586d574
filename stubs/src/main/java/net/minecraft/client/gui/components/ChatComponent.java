// Stand-in for the game host (Minecraft 1.21.1): the chat lines shown on the client.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final Minecraft minecraft;
    private final List<Component> messages = new ArrayList<>();

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void addMessage(Component message) {
        messages.add(message);
        if (minecraft.player != null) {
            minecraft.syncPlayer();
            minecraft.player.serverPlayer().receive(message.getString());
        }
    }

    public void clearMessages(boolean clearSentHistory) { messages.clear(); }
}
