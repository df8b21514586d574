// Stand-in for the game host (Minecraft 1.21.1): an element holding others; mouse and keys go to the child under the
// mouse or the focused one.
package net.minecraft.client.gui.components.events;

import java.util.List;
import java.util.Optional;

/**
 * Unlike the game's interface, this one has no focus navigation (no nextFocusPath or
 * getCurrentFocusPath), so Tab and arrow keys never move focus here; focus changes only through
 * setFocused, which mouseClicked calls on the child that took the click.
 */
public interface ContainerEventHandler extends GuiEventListener {
    List<? extends GuiEventListener> children();

    boolean isDragging();

    void setDragging(boolean dragging);

    GuiEventListener getFocused();

    void setFocused(GuiEventListener focused);

    default Optional<GuiEventListener> getChildAt(double mouseX, double mouseY) {
        for (GuiEventListener c : children()) if (c.isMouseOver(mouseX, mouseY)) return Optional.of(c);
        return Optional.empty();
    }

    @Override default boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener c : List.copyOf(children())) {
            if (c.mouseClicked(mouseX, mouseY, button)) {
                setFocused(c);
                if (button == 0) setDragging(true);
                return true;
            }
        }
        return false;
    }

    @Override default boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && isDragging()) {
            setDragging(false);
            if (getFocused() != null) return getFocused().mouseReleased(mouseX, mouseY, button);
        }
        return getChildAt(mouseX, mouseY).filter(c -> c.mouseReleased(mouseX, mouseY, button)).isPresent();
    }

    @Override default boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return getFocused() != null && isDragging() && button == 0 && getFocused().mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override default boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return getChildAt(mouseX, mouseY).filter(c -> c.mouseScrolled(mouseX, mouseY, scrollX, scrollY)).isPresent();
    }

    @Override default boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return getFocused() != null && getFocused().keyPressed(keyCode, scanCode, modifiers);
    }

    @Override default boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        return getFocused() != null && getFocused().keyReleased(keyCode, scanCode, modifiers);
    }

    @Override default boolean charTyped(char c, int modifiers) {
        return getFocused() != null && getFocused().charTyped(c, modifiers);
    }

    @Override default void setFocused(boolean focused) { }

    @Override default boolean isFocused() { return getFocused() != null; }
}
