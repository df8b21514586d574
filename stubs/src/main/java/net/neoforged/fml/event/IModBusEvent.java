// Stand-in for the game host (NeoForge 21.1): marks the events posted on the mod buses.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
