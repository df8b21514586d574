// Stand-in for the mod loader (NeoForge 21.1): marks the events posted on the mod buses.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
