/*
 * Runs a small text prompt for editing the caption kept in ClientPhone.caption. When the screen
 * opens, init fills the box with the current caption. Enter saves the trimmed text and closes the
 * screen. Any other way out goes through onClose, which leaves the caption unchanged. The game
 * keeps running behind the prompt, which draws only a dim layer, the help line and its widgets.
 */
package fr.zenvozo.rphone.client;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Saisie de la legende d'une capture.
 */
public class CaptionScreen extends Screen {

    private EditBox box;
    /**
     * Taken when the screen is built, so charTyped can drop characters arriving within 150 ms of
     * opening.
     */
    private final long openedAt = Util.getMillis();

    public CaptionScreen() {
        super(Component.translatable("rphone.camera.caption_title"));
    }

    @Override
    protected void init() {
        box = new EditBox(font, width / 2 - 120, height / 2 - 8, 240, 18,
                Component.translatable("rphone.camera.caption_title"));
        box.setMaxLength(80);
        // Starts from the stored caption, so reopening the prompt edits the previous text instead
        // of starting blank.
        box.setValue(ClientPhone.caption);
        addRenderableWidget(box);
        setInitialFocus(box);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // With 0x99 alpha this black fill partly dims the game, and it is the only background
        // because renderBlurredBackground is emptied.
        g.fill(0, 0, width, height, 0x99000000);
        PhoneScreen.noShadowCentered(g, font,
                Component.translatable("rphone.camera.caption_help"),
                width / 2, height / 2 - 26, 0xFFFFFFFF);
        // Widgets are drawn by hand here because super.render is not called.
        for (Renderable r : renderables) {
            r.render(g, mouseX, mouseY, partialTick);
        }
    }

    @Override
    public boolean charTyped(char chr, int modifiers) {
        // Ignore les caracteres recus juste apres l'ouverture (touche d'ouverture).
        if (Util.getMillis() - openedAt < 150) return true;
        return super.charTyped(chr, modifiers);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Entree valide la legende ; les autres touches (dont Echap) suivent le comportement par defaut.
        if (keyCode == 257 || keyCode == 335) {
            // Trimmed before storing, so "  sunset " is saved as "sunset".
            ClientPhone.caption = box.getValue().trim();
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        // Returns straight to the game view rather than to a parent screen.
        minecraft.setScreen(null);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    protected void renderBlurredBackground(float partialTick) {
        // Ecran transparent : pas de flou.
    }
}
