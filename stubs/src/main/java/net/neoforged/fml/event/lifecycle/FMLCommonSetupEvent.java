// Stand-in for the game host (NeoForge 21.1): setup common to both sides, after registration.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
