// Stand-in for the game host (NeoForge 21.1): posted before and after each client tick (after each host tick).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    protected ClientTickEvent() {
    }

    public static class Pre extends ClientTickEvent {
        public Pre() { }
    }

    public static class Post extends ClientTickEvent {
        public Post() { }
    }
}
