// Stand-in for the game host (Minecraft 1.21.1): the chat line; Enter sends it (a command when it starts with '/').
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class ChatScreen extends Screen {
    protected EditBox input;
    private final String initial;

    public ChatScreen(String initial) {
        super(Component.literal("Chat"));
        this.initial = initial;
    }

    @Override protected void init() {
        input = new EditBox(minecraft.font, 4, height - 12, width - 4, 12, Component.literal(""));
        input.setMaxLength(256);
        input.setBordered(false);
        input.setValue(initial);
        addWidget(input);
        setFocused(input);
    }

    @Override public boolean isPauseScreen() { return false; }

    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            handleChatInput(input.getValue(), true);
            if (minecraft.screen == this) minecraft.setScreen(null);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * addToRecentChat is ignored in this stub, while the game's chat screen adds the sent line to
     * its chat history.
     */
    public void handleChatInput(String message, boolean addToRecentChat) {
        String m = message.trim();
        if (m.isEmpty()) return;
        if (m.startsWith("/")) standin.Client.runCommand(m);
        else minecraft.player.connection.sendChat(m);
    }
}
