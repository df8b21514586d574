// Stand-in for the game host (NeoForge 21.1): the game folder and the folders under it.
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config"),
    MODSDIR("mods");

    private static Path gameDir = Paths.get("run").toAbsolutePath();
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() { return relative.isEmpty() ? gameDir : gameDir.resolve(relative); }

    /** Set by the host when it starts on a game folder. */
    public static void setGameDir(Path dir) { gameDir = dir.toAbsolutePath().normalize(); }
}
