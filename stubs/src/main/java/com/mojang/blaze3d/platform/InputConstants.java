// Stand-in for the game host (Minecraft 1.21.1): keyboard and mouse key codes (GLFW's numbers) and the keys made of them.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE;
    public static final int KEY_G = GLFW.GLFW_KEY_G;
    public static final int KEY_P = GLFW.GLFW_KEY_P;
    public static final int KEY_R = GLFW.GLFW_KEY_R;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_UNKNOWN);

    private InputConstants() {
    }

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == GLFW.GLFW_KEY_UNKNOWN ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    public static Key getKey(String name) {
        for (Type t : Type.values()) for (Key k : t.keys.values()) if (k.getName().equals(name)) return k;
        // A letter or digit key by its game name (key.keyboard.a, key.keyboard.6): its GLFW code is the character's.
        if (name.length() == 14 && name.startsWith("key.keyboard.") && Character.isLetterOrDigit(name.charAt(13))) {
            return Type.KEYSYM.getOrCreate(Character.toUpperCase(name.charAt(13)));
        }
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

    /** Whether a key is held: the stand-in keyboard is the key mappings the tests press. */
    public static boolean isKeyDown(long window, int key) {
        return net.minecraft.client.KeyMapping.isHeld(key);
    }

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String defaultPrefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String defaultPrefix) {
            this.defaultPrefix = defaultPrefix;
        }

        public synchronized Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(defaultPrefix + "." + (v == GLFW.GLFW_KEY_UNKNOWN ? "unknown" : v), this, v));
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type getType() { return type; }
        public int getValue() { return value; }
        public String getName() { return name; }
        @Override public String toString() { return name; }
    }
}
