// Stand-in for the game host (NeoForge 21.1): what a mod file declares (its mods).
package net.neoforged.neoforgespi.language;

import java.util.List;
import net.neoforged.neoforgespi.locating.IModFile;

public interface IModFileInfo {
    List<IModInfo> getMods();

    IModFile getFile();
}
