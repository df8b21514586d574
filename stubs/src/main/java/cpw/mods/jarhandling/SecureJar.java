// Stand-in for the mod loader (NeoForge 21.1): the jar (or class folder) a mod file is read from.
package cpw.mods.jarhandling;

import java.nio.file.Path;

public interface SecureJar {
    /** The module name of the jar. */
    String name();

    Path getRootPath();
}
