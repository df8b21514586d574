// Stand-in for the game host (NeoForge 21.1): a mod's config file was read (posted on that mod's bus).
package net.neoforged.fml.event.config;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ModConfigEvent extends Event implements IModBusEvent {
    private final ModConfig config;

    protected ModConfigEvent(ModConfig config) {
        this.config = config;
    }

    /** The file was read for the first time in this game folder. */
    public static class Loading extends ModConfigEvent {
        public Loading(ModConfig config) { super(config); }
    }

    /** The file was read again. */
    public static class Reloading extends ModConfigEvent {
        public Reloading(ModConfig config) { super(config); }
    }
}
