// Stand-in for the mod loader (NeoForge 21.1): a mod's entry in META-INF/neoforge.mods.toml.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    String getDisplayName();

    String getDescription();

    String getVersionString();

    IModFileInfo getOwningFile();
}
