// Stand-in for the mod loader (NeoForge 21.1): client-side setup, after the common setup.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
