// Stand-in for the game host (NeoForge 21.1): the modifier key a key mapping needs held (none by default).
package net.neoforged.neoforge.client.settings;

public enum KeyModifier {
    CONTROL, SHIFT, ALT, NONE
}
