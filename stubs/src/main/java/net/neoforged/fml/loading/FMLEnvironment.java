// Stand-in for the game host (NeoForge 21.1): the side the game runs on and whether it is a release build.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** Single player: the physical client with its integrated server. */
    public static final Dist dist = standin.Host.DIST;
    /** The host runs the mods as released (no development environment). */
    public static final boolean production = true;

    private FMLEnvironment() {
    }
}
