// Stand-in for the game host (NeoForge 21.1): client-side setup, after the common setup.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
