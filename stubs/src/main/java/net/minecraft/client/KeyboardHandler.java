// Stand-in for the game host (Minecraft 1.21.1): the keyboard; here it keeps the clipboard's text.
package net.minecraft.client;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public String getClipboard() { return clipboard; }
    public void setClipboard(String text) { clipboard = text; }
}
