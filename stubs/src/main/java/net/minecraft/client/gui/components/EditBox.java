// Stand-in for the game host (Minecraft 1.21.1): a one-line text field keeping its value, cursor and selection,
// answering typed characters and the editing keys while focused.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean canLoseFocus = true;
    private boolean isEditable = true;
    private int cursorPos;
    private int highlightPos;
    private int textColor = 0xE0E0E0;
    private Component hint;
    private Consumer<String> responder;
    private Predicate<String> filter = s -> true;

    public EditBox(Font font, int width, int height, Component message) {
        this(font, 0, 0, width, height, message);
    }

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this(font, x, y, width, height, null, message);
    }

    public EditBox(Font font, int x, int y, int width, int height, EditBox previous, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        if (previous != null) setValue(previous.getValue());
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setFilter(Predicate<String> filter) { this.filter = filter; }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
        setHighlightPos(cursorPos);
        onValueChange(value);
    }

    public String getValue() { return value; }

    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        String add = filterText(text);
        if (add.length() > room) add = add.substring(0, Math.max(0, room));
        String next = new StringBuilder(value).replace(start, end, add).toString();
        if (!filter.test(next)) return;
        value = next;
        setCursorPosition(start + add.length());
        setHighlightPos(cursorPos);
        onValueChange(value);
    }

    private static String filterText(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) if (isAllowedChatCharacter(c)) sb.append(c);
        return sb.toString();
    }

    private static boolean isAllowedChatCharacter(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    private void onValueChange(String text) {
        if (responder != null) responder.accept(text);
    }

    public void deleteChars(int count) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) {
            insertText("");
            return;
        }
        int to = Math.max(0, Math.min(value.length(), cursorPos + count));
        int start = Math.min(to, cursorPos);
        int end = Math.max(to, cursorPos);
        if (start == end) return;
        String next = new StringBuilder(value).delete(start, end).toString();
        if (!filter.test(next)) return;
        value = next;
        moveCursorTo(start, false);
        onValueChange(value);
    }

    public void moveCursor(int delta, boolean select) { moveCursorTo(cursorPos + delta, select); }

    public void moveCursorTo(int pos, boolean select) {
        setCursorPosition(pos);
        if (!select) setHighlightPos(cursorPos);
    }

    public void setCursorPosition(int pos) { cursorPos = Math.max(0, Math.min(value.length(), pos)); }
    public void moveCursorToStart(boolean select) { moveCursorTo(0, select); }
    public void moveCursorToEnd(boolean select) { moveCursorTo(value.length(), select); }
    public void setHighlightPos(int pos) { highlightPos = Math.max(0, Math.min(value.length(), pos)); }

    @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        boolean shift = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
        if (Screen.isSelectAll(keyCode)) {
            moveCursorToEnd(false);
            setHighlightPos(0);
            return true;
        }
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE:
                if (isEditable) deleteChars(-1);
                return true;
            case GLFW.GLFW_KEY_DELETE:
                if (isEditable) deleteChars(1);
                return true;
            case GLFW.GLFW_KEY_LEFT:
                moveCursor(-1, shift);
                return true;
            case GLFW.GLFW_KEY_RIGHT:
                moveCursor(1, shift);
                return true;
            case GLFW.GLFW_KEY_HOME:
                moveCursorToStart(shift);
                return true;
            case GLFW.GLFW_KEY_END:
                moveCursorToEnd(shift);
                return true;
            default:
                return false;
        }
    }

    public boolean canConsumeInput() { return isVisible() && isFocused() && isEditable(); }

    @Override public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput()) return false;
        if (isAllowedChatCharacter(c)) {
            if (isEditable) insertText(Character.toString(c));
            return true;
        }
        return false;
    }

    @Override public void onClick(double mouseX, double mouseY) {
        int rel = (int) mouseX - getX() - (bordered ? 4 : 0);
        moveCursorTo(Math.min(value.length(), Math.max(0, rel / Font.CHAR_WIDTH)), false);
    }

    @Override public boolean mouseClicked(double mouseX, double mouseY, int button) {
        boolean inside = isVisible() && mouseX >= getX() && mouseX < getX() + width && mouseY >= getY() && mouseY < getY() + height;
        if (canLoseFocus || inside) setFocused(inside);
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    public void setBordered(boolean bordered) { this.bordered = bordered; }
    public void setTextColor(int color) { textColor = color; }
    public boolean isEditable() { return isEditable; }
    public void setEditable(boolean editable) { isEditable = editable; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public void setHint(Component hint) { this.hint = hint; }
}
