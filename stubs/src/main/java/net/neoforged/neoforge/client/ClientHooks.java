// Stand-in for the mod loader (NeoForge 21.1): the client's hooks that mods call.
package net.neoforged.neoforge.client;

public final class ClientHooks {
    private ClientHooks() {
    }

    /** A chat line about to be sent; it goes as typed (no listener changes it here). */
    public static String onClientSendMessage(String message) {
        return message;
    }
}
