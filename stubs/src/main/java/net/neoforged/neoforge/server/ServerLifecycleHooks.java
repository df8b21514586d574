// Stand-in for the game host (NeoForge 21.1): the server that is running, if any.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    private ServerLifecycleHooks() {
    }

    /** The host's running server, or null between servers. */
    public static MinecraftServer getCurrentServer() { return standin.Host.get().server; }
}
