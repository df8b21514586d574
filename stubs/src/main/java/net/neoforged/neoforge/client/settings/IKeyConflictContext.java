// Stand-in for the game host (NeoForge 21.1): when a key mapping is live (in game, in a screen, always).
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();

    boolean conflicts(IKeyConflictContext other);
}
