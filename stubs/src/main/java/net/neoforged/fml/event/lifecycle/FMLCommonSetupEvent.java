// Stand-in for the mod loader (NeoForge 21.1): setup common to both sides, after registration.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
