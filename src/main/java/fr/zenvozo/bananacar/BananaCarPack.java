/*
 * Marks the bananacar mod entry class for NeoForge, and the empty class registers nothing.
 */
package fr.zenvozo.bananacar;

import net.neoforged.fml.common.Mod;

@Mod("bananacar")
public class BananaCarPack {
}
