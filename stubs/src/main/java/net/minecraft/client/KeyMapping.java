// Stand-in for the game host (Minecraft 1.21.1): a named key binding; pressing it counts clicks until they are consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name;
    private final InputConstants.Key defaultKey;
    private final String category;
    private final IKeyConflictContext conflictContext;
    private KeyModifier keyModifier = KeyModifier.NONE;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, type, keyCode, category);
    }

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        this.category = category;
        this.conflictContext = context;
        // Mappings are kept in a list, so two with the same name both stay; the game keys them by
        // name, so the later one replaces the earlier.
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    /** A press of a key: every mapping bound to it (and live in its context) counts one click and is held. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping m : bound(key)) if (m.conflictContext.isActive()) m.clickCount++;
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping m : bound(key)) m.setDown(down && m.conflictContext.isActive());
    }

    /** Rebuilds the key look-up after bindings changed (look-ups read the bindings directly here). */
    public static void resetMapping() {
    }

    public static void releaseAll() {
        for (KeyMapping m : bound(null)) {
            m.isDown = false;
            m.clickCount = 0;
        }
    }

    /** Whether a mapping bound to this key code is held (the stand-in keyboard). */
    public static boolean isHeld(int keyCode) {
        for (KeyMapping m : bound(null)) if (m.isDown && m.key.getValue() == keyCode && m.key.getType() != InputConstants.Type.MOUSE) return true;
        return false;
    }

    private static List<KeyMapping> bound(InputConstants.Key key) {
        synchronized (ALL) {
            List<KeyMapping> r = new ArrayList<>();
            for (KeyMapping m : ALL) if (key == null || m.key == key) r.add(m);
            return r;
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() { return isDown && conflictContext.isActive(); }
    public void setDown(boolean down) { isDown = down; }
    public String getName() { return name; }
    public String getCategory() { return category; }
    public InputConstants.Key getKey() { return key; }
    public InputConstants.Key getDefaultKey() { return defaultKey; }
    public void setKey(InputConstants.Key key) { this.key = key; }
    public boolean isUnbound() { return key == InputConstants.UNKNOWN; }
    public KeyModifier getKeyModifier() { return keyModifier; }
    public Component getTranslatedKeyMessage() { return Component.literal(key.getName()); }

    /**
     * A scan-code binding matches on scanCode whatever keyCode is; the game tries the scan code
     * only when keyCode is -1.
     */
    public boolean matches(int keyCode, int scanCode) {
        return key.getType() == InputConstants.Type.KEYSYM ? key.getValue() == keyCode && keyCode != -1
                : key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scanCode;
    }

    /**
     * Sorts by the raw category and name strings; the game orders categories by a fixed table and
     * names by their translated text.
     */
    @Override public int compareTo(KeyMapping o) {
        return category.equals(o.category) ? name.compareTo(o.name) : category.compareTo(o.category);
    }
}
