// Stand-in for the game host (NeoForge 21.1): a file holding mods, whose resources can be read.
package net.neoforged.neoforgespi.locating;

import cpw.mods.jarhandling.SecureJar;
import java.nio.file.Path;

public interface IModFile {
    /** The path of an entry inside the file (it may not exist). */
    Path findResource(String... pathName);

    String getFileName();

    Path getFilePath();

    SecureJar getSecureJar();
}
