// Stand-in for the game host (NeoForge 21.1): the client-side hooks the mods call.
package net.neoforged.neoforge.client;

import net.neoforged.neoforge.client.event.ClientChatEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ClientHooks {
    private ClientHooks() {
    }

    /** Posts the chat line to the listeners; answers the line to send, or an empty string when a listener cancelled it. */
    public static String onClientSendMessage(String message) {
        ClientChatEvent event = new ClientChatEvent(message);
        return NeoForge.EVENT_BUS.post(event).isCanceled() ? "" : event.getMessage();
    }
}
