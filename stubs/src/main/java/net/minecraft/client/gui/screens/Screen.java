// Stand-in for the game host (Minecraft 1.21.1): a screen holding widgets; opened by Minecraft.setScreen (which calls
// init), closed by Escape or onClose (which calls removed).
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
    protected final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    public final List<Renderable> renderables = new ArrayList<>();
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private boolean initialized;

    protected Screen(Component title) {
        this.title = title;
    }

    @Override public List<? extends GuiEventListener> children() { return children; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (!initialized) {
            initialized = true;
            initWidgets();
        } else {
            rebuildWidgets();
        }
    }

    private void initWidgets() {
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Pre(this, children, this::addEventWidget, this::removeWidget)).isCanceled()) return;
        init();
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, children, this::addEventWidget, this::removeWidget));
    }

    private void addEventWidget(GuiEventListener l) {
        if (l instanceof Renderable r) renderables.add(r);
        children.add(l);
    }

    protected void rebuildWidgets() {
        clearWidgets();
        clearFocus();
        initWidgets();
    }

    protected void init() { }

    public void resize(Minecraft minecraft, int width, int height) {
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    public void added() { }
    public void removed() { }
    public void tick() { }
    public boolean isPauseScreen() { return true; }
    public boolean shouldCloseOnEsc() { return true; }

    public void onClose() { minecraft.setScreen(null); }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends GuiEventListener> T addWidget(T listener) {
        children.add(listener);
        return listener;
    }

    protected void removeWidget(GuiEventListener listener) {
        if (listener instanceof Renderable r) renderables.remove(r);
        children.remove(listener);
        if (getFocused() == listener) setFocused(null);
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    public void clearFocus() { setFocused(null); }

    protected void setInitialFocus(GuiEventListener listener) { setFocused(listener); }

    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable r : List.copyOf(renderables)) r.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * These three background methods draw nothing in this stub, unlike the game, whose screens
     * paint a panorama, blur or darkened backdrop here.
     */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { }
    public void renderTransparentBackground(GuiGraphics graphics) { }
    protected void renderBlurredBackground(float partialTick) { }

    /**
     * Only Escape is handled here; the game's screen also moves focus between widgets with Tab and
     * the arrow keys.
     */
    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * This stub always checks the Control keys and passes window handle 0; the game checks the
     * Command keys on macOS and queries its own window.
     */
    public static boolean hasControlDown() {
        return InputConstants.isKeyDown(0, GLFW.GLFW_KEY_LEFT_CONTROL) || InputConstants.isKeyDown(0, GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    public static boolean hasShiftDown() {
        return InputConstants.isKeyDown(0, GLFW.GLFW_KEY_LEFT_SHIFT) || InputConstants.isKeyDown(0, GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    public static boolean hasAltDown() {
        return InputConstants.isKeyDown(0, GLFW.GLFW_KEY_LEFT_ALT) || InputConstants.isKeyDown(0, GLFW.GLFW_KEY_RIGHT_ALT);
    }

    public static boolean isSelectAll(int keyCode) { return keyCode == GLFW.GLFW_KEY_A && hasControlDown() && !hasShiftDown() && !hasAltDown(); }
}
